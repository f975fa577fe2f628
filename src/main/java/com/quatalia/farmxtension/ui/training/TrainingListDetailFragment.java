/*
 * Shows one training event's details and its participant list, and lets the user add, delete and
 * mark substitutes for participants in the local database. LoadThread.run() is called directly, so
 * it queries on the calling thread, stores rows in shared fields and posts a message to
 * SearchHandler. Message 0 binds the detail views and buttons, and message 1 builds the substitute
 * spinners. Participant rows come from getParticipant(), which refills the list behind
 * TrainingParticipantAdapter. Picker results arrive through an RxBus subscription held in a single
 * shared field, and every write is one multi-statement SQL string followed by a reload.
 */
package com.quatalia.farmxtension.ui.training;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.quatalia.farmxtension.R;
import com.quatalia.farmxtension.data.local.KtvDbHelper;
import com.quatalia.farmxtension.ui.questioner.FormSectionActivity;
import com.quatalia.farmxtension.ui.questioner.SearchEventsActivity;
import com.quatalia.farmxtension.util.AppHelper;
import com.quatalia.farmxtension.util.CodeGenerator;
import com.quatalia.farmxtension.util.DialogFactory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import ktv.persistence.RxBus;

import org.hisp.dhis.client.sdk.ui.fragments.BaseFragment;
import org.hisp.dhis.client.sdk.ui.models.NewEventPicker;
import org.hisp.dhis.client.sdk.ui.models.SearchEventPicker;
import org.jetbrains.annotations.NotNull;
import org.joda.time.DateTime;

import rx.Subscription;
import rx.functions.Action1;

/**
 * The onBackPressed override casts its host to TrainingActivity, so this fragment must be hosted
 * there. Most of the UI binding is deferred to SearchHandler, which runs after a query has filled
 * the shared data fields.
 */
public class TrainingListDetailFragment extends BaseFragment {

    /**
     * Training values copied from the hosting activity's intent in onCreate. A missing extra
     * leaves the field null, and sqlText then writes it into queries as the text 'null'.
     * trainingIdMobile is the event uid whose data values form the training detail, and the value
     * every participant link event stores under ucbzykdmqit.
     */
    String trainingIdMobile = "",
            trainingCountryCode = "",
            trainingTopicCode = "",
            trainingTopic = "",
            trainingSubTopic = "",
            trainingLocation = "",
            trainingAttendance = "",
            trainingSmeName = "";
    /**
     * Whole days covered by the training, counting both ends. It is computed only when message 0
     * is handled, and stays 0 until then or when either date fails to parse.
     */
    long trainingDuration = 0;

    private TrainingParticipantAdapter trainingParticipantAdapter;
    private RxBus rxBus;
    /**
     * One subscription is shared by both add buttons. Each button unsubscribes the previous one
     * before subscribing again, so only the picker opened last can add participants, and
     * onBackPressed ends any subscription still waiting.
     */
    private Subscription subscription;
    /**
     * Request code for the new-farmer form. The result is not read through onActivityResult here;
     * the new event arrives as a NewEventPicker on the RxBus instead.
     */
    public static int REQUEST_CODE = 12345;
    /**
     * Rows with keys name and value for the training event, set by LoadThread in mode 0 and read
     * by the message 0 handler to fill time, facilitator and dates.
     */
    private ArrayList<HashMap> dataTrainingDetail;
    /**
     * The same list instance is handed to the adapter in onCreate. getParticipant clears and
     * refills it in place, so notifyDataSetChanged is enough and the adapter never has to be
     * replaced.
     */
    private ArrayList<HashMap> dataTrainingParticipant;
    private ArrayList<HashMap> substituteData;
    private ListView lvTrainingListParticipant;
    private EditText edit_search;
    private TextView btn_search;
    private ArrayAdapter<SubstituteData> substituteAdapter;
    private ArrayAdapter<String> substituteTypeAdapter;
    /**
     * These four views belong to the substitute dialog. showDialogSubstitute assigns them each
     * time it opens, and the message 1 listener and the OK button read them, so they always refer
     * to the most recently opened dialog.
     */
    private Spinner spinSubstitute;
    private Spinner spinSubstituteType;
    private EditText etAddNewFamilyName;
    private TextView lblSubstituteName;
    /**
     * One LoadThread object is reused between calls. showDialogSubstitute rewrites its fields for
     * mode 1, and saveDataSubstitute replaces it for mode 0. The spinner listener reads farmerId
     * from whichever instance is current when a type is chosen.
     */
    LoadThread loadThread;

    /**
     * Deletes one participant link event after a confirmation dialog. uid_event is the row's event
     * uid and name is only shown in the prompt. Returns at once if the fragment is detached,
     * because the dialog and the strings need an activity.
     */
    private void deleteParticipant(String uid_event, String name) {
        if (getActivity() == null){
            return;
        }
        try {
            String delete_warning_prompt = getString(R.string.delete_warning_prompt) + "\n" + name;

            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.label_warning)
                    .setIcon(R.drawable.ic_warning_yellow_24dp)
                    .setMessage(delete_warning_prompt)
                    .setPositiveButton(getActivity().getString(R.string.delete), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            KtvDbHelper dbHelper = KtvDbHelper.getInstance();
                            try {
                                // Counts the EventFlow rows the delete will match and logs that
                                // count first. The delete only hits rows with no dueDate, which is
                                // the same rule the adapter uses to decide whether the delete icon
                                // is shown at all.
                                String sql = "SELECT COUNT(*) FROM EventFlow WHERE uId = '" + sqlText(uid_event) + "' AND (dueDate IS NULL OR dueDate = '')";
                                Log.e("TRAINING", "DELETE: "  + KtvDbHelper.getInstance().getValue(sql));


                                sql = "DELETE FROM EventFlow WHERE uId = '" + sqlText(uid_event) + "' AND (dueDate IS NULL OR dueDate = '')";

                                KtvDbHelper.getInstance().execMultiSql(sql);
                                // Data values are removed for the event whether or not the
                                // EventFlow row above matched, because this statement has no
                                // dueDate condition.
                                sql = "DELETE FROM TrackedEntityDataValueFlow WHERE event = '" + sqlText(uid_event) + "'";
                                KtvDbHelper.getInstance().execMultiSql(sql);
                                // Reloads the list while the database is still open. The finally
                                // block below closes it only after this refresh has finished.
                                getParticipant();
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                dbHelper.closeDb();
                            }
                        }
                    })
                    .setNegativeButton(getActivity().getString(R.string.no), new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick (DialogInterface dialog, int which){
                            dialog.cancel();
                        }
                    }).show();
        }catch (Exception e){e.printStackTrace();}

    }

    /**
     * Ends any picker subscription that is still waiting, so a late picker result cannot add a
     * participant after leaving. It then swaps back to the training list. Returning false is
     * whatever the host's back handling expects from BaseFragment.
     */
    @Override
    public boolean onBackPressed() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        ((TrainingActivity) getActivity()).switchFragment(new TrainingListFragment(), getString(R.string.lbl_training_list));

        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads every training value from the activity's intent rather than from fragment
        // arguments, so the fragment shows whatever training the hosting activity was started
        // with.
        Intent intent = getActivity().getIntent();
        trainingIdMobile = intent.getStringExtra("training_id_mobile");
        trainingTopic = intent.getStringExtra("trainingTopic");
        trainingSubTopic = intent.getStringExtra("trainingSubTopic");
        trainingLocation = intent.getStringExtra("trainingLocation");
        trainingAttendance = intent.getStringExtra("trainingAttendance");
        trainingSmeName = intent.getStringExtra("trainingSmeName");
        trainingCountryCode = intent.getStringExtra("trainingCountryCode");
        trainingTopicCode = intent.getStringExtra("trainingTopicCode");

        dataTrainingParticipant = new ArrayList<>();
        // Creates the adapter before any view exists, so getParticipant can refill it from any
        // path. Resource 0 is never inflated, because getView inflates its own row layout.
        trainingParticipantAdapter = new TrainingParticipantAdapter(getActivity(), 0, dataTrainingParticipant);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.training_list_detail_new, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Starts the first load in mode 0. That stores the detail rows, refreshes participants and
     * posts message 0, which binds every view and button.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        loadThread = new LoadThread();
        loadThread.emptyMessage = 0;
        // Joins each data value of the training event to its data element's display name. The
        // message 0 loop matches on names such as "Start Time", not on element uids.
        loadThread.sql = "select def.name, tedvf.* from TrackedEntityDataValueFlow tedvf  \n" +
                "left join DataElementFlow def  on def.uid = tedvf.dataElement \n" +
                "where tedvf.event = '" + sqlText(trainingIdMobile) + "'";
        // Runs the query synchronously on the main thread, because run() is called directly. Only
        // the posted message is handled later, after onViewCreated has returned.
        loadThread.run();

    }

    /**
     * Query holder whose run() is called directly in this file, never through start().
     * emptyMessage picks the mode and is also sent as msg.what. In mode 0 the rows go to
     * dataTrainingDetail and participants are reloaded. In any other mode the rows go to
     * resultData.
     */
    private class LoadThread extends Thread {
        public String sql = "";
        public int emptyMessage = 0;
        public ArrayList<HashMap> resultData;
        /**
         * Farmer id used by the substitute type listener in message 1. showDialogSubstitute sets
         * it from the participant row's member id.
         */
        public String farmerId = "";

        @Override
        public void run() {
            KtvDbHelper dbHelper = KtvDbHelper.getInstance();
            try {
                // Each result row is a HashMap keyed by column name or alias, as the readers below
                // expect. For example, "uid" and "nama_substitute" are the aliases read in the
                // Family branch.
                ArrayList<HashMap> table = dbHelper.execSql2(sql);
                // Mode 0 also calls getParticipant, so every detail reload refreshes the
                // participant list too. saveDataSubstitute relies on this to show changes right
                // after saving.
                if (emptyMessage == 0) {
                    dataTrainingDetail = table;
                    getParticipant();
                } else {
                    this.resultData = table;
                }
                // Posted only when the query succeeded. If execSql2 throws, no message is sent,
                // and neither the views nor the substitute spinners are bound for this call.
                getSearchHandler().sendEmptyMessage(emptyMessage);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closes the database after every run, even when it fails. The next query opens it
                // again through KtvDbHelper.
                dbHelper.closeDb();
            }
        }
    }

    /**
     * Handles LoadThread's messages. msg.what 1 sets up the substitute dialog's spinners, and 0
     * binds the detail screen. Any other value is ignored.
     */
    private class SearchHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Runs once for each opened substitute dialog, after showDialogSubstitute has assigned
            // the dialog's views. The handler only sees this message once that method has
            // returned.
            if (msg.what == 1) {
                // A new, empty name adapter for each dialog, so names from an earlier dialog never
                // carry over. It is filled only when Family or Labour is chosen.
                substituteAdapter = new ArrayAdapter<>(getActivity(),
                        android.R.layout.simple_spinner_item, new ArrayList());
                substituteAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                if (spinSubstitute != null) {
                    spinSubstitute.setAdapter(substituteAdapter);
                }


                // The positions are fixed: 0 is blank, 1 Family, 2 Labour and 3 Other. Both the
                // listener below and the OK button in showDialogSubstitute branch on these
                // numbers, so reordering this list changes what is saved.
                List<String> tempData = new ArrayList<>();
                tempData.add("");
                tempData.add(getString(R.string.family));
                tempData.add(getString(R.string.labour));
                tempData.add(getString(R.string.other));

                substituteTypeAdapter = new ArrayAdapter<String >(getActivity(),
                        android.R.layout.simple_spinner_item, tempData);
                substituteTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                if (spinSubstituteType != null) {
                    spinSubstituteType.setAdapter(substituteTypeAdapter);
                }

                // Spinner reports its first selection after layout too, so position 0 runs once as
                // the dialog opens. That hides the name fields that showDialogSubstitute had just
                // made visible.
                spinSubstituteType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        Object obSel = parent.getItemAtPosition(position);

                        // The blank choice hides every name input and empties the name list, so OK
                        // later saves "No" with blank values.
                        if (position == 0) {
                            spinSubstitute.setVisibility(View.GONE);
                            etAddNewFamilyName.setVisibility(View.GONE);
                            lblSubstituteName.setVisibility(View.GONE);

                            if (substituteAdapter != null) {
                                substituteAdapter.clear();
                            }
                        } else if (position == 3) {
                            // Other uses the free-text name field instead of the name list. The
                            // list is cleared so that no earlier Family or Labour name remains
                            // selected.
                            lblSubstituteName.setVisibility(View.VISIBLE);
                            spinSubstitute.setVisibility(View.GONE);
                            etAddNewFamilyName.setVisibility(View.VISIBLE);

                            if (substituteAdapter != null) {
                                substituteAdapter.clear();
                            }
                        } else {
                            // Family and Labour show the name list. Its entries are loaded by the
                            // position-specific queries below.
                            lblSubstituteName.setVisibility(View.VISIBLE);
                            spinSubstitute.setVisibility(View.VISIBLE);
                            etAddNewFamilyName.setVisibility(View.GONE);
                        }


                        // The farmer id is cleaned before it goes into the query. For "W-123",
                        // replace removes every "W-" in the string, not only the leading one,
                        // which leaves "123". The result is then quote-escaped by sqlText.
                        String farmerId = loadThread.farmerId;
                        if (farmerId != null && farmerId.startsWith("W-")) {
                            farmerId = farmerId.replace("W-", "");
                        }
                        farmerId = sqlText(farmerId);
                        if (position == 1) {
                            String sqlFamily = "select t1.event uid, t1.value nama_substitute from\n" +
                                    "eventflow e, programflow p, trackedentitydatavalueflow t1, \n" +
                                    "trackedentitydatavalueflow t2, dataelementflow de1, dataelementflow de2 \n" +
                                    "where e.program = p.uid and e.uid=t1.event \n" +
                                    "and t1.dataelement = de1.uid and p.uid='ltYTk8lJUT4' \n" +
                                    "and de1.name like 'Farmer Family Name' \n" +
                                    "and e.uid=t2.event and t2.dataelement=de2.uid\n" +
                                    "and (de2.name='Farmer UID' OR de2.name = 'FarmerID') \n" +
                                    "and replace(replace(t2.value, 'W-', ''), 'F', '') = '" + farmerId + "'";

                            // Family names come from events of program Ks2MagVIsGY whose
                            // UaGtgyPm2MH value equals the farmer id and whose StateFlow action is
                            // SYNCED. The name is taken from Ksjqr5rvOT2. The event uid is aliased
                            // "uid", which the loop below reads.
                            sqlFamily = "select ef.uid uid, name.value nama_substitute from EventFlow ef " +
                                    "left join TrackedEntityDataValueFlow tedv on tedv.event = ef.uid and tedv.dataElement = 'UaGtgyPm2MH' " +
                                    "left join TrackedEntityDataValueFlow name on name.event = ef.uid and name.dataElement = 'Ksjqr5rvOT2' " +
                                    "left join StateFlow status on status.eventuid = ef.uid " +
                                    "where ef.program = 'Ks2MagVIsGY' and tedv.value = '" + farmerId + "' and status.action = 'SYNCED' ";

                            // Clears the list before querying. If the query throws, the empty list
                            // is still added, so the spinner ends up empty rather than showing
                            // stale names.
                            if (substituteAdapter != null) {
                                substituteAdapter.clear();
                                List<SubstituteData> tempData = new ArrayList<>();
                                try {
                                    ArrayList<HashMap> tableFamily = KtvDbHelper.getInstance().execSql2(sqlFamily);

                                    for (int i = 0; i < tableFamily.size(); i++) {
                                        HashMap data = tableFamily.get(i);
                                        String uid = "" + data.get("uid");
                                        String name = "" + data.get("nama_substitute");
                                        tempData.add(new SubstituteData(uid, name));
                                    }

                                } catch (Exception e){
                                    e.printStackTrace();
                                }
                                substituteAdapter.addAll(tempData);
                            }
                        } else  if (position == 2) {
                            String sqlFamily = "select t1.event, t1.value nama_substitute from\n" +
                                    "eventflow e, programflow p, trackedentitydatavalueflow t1, \n" +
                                    "trackedentitydatavalueflow t2, dataelementflow de1, dataelementflow de2 \n" +
                                    "where e.program = p.uid and e.uid=t1.event and t1.dataelement = de1.uid and p.uid='XTUoxd078uU' and de1.name like 'Worker Name' \n" +
                                    "and e.uid=t2.event and t2.dataelement=de2.uid\n" +
                                    "and (de2.name='Farmer UID' OR de2.name = 'FarmerID') \n" +
                                    "and replace(replace(t2.value, 'W-', ''), 'F', '') = '" + farmerId + "'";

                            // Labour names use program Gyp4iAaEIau, with the name from
                            // YE1F3HAqUoP. Here the event uid is aliased "event" rather than
                            // "uid", and the loop reads that key.
                            sqlFamily = "select ef.uid event, name.value nama_substitute from EventFlow ef " +
                                    "left join TrackedEntityDataValueFlow tedv on tedv.event = ef.uid and tedv.dataElement = 'UaGtgyPm2MH' " +
                                    "left join TrackedEntityDataValueFlow name on name.event = ef.uid and name.dataElement = 'YE1F3HAqUoP' " +
                                    "left join StateFlow status on status.eventuid = ef.uid " +
                                    "where ef.program = 'Gyp4iAaEIau' and tedv.value = '" + farmerId + "' and status.action = 'SYNCED' ";

                            if (substituteAdapter != null) {
                                substituteAdapter.clear();
                                List<SubstituteData> tempData = new ArrayList<>();
                                try {
                                    ArrayList<HashMap> tableFamily = KtvDbHelper.getInstance().execSql2(sqlFamily);

                                    for (int i = 0; i < tableFamily.size(); i++) {
                                        HashMap data = tableFamily.get(i);
                                        // "" + null gives the text "null", so a row without a uid
                                        // or a name still gets an entry and shows "null".
                                        String uid = "" + data.get("event");
                                        String name = "" + data.get("nama_substitute");
                                        tempData.add(new SubstituteData(uid, name));
                                    }
                                } catch (Exception e){
                                    e.printStackTrace();
                                }
                                substituteAdapter.addAll(tempData);
                            }
                        }
                        System.out.println(obSel);
                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                        System.out.println(parent);
                    }
                });
            } else if (msg.what == 0) {
                // A single try covers the whole binding. Any exception, for example from a view
                // missing from the layout, silently ends the binding at that point, and the steps
                // after it are skipped.
                try {
                    // Views are found through the activity's window, not the fragment's own view.
                    // Repeating message 0 finds the same views again and replaces their listeners.
                    TextView tvTopic = getActivity().findViewById(R.id.tvTopic);
                    TextView tvSubTopic = getActivity().findViewById(R.id.tvSubTopic);
                    TextView tvTotLocation = getActivity().findViewById(R.id.tvTotLocation);
                    TextView tvSmeName = getActivity().findViewById(R.id.tvSmeName);
                    TextView tvTrainingTime = getActivity().findViewById(R.id.tvTrainingTime);
                    TextView tvFacilitator1 = getActivity().findViewById(R.id.tvFacilitator1);
                    TextView tvFacilitator2 = getActivity().findViewById(R.id.tvFacilitator2);
                    TextView tvDuration = getActivity().findViewById(R.id.tvDuration);
                    TextView tvBatch = getActivity().findViewById(R.id.tvBatch);
                    TextView tvStatus = getActivity().findViewById(R.id.tvStatus);
                    TextView tvTrainingStartDate = getActivity().findViewById(R.id.tvTrainingStartDate);
                    TextView tvParticipants = getActivity().findViewById(R.id.tvParticipants);
                    TextView tvCertification = getActivity().findViewById(R.id.tvCertification);
                    TextView tvCertificateHolder = getActivity().findViewById(R.id.tvCertificateHolder);
                    TextView tvTrainingDetail = getActivity().findViewById(R.id.tvTrainingDetail);
                    LinearLayout tvDetail = getActivity().findViewById(R.id.tvDetail);
                    TextView btn_add_farmer_participant = getActivity().findViewById(R.id.btn_add_farmer_participant);
                    TextView btn_add_non_farmer_participant = getActivity().findViewById(R.id.btn_add_non_farmer_participant);
                    TextView btn_search = getActivity().findViewById(R.id.btn_search);
                    TextView btn_add_farmer = getActivity().findViewById(R.id.btn_add_farmer);
                    lvTrainingListParticipant = getActivity().findViewById(R.id.lvTrainingListParticipant);
                    edit_search = getActivity().findViewById(R.id.edit_search);

                    // The header fields come from the intent extras. Only the time, facilitator,
                    // duration and start date further below come from the queried detail rows.
                    tvTopic.setText(trainingTopic);
                    tvSubTopic.setText(trainingSubTopic);
                    tvParticipants.setText(trainingAttendance);
                    tvTotLocation.setText(trainingLocation);
                    tvSmeName.setText(trainingSmeName);


                    // The search button runs getParticipant again, which reads the current
                    // edit_search text, and then hides the keyboard.
                    btn_search.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                            getParticipant();
                            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                        }
                    });

                    edit_search.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            // getCompoundDrawables returns the four drawables in the order left,
                            // top, right, bottom, so index 2 is the one on the right.
                            final int DRAWABLE_RIGHT = 2;

                            // A tap on the right-hand drawable clears the search text
                            if(event.getAction() == MotionEvent.ACTION_UP) {
                                // The tap counts as a clear when its x lies within the right
                                // drawable's width of the field's right edge. Returning true
                                // consumes that touch, so it does not also move the cursor.
                                if(event.getRawX() >= (edit_search.getRight() - edit_search.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                                    edit_search.setText("");
                                    return true;
                                }
                            }
                            return false;
                        }
                    });


                    // The adapter is set again on each message 0. It keeps the same backing list,
                    // so the rows already loaded stay in place.
                    lvTrainingListParticipant.setAdapter(trainingParticipantAdapter);

                    // Adds a farmer who does not exist yet. It opens the form for a new event of
                    // program QxauNvjcpBw and waits on the RxBus for the new event before linking
                    // it to this training.
                    btn_add_farmer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = FormSectionActivity.getNewMainEventIntent(getContext(), "QxauNvjcpBw");
                            getActivity().startActivityForResult(intent, REQUEST_CODE);
                            rxBus = RxBus.getRxBus();

                            if (subscription != null) {
                                subscription.unsubscribe();
                            }

                            // distinct() lets each distinct bus object through only once for this
                            // subscription. The first NewEventPicker unsubscribes it, so a single
                            // form submission adds exactly one participant link.
                            subscription = rxBus.toObserverable()
                                    .distinct()
                                    .subscribe(new Action1<Object>() {

                                        @Override
                                        public void call(Object o) {

                                            if (o instanceof NewEventPicker) {
                                                subscription.unsubscribe();

                                                String participant_uid = ((NewEventPicker) o).getEvent();
                                                try{
                                                    // All three timestamps use the same Joda local-time
                                                    // pattern. They can differ by a few milliseconds but
                                                    // are written only to the second.
                                                    String createdDate =
                                                            DateTime.now().toString("yyyy-MM-dd HH:mm:ss");
                                                    String lastUpdated =
                                                            DateTime.now().toString("yyyy-MM-dd HH:mm:ss");
                                                    String evtDate =
                                                            DateTime.now().toString("yyyy-MM-dd HH:mm:ss");

                                                    String orgUnit = "";
                                                    String user = sqlText(AppHelper.getCurrUser());
                                                    String created_by = sqlText(AppHelper.getCurrUser());
                                                    // A fresh uid for the link event. The same value
                                                    // becomes the EventFlow uId, the StateFlow eventUid
                                                    // and the event of every data value below.
                                                    String eventUid = CodeGenerator.generateCode();

                                                    String sql = "";
                                                    // Link events are EventFlow rows of program
                                                    // QaKleli9RaQ and stage GNolDeQ4rvu, with status
                                                    // COMPLETED, coordinates 0 and an empty orgUnit.
                                                    // getParticipant and the exclude query select
                                                    // participants by this program.
                                                    sql = "insert into EventFlow (uId, created, lastUpdated, status, latitude, longitude, program, programStage, orgUnit, eventDate, createdBy, modifiedBy) "
                                                            + "values ('"
                                                            + eventUid +"', '"
                                                            + createdDate + "', '"
                                                            + lastUpdated +"', 'COMPLETED', '0', '0', 'QaKleli9RaQ', 'GNolDeQ4rvu', '"
                                                            + orgUnit +"', '" + evtDate + "', '"+ user +"', '"+ created_by +"');";

                                                    // StateFlow action TO_UPDATE marks the new event as
                                                    // a local change.
                                                    sql += "insert into StateFlow (eventUid, action) values ('" + eventUid + "', 'TO_UPDATE');";

                                                    // The display name is copied from the farmer event's
                                                    // hgRo1qiF4rQ value, so the list can show it without
                                                    // another lookup.
                                                    String participantName = KtvDbHelper.getInstance().getValue("select tedvf.value from TrackedEntityDataValueFlow tedvf  where event = '" + sqlText(participant_uid) + "' and dataElement = 'hgRo1qiF4rQ'");
                                                    sql += "insert into TrackedEntityDataValueFlow (event, dataElement, storedBy, value) " +
                                                            "values ";
                                                    // Five values: ucbzykdmqit holds the training uid
                                                    // that getParticipant filters on, HUL7JdYikOd the
                                                    // participant event uid, EHVWvub8eka the name,
                                                    // QDROU7u4PjE "Registered", and keNoj3uDDJm "No",
                                                    // the flag that saveDataSubstitute later updates.
                                                    sql += "('" + eventUid +"', 'ucbzykdmqit', '" + user + "', '" + sqlText(trainingIdMobile) + "')," +
                                                            "('" + eventUid +"', 'HUL7JdYikOd', '" + user + "', '" + sqlText(participant_uid) + "')," +
                                                            "('" + eventUid +"', 'EHVWvub8eka', '" + user + "', '" + sqlText(participantName) + "')," +
                                                            "('" + eventUid +"', 'QDROU7u4PjE', '" + user + "', 'Registered')," +
                                                            "('" + eventUid +"', 'keNoj3uDDJm', '" + user + "', 'No')";
                                                    // The statements are joined with ';' into one
                                                    // string, and execMultiSql runs them as a batch. Any
                                                    // exception is printed and the list is not
                                                    // refreshed.
                                                    KtvDbHelper.getInstance().execMultiSql(sql);

                                                    getParticipant();
                                                } catch (Exception e){ System.out.println(e);}
                                            }
                                        }
                                    });

                        }
                    });
                    // Adds farmers who already exist. It opens a multi-select search over program
                    // QxauNvjcpBw that leaves out farmers already linked to this training, then
                    // creates one link event for each uid chosen.
                    btn_add_farmer_participant.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String participantUid = "";
                            try {
                                // group_concat joins the participant uids (HUL7JdYikOd) of every
                                // link event for this training with '$'. For example, two linked
                                // farmers give "a$b", the same separator the picker's result is
                                // split on.
                                participantUid = KtvDbHelper.getInstance().getValue("select group_concat(tedvf.value, '$') from TrackedEntityDataValueFlow tedvf " +
                                        " where event in (\n" +
                                        "select uid from EventFlow ef \n" +
                                        "left join TrackedEntityDataValueFlow tedvf on tedvf.event = ef.uid and tedvf.dataElement = 'ucbzykdmqit'\n" +
                                        "where ef.program  = 'QaKleli9RaQ' and tedvf.value = '" + sqlText(trainingIdMobile) + "'\n" +
                                        ") and tedvf.dataElement = 'HUL7JdYikOd'");

                                String excludeUids = participantUid;
                                // The filter value is the H2ECWqPGqXE value of the program
                                // hx7W90MiJIM event whose ucbzykdmqit equals this training's uid.
                                String smeUid = KtvDbHelper.getInstance().getValue("select deSMEs.value sme from eventflow\n" +
                                        "left join TrackedEntityDataValueFlow deTrainingUid on deTrainingUid.event = eventflow.uid and deTrainingUid.dataelement = 'ucbzykdmqit'\n" +
                                        "left join TrackedEntityDataValueFlow deSMEs on deSMEs.event = eventflow.uid and deSMEs.dataelement = 'H2ECWqPGqXE'\n" +
                                        "where eventflow.program = 'hx7W90MiJIM' and deTrainingUid.value = '" + sqlText(trainingIdMobile) + "'");

                                Intent intent = new Intent(getActivity(), SearchEventsActivity.class);
                                intent.putExtra("arg:programUid", "QxauNvjcpBw");
                                intent.putExtra("arg:dataelement", "");
                                intent.putExtra("arg:excludeUids", excludeUids);
                                // If the lookup returns the text "null", it is sent as an empty
                                // filter. Any other value is passed through unchanged.
                                intent.putExtra("arg:filter", (!"null".equals(smeUid)) ? smeUid : "");
                                // The result is not read through onActivityResult here; the
                                // selection arrives as a SearchEventPicker on the RxBus instead.
                                getActivity().startActivityForResult(intent, 1212);
                                rxBus = RxBus.getRxBus();

                                if (subscription != null) {
                                    subscription.unsubscribe();
                                }

                                subscription = rxBus.toObserverable()
                                        .distinct()
                                        .subscribe(new Action1<Object>() {

                                            @Override
                                            public void call(Object o) {

                                                if (o instanceof SearchEventPicker) {
                                                    // Unsubscribes on the first SearchEventPicker, so
                                                    // one picker session can add its selection only
                                                    // once.
                                                    subscription.unsubscribe();

                                                    String selectedUid = ((SearchEventPicker) o).getSelectedUid();
                                                    // An empty selection adds nothing. The subscription
                                                    // has already ended, so pressing the button again is
                                                    // the only way to retry.
                                                    if (selectedUid.length() <= 0) {
                                                        return;
                                                    }

                                                    // split takes a regex, and a bare $ is the end
                                                    // anchor, so the separator is escaped. For example,
                                                    // "a$b" splits into "a" and "b".
                                                    String[] uids = selectedUid.split("\\$");
                                                    for (int i = 0; i < uids.length; i++) {
                                                        String uid_participant = uids[i];
                                                        String participantName = KtvDbHelper.getInstance().getValue("select tedvf.value from TrackedEntityDataValueFlow tedvf  where event = '" + sqlText(uid_participant) + "' and dataElement = 'hgRo1qiF4rQ'");
                                                        // Turns \' back into ' before doubling quotes for
                                                        // SQL. For example, it\'s becomes it's and then
                                                        // it''s, never it\''s.
                                                        participantName = sqlText(participantName.replace("\\'" , "'"));

                                                        // Each uid is inserted under its own try with its
                                                        // own uid, so one failure is printed and the rest of
                                                        // the selection is still added.
                                                        try{
                                                        String createdDate =
                                                                DateTime.now().toString("yyyy-MM-dd HH:mm:ss");
                                                        String lastUpdated =
                                                                DateTime.now().toString("yyyy-MM-dd HH:mm:ss");
                                                        String evtDate =
                                                                DateTime.now().toString("yyyy-MM-dd HH:mm:ss");

                                                        String orgUnit = "";
                                                        String user = sqlText(AppHelper.getCurrUser());
                                                        String created_by = sqlText(AppHelper.getCurrUser());
                                                        String eventUid = CodeGenerator.generateCode();

                                                        String sql = "";
                                                        sql = "insert into EventFlow (uId, created, lastUpdated, status, latitude, longitude, program, programStage, orgUnit, eventDate, createdBy, modifiedBy) "
                                                                + "values ('"
                                                                + eventUid +"', '"
                                                                + createdDate + "', '"
                                                                + lastUpdated +"', 'COMPLETED', '0', '0', 'QaKleli9RaQ', 'GNolDeQ4rvu', '"
                                                                + orgUnit +"', '" + evtDate + "', '"+ user +"', '"+ created_by +"');";

                                                        sql += "insert into StateFlow (eventUid, action) values ('" + eventUid + "', 'TO_UPDATE');";

                                                        sql += "insert into TrackedEntityDataValueFlow (event, dataElement, storedBy, value) " +
                                                                "values ";
                                                        sql += "('" + eventUid +"', 'ucbzykdmqit', '" + user + "', '" + sqlText(trainingIdMobile) + "')," +
                                                                "('" + eventUid +"', 'HUL7JdYikOd', '" + user + "', '" + sqlText(uid_participant) + "')," +
                                                                "('" + eventUid +"', 'EHVWvub8eka', '" + user + "', '" + participantName + "')," +
                                                                "('" + eventUid +"', 'QDROU7u4PjE', '" + user + "', 'Registered')," +
                                                                "('" + eventUid +"', 'keNoj3uDDJm', '" + user + "', 'No')";
                                                        KtvDbHelper.getInstance().execMultiSql(sql);
                                                        }catch (Exception e){System.out.println(e);}
                                                    }

                                                    // The list is reloaded once, after every selected
                                                    // uid has been processed.
                                                    getParticipant();
                                                }
                                            }
                                        });
                            } catch (Exception e) { }
                        }
                    });

                    // Adds a participant who has no farmer record. A dialog collects a name and a
                    // gender, and the link event points at itself instead of at a farmer event.
                    btn_add_non_farmer_participant.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final Dialog dialog = new Dialog(getActivity());
                            // The dialog is 98% of the screen width, with its height wrapping the
                            // content.
                            int popupWidth = (int)(getResources().getDisplayMetrics().widthPixels * 0.98);
                            dialog.setContentView(R.layout.layout_training_non_register);
                            dialog.getWindow().setLayout(popupWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
                            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                            ImageView btnClose = dialog.findViewById(R.id.btn_close);

                            btnClose.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });

                            EditText nameParticipant = dialog.findViewById(R.id.txt_name);
                            RadioButton male_participant = dialog.findViewById(R.id.rad_male);
                            RadioButton female_participant = dialog.findViewById(R.id.rad_female);
                            RadioButton other_participant = dialog.findViewById(R.id.rad_other);
                            LinearLayout btnOk = dialog.findViewById(R.id.btnOk);
                            LinearLayout btnCancel = dialog.findViewById(R.id.btnCancel);

                            btnOk.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The radio buttons map to the gender codes "1", "2" and "3".
                                    // If none is checked, gender stays empty and the check below
                                    // stops the save.
                                    String gender = "";
                                    try {
                                        if (male_participant.isChecked()) {
                                            gender = "1";
                                        } else  if (female_participant.isChecked()) {
                                            gender = "2";
                                        } else if (other_participant.isChecked()) {
                                            gender = "3";
                                        }

                                        // Both the name and the gender are required. The return
                                        // skips the dismiss at the end, so the dialog stays open
                                        // behind the error.
                                        if (nameParticipant.getText().length() <= 0
                                                || gender.length() <= 0) {
                                            DialogFactory.createGenericErrorDialog(getActivity(), "Name & Gender must be filled").show();
                                            return;
                                        }
                                        String createdDate =
                                                DateTime.now().toString("yyyy-MM-dd HH:mm:ss");
                                        String lastUpdated =
                                                DateTime.now().toString("yyyy-MM-dd HH:mm:ss");
                                        String evtDate =
                                                DateTime.now().toString("yyyy-MM-dd HH:mm:ss");

                                        String orgUnit = "";
                                        String user = sqlText(AppHelper.getCurrUser());
                                        String created_by = sqlText(AppHelper.getCurrUser());

                                        String eventUid = CodeGenerator.generateCode();

                                        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

                                        // The typed name is quote-escaped by doubling, so it's
                                        // becomes it''s in the SQL.
                                        String participantName = nameParticipant.getText().toString().replace("'", "''");

                                        String sql = "";
                                        sql = "insert into EventFlow (uId, created, lastUpdated, status, latitude, longitude, program, programStage, orgUnit, eventDate, createdBy, modifiedBy) "
                                                + "values ('"
                                                + eventUid +"', '"
                                                + createdDate + "', '"
                                                + lastUpdated +"', 'COMPLETED', '0', '0', 'QaKleli9RaQ', 'GNolDeQ4rvu', '"
                                                + orgUnit +"', '" + evtDate + "', '"+ user +"', '"+ created_by +"');";

                                        sql += "insert into StateFlow (eventUid, action) values ('" + eventUid + "', 'TO_UPDATE');";

                                        sql += "insert into TrackedEntityDataValueFlow (event, dataElement, storedBy, value) " +
                                                "values ";
                                        // HUL7JdYikOd holds the link event's own uid, because
                                        // there is no farmer event to point at. QDROU7u4PjE holds
                                        // "NonRegistered", which the adapter reads to show the
                                        // stored name directly. KQrsautZ2G5 holds the gender code.
                                        sql += "('" + eventUid +"', 'ucbzykdmqit', '" + user + "', '" + sqlText(trainingIdMobile) + "')," +
                                                "('" + eventUid +"', 'HUL7JdYikOd', '" + user + "', '" + eventUid + "')," +
                                                "('" + eventUid +"', 'QDROU7u4PjE', '" + user + "', 'NonRegistered')," +
                                                "('" + eventUid +"', 'EHVWvub8eka', '" + user + "', '" + participantName + "')," +
                                                "('" + eventUid +"', 'KQrsautZ2G5', '" + user + "', '" + gender + "')," +
                                                "('" + eventUid +"', 'keNoj3uDDJm', '" + user + "', 'No')";
                                        KtvDbHelper.getInstance().execMultiSql(sql);
                                        getParticipant();
                                    }
                                    catch (Exception e){
                                        System.out.println(e);
                                    }

                                    // Dismissed after both success and an exception. Only the
                                    // validation return above keeps the dialog open.
                                    dialog.dismiss();
                                }
                            });

                            btnCancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                        }
                    });


                    // Toggles the collapsible detail panel and swaps the arrow drawable to match
                    // its new state.
                    tvTrainingDetail.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            if(tvDetail.getVisibility() == View.GONE) {
                                tvTrainingDetail.setCompoundDrawablesWithIntrinsicBounds(null, null, getActivity().getDrawable(R.drawable.ic_drop_up), null);
                                tvDetail.setVisibility(View.VISIBLE);
                            } else {
                                tvTrainingDetail.setCompoundDrawablesWithIntrinsicBounds(null, null, getActivity().getDrawable(R.drawable.ic_drop_down), null);
                                tvDetail.setVisibility(View.GONE);
                            }

                        }
                    });

                    // Picks values by data element display name. Rows whose element has no name
                    // read as "null" and match nothing, and when a name repeats, the last row
                    // wins.
                    String timeStart = "", timeEnd = "", facilitator = "", dateStart = "", dateEnd = "";
                    for (int i = 0; i < dataTrainingDetail.size(); i++) {
                        HashMap data = dataTrainingDetail.get(i);
                        String name = "" + data.get("name");
                        String value = "" + data.get("value");
                        if ("Start Time".equals(name)) {
                            timeStart = value;
                        } else if ("End Time".equals(name)) {
                            timeEnd = value;
                        } else if ("Training Facilitator".equals(name)) {
                            facilitator = value;
                        } else if ("Date Start".equals(name)) {
                            dateStart = value;
                        } else if ("Date End".equals(name)) {
                            dateEnd = value;
                        }
                    }

                    // Reset before parsing, so a failed parse shows 0 rather than the previous
                    // training's value.
                    trainingDuration = 0;
                    try {
                        // Duration in days, counting both the start and the end day
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        // Days in UTC are all 24 hours long, so a daylight-saving change between
                        // the dates does not cut a day off.
                        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                        Date startDate = sdf.parse(dateStart);
                        Date endDate = sdf.parse(dateEnd);
                        // The day count includes both ends. Dates two days apart give 2 and then
                        // 3, and the same day gives 0 and then 1. An end before the start stays
                        // negative, for example -2, because the +1 applies only when the count is
                        // zero or more.
                        long timeInMilliseconds = endDate.getTime() - startDate.getTime();
                        trainingDuration = TimeUnit.DAYS.convert(timeInMilliseconds, TimeUnit.MILLISECONDS);
                        if (trainingDuration >= 0) {
                            trainingDuration = trainingDuration + 1;
                        }
                    } catch (Exception e){
                        // A missing or badly formatted date, such as an empty string, fails to
                        // parse and leaves the duration at 0.
                        System.out.println("test");
                    }

                    tvTrainingTime.setText(timeStart + " - " + timeEnd);
                    // When no facilitator is stored, the current user's name is shown instead.
                    tvFacilitator1.setText(facilitator.length() > 0 ? facilitator : AppHelper.getCurrUser());
                    tvDuration.setText("" + trainingDuration);
                    tvTrainingStartDate.setText(dateStart);

                } catch (Exception e) {
                }
            }
        }
    }


    /**
     * One choice in the substitute name spinner. The uid is saved as the substitute id and the
     * name is shown.
     */
    private class SubstituteData {
        String uid = "";
        String name = "";

        public SubstituteData(String uid, String name) {
            this.uid = uid;
            this.name = name;
        }

        @Override
        @NotNull
        public String toString() {
            // ArrayAdapter shows each item's toString(), so the spinner shows the name and keeps
            // the uid hidden.
            return name;
        }
    }


    /**
     * Opens the substitute dialog for one participant row. v is that row's view, which OK updates
     * directly. eventUid is the link event that the values are saved on, and memberNumber is the
     * row's participant id, used to look up names. The adapter always passes type 0.
     */
    private void showDialogSubstitute(View v, String eventUid, String memberNumber, String labelValue, int typeSubstitute) {
        // Mode 1 with a trivial query only serves to post message 1. The farmerId set here is what
        // the type listener later uses in its name queries.
        loadThread.farmerId = memberNumber;
        loadThread.sql = "select 1";
        loadThread.emptyMessage = 1;
        loadThread.resultData = substituteData;
        // run() is called directly, so the "select 1" query runs on this thread and message 1 is
        // only queued. The handler builds the substitute spinners after this method returns, so
        // the assignments of spinSubstitute, spinSubstituteType, etAddNewFamilyName and
        // lblSubstituteName below must stay in this method to be set before that message is
        // handled.
        loadThread.run();

        final Dialog dialog = new Dialog(getActivity());
        // The dialog is 90% of the screen width, with its height wrapping the content.
        int popupWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.9);
        dialog.setContentView(R.layout.layout_training_sub_family);
        dialog.getWindow().setLayout(popupWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // These are views in the participant row, not in the dialog. OK writes into them so the
        // row changes before the reload has finished.
        TextView tvTrainingSubstituteType = v.findViewById(R.id.tvTrainingSubstituteType);
        TextView tvTrainingSubstituteTypeID = v.findViewById(R.id.tvTrainingSubstituteTypeID);
        TextView tvTrainingSubstitute = v.findViewById(R.id.tvTrainingSubstitute);

        TextView tvFarmerID = dialog.findViewById(R.id.tvFarmerID);
        TextView tvFarmerName = dialog.findViewById(R.id.tvFarmerName);

        ImageView btnClose = dialog.findViewById(R.id.btn_close);
        TextView tvDialogTitle = dialog.findViewById(R.id.tvDialogTitle);
        LinearLayout btnSubstituteOk = dialog.findViewById(R.id.btnOkNewFamilySubsititution);
        LinearLayout btnSubstituteCancel = dialog.findViewById(R.id.btnCancelSubstitute);

        // These fields are assigned before the queued message 1 is handled, so the handler
        // attaches its adapters and listener to this dialog.
        spinSubstitute = dialog.findViewById(R.id.spinSubstitute);
        spinSubstituteType = dialog.findViewById(R.id.spinSubstituteType);

        etAddNewFamilyName = dialog.findViewById(R.id.etAddNewFamilyName);
        lblSubstituteName = dialog.findViewById(R.id.textView72);

        tvFarmerID.setText(memberNumber);
        tvFarmerName.setText(labelValue);

        // Type 0 is the choose-a-substitute mode. Any other type shows only the free-text field
        // and, on OK, saves "No".
        if (typeSubstitute == 0) {
            tvDialogTitle.setText(getString(R.string.lbl_Choose_Participant_Subtitution));
            spinSubstitute.setVisibility(View.VISIBLE);
            etAddNewFamilyName.setVisibility(View.GONE);
        } else {
            tvDialogTitle.setText(getString(R.string.lbl_Add_New_Family_Member_Subtitution));
            spinSubstitute.setVisibility(View.GONE);
            etAddNewFamilyName.setVisibility(View.VISIBLE);
        }

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btnSubstituteOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                    String subsType = "", subsTypeName = "", subsName = "", isSubs = "Yes";
                    // Saves according to the spinner position. For example, choosing Labour and a
                    // name saves the type "Labour", that name's uid and the name, with the flag
                    // "Yes".
                    if (typeSubstitute == 0) {
                        tvTrainingSubstituteType.setText(spinSubstituteType.getSelectedItem().toString());
                        tvTrainingSubstituteTypeID.setText("" + spinSubstituteType.getSelectedItemPosition());
                        // Other has no uid, so the substitute id is saved blank and the typed name
                        // is saved as the name.
                        if (spinSubstituteType.getSelectedItemPosition() == 3) {
                            subsTypeName = "Other";
                            subsName = etAddNewFamilyName.getText().toString();
                            tvTrainingSubstitute.setText(subsName);
                        } else if (spinSubstituteType.getSelectedItemPosition() != 0) {
                            // A cast of the chosen entry. If the list is empty, this is null and
                            // the reads below throw, so the catch skips the save and the dialog
                            // still closes.
                            SubstituteData name = (SubstituteData) spinSubstitute.getSelectedItem();
                            Log.e("SUB", "UID: " + name.uid);
                            Log.e("SUB", "NAME: " + name.name);
                            subsType = name.uid;
                            subsName = name.name;
                            if (spinSubstituteType.getSelectedItemPosition() == 1) {
                                subsTypeName = "Family";
                            } else if (spinSubstituteType.getSelectedItemPosition() == 2) {
                                subsTypeName = "Labour";
                            }
                        } else {
                            // The blank choice saves "No" with all three values blank, which
                            // replaces any substitute stored earlier.
                            isSubs = "No";
                        }
                    } else {
                        // Outside type 0, the typed name is shown in the row but saved as "No"
                        // with blank values.
                        tvTrainingSubstitute.setText(etAddNewFamilyName.getText().toString());
                        isSubs = "No";
                    }
                    // The parameters are shifted by name. subsTypeName fills saveDataSubstitute's
                    // subsType, and the local subsType, which is the uid, fills subsID.
                    saveDataSubstitute(eventUid, subsTypeName, subsType, subsName, isSubs);
                }
                catch (Exception e){
                 System.out.println(e);
                }
                // Closed after both success and an exception, so a failed save gives no visible
                // error.
                dialog.dismiss();
            }
        });

        btnSubstituteCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Quote-escapes any value for a single-quoted SQL literal. For example, it's becomes it''s,
     * and null becomes the text null through String.valueOf.
     */
    private static String sqlText(Object value) {
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Reloads the participant rows for this training, filtered by the search text, into the list
     * that backs the adapter.
     */
    public void getParticipant() {
        String keySearch = "";

        if(edit_search == null) {
            keySearch = "";
        }else {
            // Only quotes are escaped. % and _ in the search text still act as LIKE wildcards, and
            // an empty search gives '%%', which matches any non-null value.
            keySearch = edit_search.getText().toString().replace("'", "''");
        }
        ArrayList<HashMap> table = null;
        // The inner query takes every data value of this training's link events (program
        // QaKleli9RaQ, ucbzykdmqit equal to the training uid). An event is kept if any of its
        // values, or the hgRo1qiF4rQ name of an event that a value points to, contains the search
        // text. Each kept event returns one row with its EventFlow dueDate and its values joined
        // as element#value pairs separated by '~'.
        String sql = "select event, dueDate, group_concat(dataElement  || '#' || value, '~') data FROM TrackedEntityDataValueFlow tedvf \n" +
                "JOIN EventFlow e ON e.uId = tedvf.event \n" +
                "where event in (\n" +
                "select t1.event from (\n" +
                "select event, tedvf.* from TrackedEntityDataValueFlow tedvf  where event in (\n" +
                "select uid from EventFlow ef \n" +
                "left join TrackedEntityDataValueFlow tedvf on tedvf.event = ef.uid and tedvf.dataElement = 'ucbzykdmqit'\n" +
                "where ef.program  = 'QaKleli9RaQ' and tedvf.value = '" + sqlText(trainingIdMobile) + "'\n" +
                ") ) t1\n" +
                "left join TrackedEntityDataValueFlow tedvf1  on tedvf1.event = t1.value and tedvf1.dataElement = 'hgRo1qiF4rQ'\n" +
                "where t1.value like '%" + keySearch + "%' or tedvf1.value like '%" + keySearch + "%'\n" +
                ") group by event ";

        try {
            // Cleared before querying. If the query throws, the list is left empty and the adapter
            // is not notified.
            dataTrainingParticipant.clear();
            table = KtvDbHelper.getInstance().execSql2(sql);
            dataTrainingParticipant.addAll(table);
            trainingParticipantAdapter.notifyDataSetChanged();

        } catch (Exception e) {System.out.println(e);}

    }

    /**
     * Read-only access to values taken from the intent. Duration is the exception: it is computed
     * only when message 0 is handled and is 0 before that.
     */
    public String getTrainingCountryCode() {
        return trainingCountryCode;
    }

    public long getTrainingDuration() {
        return trainingDuration;
    }

    public String getTrainingTopic() {
        return trainingTopic;
    }

    public String getTrainingTopicCode() {
        return trainingTopicCode;
    }

    public String getTraining_id_mobile() {
        return trainingIdMobile;
    }

    /**
     * Writes the substitute flag, type, id and name onto one participant link event, then marks
     * the training event for update and reloads everything. Nothing happens when event is empty or
     * the text "null".
     */
    private void saveDataSubstitute(String event, String subsType, String subsID, String subsName, String isSubs) {
        String user = sqlText(AppHelper.getCurrUser());
        StringBuilder sqlbuf=new StringBuilder();

        if (!TextUtils.isEmpty(event) && !"null".equals(event)) {
            if (subsName != null) {
                // subsName and subsID are quote-escaped. subsType and isSubs are written as they
                // are, since the only caller passes fixed words such as "Family", "Other", "Yes"
                // or "No".
                subsName = subsName.replace("'", "''");
            }
            event = sqlText(event);
            subsID = sqlText(subsID);

            // Update each substitute value if it exists, otherwise insert it
            String sqlCheck = "SELECT COUNT(*) FROM TrackedEntityDataValueFlow WHERE dataElement = 'keNoj3uDDJm' AND event = '" + event + "'";
            // Each of the four elements gets its own count. An existing value gets an UPDATE and a
            // missing one an INSERT, so calling this twice leaves one row per element rather than
            // two.
            int count = Integer.parseInt(KtvDbHelper.getInstance().getValue(sqlCheck));
            if (count > 0) {
                sqlbuf.append("UPDATE TrackedEntityDataValueFlow SET value = '" + isSubs + "' WHERE dataElement = 'keNoj3uDDJm' AND event = '" + event + "';\n");
            } else {
                sqlbuf.append("insert into TrackedEntityDataValueFlow (event, dataElement, storedBy, value) values ");
                sqlbuf.append("(");
                sqlbuf.append("'"); sqlbuf.append(event); sqlbuf.append("', ");
                sqlbuf.append("'keNoj3uDDJm', ");
                sqlbuf.append("'"); sqlbuf.append(user); sqlbuf.append("', ");
                sqlbuf.append("'"); sqlbuf.append(isSubs); sqlbuf.append("'");
                sqlbuf.append(");\n");
            }

            // The type label is stored under l3IAqUnMF08, which the adapter shows in parentheses,
            // for example "(Family)".
            sqlCheck = "SELECT COUNT(*) FROM TrackedEntityDataValueFlow WHERE dataElement = 'l3IAqUnMF08' AND event = '" + event + "'";
            count = Integer.parseInt(KtvDbHelper.getInstance().getValue(sqlCheck));
            if (count > 0) {
                sqlbuf.append("UPDATE TrackedEntityDataValueFlow SET value = '" + subsType + "' WHERE dataElement = 'l3IAqUnMF08' AND event = '" + event + "';\n");
            } else {
                sqlbuf.append("insert into TrackedEntityDataValueFlow (event, dataElement, storedBy, value) values ");
                sqlbuf.append("(");
                sqlbuf.append("'"); sqlbuf.append(event); sqlbuf.append("', ");
                sqlbuf.append("'l3IAqUnMF08', ");
                sqlbuf.append("'"); sqlbuf.append(user); sqlbuf.append("', ");
                sqlbuf.append("'"); sqlbuf.append(subsType); sqlbuf.append("'");
                sqlbuf.append(");\n");
            }

            // The substitute's uid is stored under Ulsy4FwkkLL. It is blank for Other and for
            // "No".
            sqlCheck = "SELECT COUNT(*) FROM TrackedEntityDataValueFlow WHERE dataElement = 'Ulsy4FwkkLL' AND event = '" + event + "'";
            count = Integer.parseInt(KtvDbHelper.getInstance().getValue(sqlCheck));
            if (count > 0) {
                sqlbuf.append("UPDATE TrackedEntityDataValueFlow SET value = '" + subsID + "' WHERE dataElement = 'Ulsy4FwkkLL' AND event = '" + event + "';\n");
            } else {
                sqlbuf.append("insert into TrackedEntityDataValueFlow (event, dataElement, storedBy, value) values ");
                sqlbuf.append("(");
                sqlbuf.append("'"); sqlbuf.append(event); sqlbuf.append("', ");
                sqlbuf.append("'Ulsy4FwkkLL', ");
                sqlbuf.append("'"); sqlbuf.append(user); sqlbuf.append("', ");
                sqlbuf.append("'"); sqlbuf.append(subsID); sqlbuf.append("'");
                sqlbuf.append(");\n");
            }

            // The substitute's name is stored under XJWWrY5YPCc, which the adapter shows, or "N/A"
            // when it is blank.
            sqlCheck = "SELECT COUNT(*) FROM TrackedEntityDataValueFlow WHERE dataElement = 'XJWWrY5YPCc' AND event = '" + event + "'";
            count = Integer.parseInt(KtvDbHelper.getInstance().getValue(sqlCheck));
            if (count > 0) {
                sqlbuf.append("UPDATE TrackedEntityDataValueFlow SET value = '" + subsName + "' WHERE dataElement = 'XJWWrY5YPCc' AND event = '" + event + "';\n");
            } else {
                sqlbuf.append("insert into TrackedEntityDataValueFlow (event, dataElement, storedBy, value) values ");
                sqlbuf.append("(");
                sqlbuf.append("'"); sqlbuf.append(event); sqlbuf.append("', ");
                sqlbuf.append("'XJWWrY5YPCc', ");
                sqlbuf.append("'"); sqlbuf.append(user); sqlbuf.append("', ");
                sqlbuf.append("'"); sqlbuf.append(subsName); sqlbuf.append("'");
                sqlbuf.append(");\n");
            }

            // The action is set on the training event's StateFlow row, not on the participant link
            // event. The backticks quote the column name for SQLite.
            sqlbuf.append("update StateFlow SET ");
            sqlbuf.append("`action` = 'TO_UPDATE' ");
            sqlbuf.append("WHERE eventuid = '" + sqlText(trainingIdMobile) + "';\n");

            String sql = sqlbuf.toString();

            // A failed batch is only printed. The reload below still runs and shows whatever was
            // stored.
            try {
                KtvDbHelper.getInstance().execMultiSql(sql);

            }
            catch (Exception e){
                e.printStackTrace();
            }

            // A new mode 0 load reloads the detail rows and the participants and posts message 0
            // again, which rebinds the screen and its listeners.
            loadThread = new LoadThread();
            loadThread.emptyMessage = 0;
            loadThread.sql = "select def.name, tedvf.* from TrackedEntityDataValueFlow tedvf  \n" +
                    "left join DataElementFlow def  on def.uid = tedvf.dataElement \n" +
                    "where tedvf.event = '" + sqlText(trainingIdMobile) + "'";
            loadThread.run();
        }
    }

    /**
     * Created on first use by getSearchHandler.
     */
    private SearchHandler searchHandler;

    /**
     * Handler() with no arguments binds to the looper of the thread that creates it. The first
     * call comes from LoadThread.run() inside onViewCreated on the main thread, so every message
     * is handled there.
     */
    private SearchHandler getSearchHandler() {
        if (searchHandler == null) {
            searchHandler = new SearchHandler();
        }
        return searchHandler;
    }


    /**
     * Participant list adapter. Each item is a row from getParticipant with the keys event,
     * dueDate and data.
     */
    public class TrainingParticipantAdapter extends ArrayAdapter<List> {

        public TrainingParticipantAdapter(Context context, int resource, List objects) {
            super(context, resource, objects);

        }

        @Override
        public int getCount() {
            return super.getCount();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A fresh row is inflated on every call and convertView is not reused. Each row gets
            // its own listeners, which hold that row's uid and views.
            View itemView = inflater.inflate(R.layout.training_participant_item, null);

            // Reads the fragment's list directly. It is the same instance given to the superclass,
            // so the index matches getCount.
            HashMap data = dataTrainingParticipant.get(position);
            String uid = "" + data.get("event");
            String dueDate = "" + data.get("dueDate");
            String sqlData = "" + data.get("data");

            // "data" holds "dataElement#value" pairs joined by '~'
            HashMap elementValues = new HashMap();
            // Splits the joined data into a map. "a#1~b#2" gives a→1 and b→2. A pair with no '#'
            // is skipped, and a value that contains '#' keeps only the text before its first '#'.
            String array[] = sqlData.split("~");
            for (int i = 0; i < array.length; i++) {
                String keyValues[] = array[i].split("#");
                if (keyValues.length > 1) {
                    elementValues.put(keyValues[0], keyValues[1]);
                }
            }

            TextView tvMemberUID = itemView.findViewById(R.id.tvMemberUID);
            // The participant uid is shown in two places. tvMemberID is also what the substitute
            // dialog receives as the farmer id for its name lookups.
            tvMemberUID.setText((CharSequence) elementValues.get("HUL7JdYikOd"));
            TextView tvMemberType = itemView.findViewById(R.id.tvMemberType);
            tvMemberType.setText((CharSequence) elementValues.get("QDROU7u4PjE"));

            ImageView participantType = itemView.findViewById(R.id.ic_participant_type);
            TextView tvMemberName = itemView.findViewById(R.id.tvMemberName);
            TextView tvMemberID = itemView.findViewById(R.id.tvMemberID);
            tvMemberID.setText((CharSequence) elementValues.get("HUL7JdYikOd"));

            // Non-registered participants show their stored name with one tint. Registered ones
            // use the stored name or a looked-up name and get a different tint.
            if ("NonRegistered".equals(elementValues.get("QDROU7u4PjE"))) {
                tvMemberName.setText((CharSequence) elementValues.get("EHVWvub8eka"));
                participantType.setImageTintList(ColorStateList.valueOf(Color.parseColor("#7f8fa4")));
            } else {
                String participantName = (String) elementValues.get("EHVWvub8eka");

                // Older rows may lack EHVWvub8eka. Those fall back to the hgRo1qiF4rQ value of the
                // farmer event that HUL7JdYikOd points to.
                if (participantName == null || participantName.length() <= 0) {
                    participantName = KtvDbHelper.getInstance().getValue("select tedvf.value from TrackedEntityDataValueFlow tedvf  where event = '" + sqlText(elementValues.get("HUL7JdYikOd")) + "' and dataElement = 'hgRo1qiF4rQ'");
                }
                tvMemberName.setText(participantName);
                participantType.setImageTintList(ColorStateList.valueOf(Color.parseColor("#358f45")));
            }

            LinearLayout laySubstitute = itemView.findViewById(R.id.laySubstitute);
            TextView tvTrainingSubstitute = itemView.findViewById(R.id.tvTrainingSubstitute);
            TextView tvTrainingSubstituteType = itemView.findViewById(R.id.tvTrainingSubstituteType);
            TextView tvTrainingSubstituteTypeID = itemView.findViewById(R.id.tvTrainingSubstituteTypeID);
            ImageView tvTrainingSubstituteTypeSelect = itemView.findViewById(R.id.tvTrainingSubstituteTypeSelect);

            // dueDate reads as the text "null" when the column is null, because of the "" +
            // concatenation. Delete is offered only for null or empty dueDate, the same rows
            // deleteParticipant removes.
            boolean showActionDelete = ("null".equalsIgnoreCase(dueDate) || TextUtils.isEmpty(dueDate)) ? true : false;

            ImageView action_delete = itemView.findViewById(R.id.action_delete);
            action_delete.setVisibility((showActionDelete) ? View.VISIBLE : View.GONE);
            action_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the name shown on screen, which may be the looked-up one, only for
                    // the confirmation prompt.
                    deleteParticipant(uid, tvMemberName.getText().toString());
                }
            });


            // A missing value reads as "null" here. It is shown as "N/A" for the name and as
            // nothing for the type, and any other type is wrapped in parentheses.
            String subtValue = "" + elementValues.get("XJWWrY5YPCc");
            String subtType = "" + elementValues.get("l3IAqUnMF08");

            if (TextUtils.isEmpty(subtValue) || "null".equals(subtValue)) {
                tvTrainingSubstitute.setText("N/A");
            } else {
                tvTrainingSubstitute.setText(subtValue);
            }

            if (TextUtils.isEmpty(subtType) || "null".equals(subtType)) {
                tvTrainingSubstituteType.setText("");
            } else {
                tvTrainingSubstituteType.setText("(" + subtType + ")");
            }

            // Tapping the substitute area opens the dialog in choose mode, with this row's link
            // event uid, participant id and shown name.
            laySubstitute.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialogSubstitute(itemView, uid, tvMemberID.getText().toString(), tvMemberName.getText().toString(), 0);
                }
            });

            return itemView;
        }
    }


}
