/*
 * Shows and edits daily attendance for one training: a spinner picks the training day, and the
 * list shows each participant with a checkbox and a signature image for that day. All data lives
 * in the local event tables, read and written through raw SQL built in this class. Each row holds
 * values keyed by data element, grouped into events per program. Selecting a day sets the shared
 * day field, reloads the participant list and attachments, and fills the date and comment fields.
 * Ticking a participant captures a signature, writes it as a JPEG and records its file name and
 * status on that participant's attendance event. Every write also marks the affected events
 * TO_UPDATE in StateFlow.
 */
package com.quatalia.farmxtension.ui.training;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.github.gcacace.signaturepad.views.SignaturePad;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.quatalia.farmxtension.R;
import com.quatalia.farmxtension.data.local.KtvDbHelper;
import com.quatalia.farmxtension.ui.questioner.FormSectionActivity;
import com.quatalia.farmxtension.util.AppHelper;
import com.quatalia.farmxtension.util.CodeGenerator;
import com.quatalia.farmxtension.util.DialogFactory;
import com.quatalia.farmxtension.util.FileUtils;
import com.quatalia.farmxtension.util.S3Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.hisp.dhis.client.sdk.ui.fragments.BaseFragment;
import org.joda.time.DateTime;

/**
 * Android calls onCreate, then onViewCreated, then onResume, and this class relies on that order.
 * onCreate reads the intent extras, onViewCreated builds the widgets and loadThread, and onResume
 * runs the first loadAttendance. Most handlers also depend on the day field, which the spinner
 * sets.
 */
public class TrainingAttendanceFragment extends BaseFragment {

    /**
     * Holds the attendance query in its sql field, and its run method fills dataTrainingAttendace.
     * It is created once in onViewCreated and reused by every loadAttendance call.
     */
    LoadThread loadThread;
    private ListView lvTrainingListAttendanceDetail;
    private Spinner spinTrainingDay;
    private TextView tvTrainingDate;
    private EditText etComment;
    /**
     * Holds one HashMap per participant row, keyed by the column aliases of the attendance query.
     * LoadThread clears and refills this same instance, and TrainingAttendaceAdapter reads from it
     * by position. Row maps are also changed in place when a checkbox is toggled.
     */
    private ArrayList dataTrainingAttendace;
    private EditText edit_search;

    SignaturePad signaturePad;
    /**
     * Set to the position of the last row whose checkbox was clicked.
     */
    int lastPositionSelected = 0;
    /**
     * Set by saveSignature when it builds the file path. The database step later in the same call
     * reads the file name from it.
     */
    File signatureFile;

    private ImageButton btnCalendar;
    /**
     * After a date is picked, month holds the 1-based month that is stored in the database. Each
     * click on the calendar button first resets all three fields to today, with a 0-based month,
     * for the dialog's start date.
     */
    private int year, month, trainingDay;

    private ArrayList trainingDuration;
    private ArrayAdapter trainingDurationAdapter;
    /**
     * The number of training days from the intent, defaulting to 0. It sets how many entries the
     * day spinner gets; with 0 the spinner is empty and no day is ever selected.
     */
    private long duration = 0;
    public Button btnSignatureDone, btnSignatureCancel, btnSignatureClear, btnSkipSignature;

    Dialog dialogSignature;

    private TrainingAttendaceAdapter trainingAttendanceAdapter;
    private BottomSheetDialog dialog = null;
    private RecyclerView recyclerView;
    private TrainingAttachmentAdapter attachmentAdapter;
    /**
     * Passed by reference to attachmentAdapter, so loadAttachment only has to clear and refill it,
     * then notify the adapter.
     */
    private List<TrainingAttachment> trainingAttachmentList = new ArrayList<>();

    /**
     * Saves the comment for the selected day on every text change. The spinner handler detaches it
     * while it loads a stored comment, so that loading does not write the value straight back.
     */
    private TextWatcher commentWatcher;

    String trainingIdMobile = "";
    String trainingTopic = "";
    String trainingTopicCode = "";
    String trainingCountryCode = "";
    /**
     * The day number as text, taken from the spinner label. It is part of every per-day query and
     * write, and it is null until the spinner first reports a selection.
     */
    String day;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getActivity().getIntent();
        // Each value comes from the host activity's intent, so the fragment expects to be opened
        // by an activity started with these extras.
        trainingIdMobile = intent.getStringExtra("training_id_mobile");
        trainingTopic = intent.getStringExtra("trainingTopic");
        duration = intent.getLongExtra("trainingDuration", 0);
        trainingTopicCode = intent.getStringExtra("trainingTopicCode");
        trainingCountryCode = intent.getStringExtra("trainingCountryCode");

        dataTrainingAttendace = new ArrayList();

        commentWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every keystroke, so each change is written to the database at once.
                updateOrInsertComment(s.toString());
            }
        };
    }

    @Override
    public boolean onBackPressed() {
        ((TrainingActivity) getActivity()).switchFragment(new TrainingListDetailFragment(), "Training Detail");
        return false;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.training_attendance_new, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads attendance and attachments each time the fragment becomes visible, using the
        // current search text and day.
        loadAttendance();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        recyclerView = view.findViewById(R.id.rv2);
        // The adapter gets the host activity and this fragment. It shares trainingAttachmentList
        // with loadAttachment.
        attachmentAdapter = new TrainingAttachmentAdapter(trainingAttachmentList);
        attachmentAdapter.homeActivity       = (TrainingActivity)getActivity();
        attachmentAdapter.trainingAttendanceFragment = TrainingAttendanceFragment.this;
        // The horizontal layout lays the attachment items out in one scrolling row.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(attachmentAdapter);
        ImageView btnDropDown = view.findViewById(R.id.btn_drop_down);
        btnDropDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows or hides the attachment row and swaps the arrow icon to match the new
                // state.
                if (recyclerView.getVisibility() == View.VISIBLE) {
                    recyclerView.setVisibility(View.GONE);
                    btnDropDown.setImageResource(R.drawable.ic_drop_down);
                } else {
                    recyclerView.setVisibility(View.VISIBLE);
                    btnDropDown.setImageResource(R.drawable.ic_drop_up);
                }
            }
        });

        lvTrainingListAttendanceDetail = (ListView) view.findViewById(R.id.lvTrainingListAttendanceDetail);
        spinTrainingDay = (Spinner) view.findViewById(R.id.spinTrainingDay);
        tvTrainingDate = (TextView) view.findViewById(R.id.tvTrainingDate);
        etComment = (EditText) view.findViewById(R.id.etComment);
        btnCalendar = (ImageButton) view.findViewById(R.id.btnCalendar);
        btnCalendar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Resets the fields to today each time the button is clicked. Calendar months are
                // 0-based here, so the dialog opens on today's date.
                Calendar kal = Calendar.getInstance();
                year = kal.get(Calendar.YEAR);
                month = kal.get(Calendar.MONTH);
                trainingDay = kal.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
                    // called when a date is picked in the dialog
                    public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
                        year = selectedYear;
                        // The picker gives a 0-based month, so one is added. For example, index 4
                        // becomes 5, and that value is both shown and stored.
                        month = selectedMonth + 1;
                        trainingDay = selectedDay;
                        // set selected date into textview
                        tvTrainingDate.setText(new StringBuilder().append(trainingDay).append("/").append(month).append("/").append(year));

                        // INSERT IT TO DB
                        KtvDbHelper ktvDbHelper = KtvDbHelper.getInstance();
                        try {
                            // Stored as year/month/day. The spinner handler later splits this
                            // string on "/" and reverses the three parts to get the displayed form
                            // back.
                            String date = year + "/" + month + "/" + trainingDay;
                            String user = sqlText(AppHelper.getCurrUser());
                            // Finds the per-day training event: an event in the day-event program
                            // that has the training id and the selected day as values. This is the
                            // same lookup used for the comment and the attachments.
                            String eventUid = sqlText(ktvDbHelper.getValue(
                                    "select ef.uid from eventflow ef\n" +
                                            "inner join TrackedEntityDataValueFlow id on id.event = ef.uId and id.dataElement = 'ucbzykdmqit'\n" +
                                            "inner join TrackedEntityDataValueFlow day on day.event = ef.uId and day.dataElement = 'aID5XKrA7tw'\n" +
                                            "where ef.program = 'HjZVeYfUL5A' and id.value = '" + sqlText(trainingIdMobile) + "' and day.value = '" + sqlText(day) + "'"
                            ));
                            String sql;
                            // If the day event exists, only its date value is inserted or updated.
                            // Otherwise a whole new day event is created that carries the date.
                            if (!TextUtils.isEmpty( eventUid )) {
                                // The count comes back as text, so "0" means the event has no date
                                // value yet and one must be inserted rather than updated.
                                if (ktvDbHelper.getValue( "select count(*) from trackedentitydatavalueflow where event = '" + eventUid + "' and dataElement = 'RhjRspOKIKc'" ).equals("0")) {
                                    sql = "insert into trackedentitydatavalueflow (event, dataElement, storedBy, value) values ('" + eventUid + "', 'RhjRspOKIKc', '" + user + "', '" + date + "')";
                                } else {
                                    sql = "update trackedentitydatavalueflow set value = '" + date + "' where event = '" + eventUid + "' and dataElement = 'RhjRspOKIKc'";
                                }
                            } else {
                                // Generates a new event uid. The event row, its StateFlow row and
                                // its values must all be written with it so that later lookups by
                                // training id and day find this event.
                                eventUid = CodeGenerator.generateCode();
                                sql = "insert into eventflow (uid,created,createdBy,modifiedBy,lastupdated,status,program,programstage,orgunit,eventdate,latitude,longitude,duedate) values('" +
                                        eventUid + "','" +
                                        DateTime.now() .toString("yyyy-MM-dd HH:mm:ss") + "','" +
                                        user + "','" +
                                        user + "','" +
                                        DateTime.now() .toString("yyyy-MM-dd HH:mm:ss") + "','COMPLETED','HjZVeYfUL5A','FkjH4JCun5t','','" +
                                        DateTime.now() .toString("yyyy-MM-dd HH:mm:ss") + "',0,0,'2050-12-31');";
                                // Marks the new event TO_UPDATE in StateFlow.
                                sql += "insert into stateflow (eventUid, action) values ('" +
                                        eventUid + "', 'TO_UPDATE');";
                                // Writes the training id and the day, which later lookups match
                                // on, together with the picked date, all in one multi-row insert.
                                sql += "insert into trackedentitydatavalueflow (event, dataElement, storedBy, value) values ('" +
                                        eventUid + "', 'ucbzykdmqit', '" + user + "', '" + sqlText(trainingIdMobile) + "'), ('" +
                                        eventUid + "', 'aID5XKrA7tw', '" + user + "', '" + sqlText(day) + "'), ('" +
                                        eventUid + "', 'RhjRspOKIKc', '" + user + "', '" + date + "')";
                            }
                            // The branches build either one statement or several statements
                            // separated by semicolons in one string. Both are passed to
                            // execMultiSql.
                            ktvDbHelper.execMultiSql(sql);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // Runs whether or not the write failed. The exception is only printed,
                            // so a failed save leaves the date text set but not stored.
                            ktvDbHelper.closeDb();
                        }
                    }
                };
                // Opens the dialog on the date just reset from Calendar, which uses a 0-based
                // month as DatePickerDialog expects.
                new DatePickerDialog(getActivity(),
                        datePickerListener,
                        year, month, trainingDay).show();
            }
        });
        trainingDuration = new ArrayList();
        // Both search views are looked up in the activity's layout, not in this fragment's view.
        TextView btnSearch = (TextView) getActivity().findViewById(R.id.btn_search);
        edit_search = (EditText) getActivity().findViewById(R.id.edit_search);

        btnSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                // Reruns the attendance query with the current search text, then hides the
                // keyboard through InputMethodManager.
                loadAttendance();

                InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });

        edit_search.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Index 2 of getCompoundDrawables is the right-hand drawable. A touch released
                    // within that drawable's width from the right edge clears the search text and
                    // consumes the event.
                    if (event.getRawX() >= (edit_search.getRight() - edit_search.getCompoundDrawables()[2].getBounds().width())) {
                        edit_search.setText("");
                        return true;
                    }
                }

                return false;
            }

        });


        // Created before onResume calls loadAttendance, which sets this thread's sql and runs it.
        loadThread = new LoadThread();

        KtvDbHelper ktvDbHelper = KtvDbHelper.getInstance();
        try {
            int day = 1;
            // Builds one label per day from the resource prefix and the day number. For example, a
            // duration of 3 gives three labels ending in 1, 2 and 3.
            while (day <= duration) {
                trainingDuration.add(getString(R.string.event_day_num) + day);
                day++;
            }

            trainingDurationAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, trainingDuration);
            trainingDurationAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinTrainingDay.setAdapter(trainingDurationAdapter);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ktvDbHelper.closeDb();
        }

        // Android reports the initial selection once the adapter is set. That first call sets day
        // and loads the first day's data.
        spinTrainingDay.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                Log.d("","");
                // The day number is the text after the first "-" in the label, trimmed. The
                // event_day_num prefix must therefore contain a dash: a label of the form "X - 3"
                // gives "3", and a label with no dash throws.
                day = (String) parentView.getItemAtPosition(position);
                day = day.split("-")[1].trim();
                // Reloads the list and attachments for the new day before the date and comment for
                // that day are read.
                loadAttendance();

                // Reads the stored date for this training and day, using the same event lookup as
                // the date picker and the comment writer.
                String date = KtvDbHelper.getInstance().getValue(
                        "select date.value from eventflow ef\n" +
                                "inner join TrackedEntityDataValueFlow id on id.event = ef.uId and id.dataElement = 'ucbzykdmqit'\n" +
                                "inner join TrackedEntityDataValueFlow day on day.event = ef.uId and day.dataElement = 'aID5XKrA7tw'\n" +
                                "inner join TrackedEntityDataValueFlow date on date.event = ef.uId and date.dataElement = 'RhjRspOKIKc'\n" +
                                "where ef.program = 'HjZVeYfUL5A' and id.value = '" + sqlText(trainingIdMobile) + "' and day.value = '" + sqlText(day) + "'"
                );

                if (!TextUtils.isEmpty( date )) {
                    // Reverses the stored year/month/day into the day/month/year form that
                    // onDateSet shows.
                    String d[] = date.split( "/" );
                    tvTrainingDate.setText(d[2] + "/" + d[1] + "/" + d[0]);
                } else {
                    tvTrainingDate.setText("");
                }

                // The left join on the comment value still returns the day event's row when that
                // event has no comment yet.
                String comment = KtvDbHelper.getInstance().getValue(
                        "select comment.value from eventflow ef\n" +
                                "inner join TrackedEntityDataValueFlow id on id.event = ef.uId and id.dataElement = 'ucbzykdmqit'\n" +
                                "inner join TrackedEntityDataValueFlow day on day.event = ef.uId and day.dataElement = 'aID5XKrA7tw'\n" +
                                "left join TrackedEntityDataValueFlow comment on comment.event = ef.uId and comment.dataElement = 'CSUx6TyD2LU'\n" +
                                "where ef.program = 'HjZVeYfUL5A' and id.value = '" + sqlText(trainingIdMobile) + "' and day.value = '" + sqlText(day) + "'"
                );

                // Detaching the watcher first keeps setText from firing updateOrInsertComment with
                // the value just loaded. The watcher is attached again afterwards so that user
                // edits are saved.
                etComment.removeTextChangedListener(commentWatcher);
                etComment.setText(comment);
                etComment.addTextChangedListener(commentWatcher);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });
    }

    /**
     * Builds the attendance query for the current training, day and search text, then runs it and
     * reloads the attachments.
     */
    private void loadAttendance() {
        // quotes are doubled so the search text stays inside the SQL literal
        String search = edit_search.getText().toString().replace("'", "''");
        // The query has two parts. t1 lists the participants registered to the training in one
        // program. t2 holds each participant's attendance event for the selected day, with its
        // status and signature. The left join keeps participants who have no attendance yet, with
        // null status and signature. An empty search gives like '%%', which matches any non-null
        // name, so a row whose participant and substitute names are both null never shows.
        loadThread.sql =
                "select t1.tUid trainingUid, t1.pUid participantUid, t1.pType participantType, t1.pName participantName, t1.sType subtitudeType, t1.sName subtitudeName, t2.status, t2.signature from ( \n" +
                        "\tselect ef.uid, deTrainingUid.value tUid, deParticipantUid.value pUid, deParticipantType.value pType, deParticipantName.value  pName, deSubtitudeType.value sType, deSubtitudeName.value sName from EventFlow ef \n" +
                        "\tleft join TrackedEntityDataValueFlow deTrainingUid on deTrainingUid.event = ef.uId and deTrainingUid.dataElement = 'ucbzykdmqit'\n" +
                        "\tleft join TrackedEntityDataValueFlow deParticipantUid on deParticipantUid.event = ef.uId and deParticipantUid.dataElement = 'HUL7JdYikOd'\n" +
                        "\tleft join TrackedEntityDataValueFlow deParticipantType on deParticipantType.event = ef.uId and deParticipantType.dataElement = 'QDROU7u4PjE'\n" +
                        "\tleft join TrackedEntityDataValueFlow deParticipantName on deParticipantName.event = ef.uId and deParticipantName.dataElement = 'EHVWvub8eka'\n" +
                        "\tleft join TrackedEntityDataValueFlow deSubtitudeType on deSubtitudeType.event = ef.uId and deSubtitudeType.dataElement = 'l3IAqUnMF08'\n" +
                        "\tleft join TrackedEntityDataValueFlow deSubtitudeName on deSubtitudeName.event = ef.uId and deSubtitudeName.dataElement = 'XJWWrY5YPCc'\n" +
                        "\twhere ef.program = 'QaKleli9RaQ' and deTrainingUid.value = '"+sqlText(trainingIdMobile)+"' \n" +
                        ") t1\n" +
                        "left join (\n" +
                        "\tselect ef.uid, deTrainingUid.value tUid, deParticipantUid.value pUid, deDay.value day, deStatus.value  status, deSignature.value signature from EventFlow ef \n" +
                        "\tleft join TrackedEntityDataValueFlow deTrainingUid on deTrainingUid.event = ef.uId and deTrainingUid.dataElement = 'ucbzykdmqit'\n" +
                        "\tleft join TrackedEntityDataValueFlow deParticipantUid on deParticipantUid.event = ef.uId and deParticipantUid.dataElement = 'HUL7JdYikOd'\n" +
                        "\tleft join TrackedEntityDataValueFlow deDay on deDay.event = ef.uId and deDay.dataElement = 'aID5XKrA7tw'\n" +
                        "\tleft join TrackedEntityDataValueFlow deStatus on deStatus.event = ef.uId and deStatus.dataElement = 'a58DZ1F2DrT'\n" +
                        "\tleft join TrackedEntityDataValueFlow deSignature on deSignature.event = ef.uId and deSignature.dataElement = 'K9FEUjsKwq1'\n" +
                        "\twhere ef.program = 'azgKR2hF037' and deTrainingUid.value = '"+sqlText(trainingIdMobile)+"' and day = "+day+"\n" +
                        ") t2 on t1.tUid = t2.tUid and t1.pUid = t2.pUid \n" +
                        "where t1.pName like '%"+search+"%' or t1.sName like '%"+search+"%'";

        // Calling run directly executes the query on the calling thread. dataTrainingAttendace is
        // therefore filled before loadAttachment runs.
        loadThread.run();
        // Attachments depend on the same training and day, so they are reloaded with each
        // attendance load.
        loadAttachment();
    }

    /**
     * Creates the handler lazily on first use. A Handler built with no arguments binds to the
     * looper of the thread that creates it.
     */
    private SearchHandler getSearchHandler() {
        if (searchHandler == null) {
            searchHandler = new SearchHandler();
        }
        return searchHandler;
    }

    private SearchHandler searchHandler;

    /**
     * Receives the message sent by LoadThread after a query. For message 0 it installs a new list
     * adapter over dataTrainingAttendace.
     */
    private class SearchHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                // A fresh adapter is set over the shared list on every load, so the ListView
                // redraws all rows from the new data.
                trainingAttendanceAdapter = new TrainingAttendaceAdapter(getActivity(), 0, dataTrainingAttendace);
                lvTrainingListAttendanceDetail.setAdapter(trainingAttendanceAdapter);
            }
        }
    }

    /**
     * Runs one attendance query. With emptyMessage 0 the rows replace dataTrainingAttendace; with
     * any other value they are kept in resultData. In both cases the handler gets emptyMessage as
     * the message code.
     */
    private class LoadThread extends Thread {
        public String farmerId = "";
        public String sql = "";
        public int emptyMessage = 0;
        public ArrayList resultData;

        @Override
        public void run() {
            KtvDbHelper ktvDbHelper = KtvDbHelper.getInstance();
            try {
                // Each row comes back as a HashMap keyed by the query's column aliases, such as
                // participantUid and status.
                ArrayList data = ktvDbHelper.execSql2(sql);
                if (emptyMessage == 0) {
                    // Clearing and refilling keeps the same list instance that the adapter holds,
                    // so a notify is enough when an adapter already exists.
                    dataTrainingAttendace.clear();
                    dataTrainingAttendace.addAll(data);
                    if (trainingAttendanceAdapter != null) {
                        trainingAttendanceAdapter.notifyDataSetChanged();
                    }
                } else {
                    resultData = data;
                }

                // Sent only when the query succeeds. After an exception the list keeps its
                // previous rows and no new adapter is set.
                getSearchHandler().sendEmptyMessage(emptyMessage);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closes the database helper whether or not the query threw.
                ktvDbHelper.closeDb();
            }
        }

    }

    /**
     * Builds each attendance row from the map at the same position in dataTrainingAttendace. The
     * checkbox click handler drives the signature capture and the attendance saves.
     */
    public class TrainingAttendaceAdapter extends ArrayAdapter<List> {
        public TrainingAttendaceAdapter(Context context, int textViewResourceId, List items) {
            super(context, textViewResourceId, items);
        }

        @Override
        public int getCount() {
            return super.getCount();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater vi = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // A new row view is inflated on every call.
            View v = vi.inflate(R.layout.training_attendance_item, null);

            TextView tvMemberID              = (TextView)v.findViewById(R.id.tvMemberID);
            ImageView signature_image        = (ImageView) v.findViewById(R.id.signature_image);
            TextView tvMemberType            = (TextView)v.findViewById(R.id.tvMemberType);
            TextView tvMemberName            = (TextView)v.findViewById(R.id.tvMemberName);
            TextView tvTrainingSubstituteType= (TextView)v.findViewById(R.id.tvTrainingSubstituteType);
            TextView tvTrainingSubstituteName= (TextView)v.findViewById(R.id.tvTrainingSubstituteName);
            CheckBox chkfirstSesion          = (CheckBox) v.findViewById(R.id.chkfirstSesion);

            // The row map is captured final, so the click handlers below can update its signature
            // and status in place after a save.
            final HashMap hm = (HashMap) dataTrainingAttendace.get(position);
            tvMemberID.setText((String) hm.get("participantUid"));
            tvMemberName.setText((String) hm.get("participantName"));
            tvMemberType.setText((String) hm.get("participantType"));
            tvTrainingSubstituteName.setText((String) hm.get("subtitudeName"));

            // The + "" turns a missing value into the text "null". The type is stored as the word
            // "Family", "Labour" or "Other" (detail screen and download); any other value leaves
            // the substitute type text as the layout sets it.
            String subtitudeType = hm.get("subtitudeType") + "";
            if(subtitudeType.equalsIgnoreCase("Family")){
                tvTrainingSubstituteType.setText(getString(R.string.family));
            }else if(subtitudeType.equalsIgnoreCase("Labour")){
                tvTrainingSubstituteType.setText(getString(R.string.labour));
            }
            if(subtitudeType.equalsIgnoreCase("Other")){
                tvTrainingSubstituteType.setText(getString(R.string.other));
            }

            // The click has already toggled the box. Checked means a signature is requested, and
            // unchecked means the signature is removed and the status becomes "2".
            chkfirstSesion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    lastPositionSelected = position;
                    if (chkfirstSesion.isChecked()) {
                        // The dialog takes 90% of the screen width and 50% of its height. For
                        // example, a screen 1080 by 2000 pixels gives a dialog of 972 by 1000.
                        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.90);
                        int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.50);
                        dialogSignature = new Dialog(TrainingAttendanceFragment.this.getContext());
                        dialogSignature.setContentView(R.layout.signature_pad);
                        dialogSignature.getWindow().setLayout(width, height);

                        btnSignatureCancel = (Button) dialogSignature.findViewById(R.id.btnSignatureCancel);
                        btnSignatureClear = (Button) dialogSignature.findViewById(R.id.btnSignatureClear);
                        btnSignatureDone = (Button) dialogSignature.findViewById(R.id.btnSignatureDone);
                        btnSkipSignature = (Button) dialogSignature.findViewById(R.id.btnSkipSignature);

                        // Skip unticks the row and closes the pad without writing anything, so the
                        // stored status is left as it was.
                        btnSkipSignature.setVisibility(View.VISIBLE);
                        btnSkipSignature.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                chkfirstSesion.setChecked(false);
                                dialogSignature.dismiss();
                            }
                        });

                        signaturePad = (SignaturePad) dialogSignature.findViewById(R.id.signature_pad);
                        // The pad height is the dialog width divided by 2.5. With a 972-pixel
                        // dialog this is 388 pixels after the int cast.
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (width / 2.5));
                        signaturePad.setLayoutParams(layoutParams);
                        signaturePad.setPadding(0, 20, 0, 0);


                        btnSignatureCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialogSignature.dismiss();
                            }
                        });

                        btnSignatureClear.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                signaturePad.clear();
                            }
                        });


                        // Done writes the signature file and its name, then the status. A pad with
                        // nothing drawn only shows a warning and writes nothing.
                        btnSignatureDone.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(!signaturePad.isEmpty()){
                                    chkfirstSesion.setChecked(true);
                                    // Writes the JPEG and stores its file name on this
                                    // participant's attendance event for the current day. That
                                    // event is created if it does not exist yet.
                                    String fileName = saveSignature(
                                            trainingIdMobile,
                                            tvMemberID.getText().toString(),
                                            day,
                                            tvMemberType.getText().toString()
                                    );
                                    // No signature written: the pad stays open and nothing is
                                    // marked, so Done can be pressed again.
                                    if (fileName.isEmpty()) return;
                                    // Updates the in-memory row so that the list shows the new
                                    // signature and ticked state without a reload. The call below
                                    // then stores status "1" on the same event.
                                    hm.put("signature", fileName);
                                    hm.put("status", "1");
                                    saveDataAttendance(trainingIdMobile,tvMemberID.getText().toString(),day, "1");
                                    dialogSignature.dismiss();
                                }else{
                                    DialogFactory.createGenericWarningDialog(
                                            TrainingAttendanceFragment.this.getContext(),
                                            getString(R.string.signature_empty),
                                            null
                                    ).show();
                                }
                            }
                        });
                        dialogSignature.show();
                    } else {
                        //deleteSignature
                        deleteSignature(trainingIdMobile,tvMemberID.getText().toString(),day);
                        hm.put("signature", "");
                        hm.put("status", "2");
                        saveDataAttendance(trainingIdMobile,tvMemberID.getText().toString(),day, "2");
                    }
                }
            });

            // Signature files live in the app directory on API 30 and above, and in the download
            // directory below that. saveSignature uses the same rule.
            String path = null;
            String pathName = (String) hm.get("signature");
            if (android.os.Build.VERSION.SDK_INT >= 30) {
                path = FileUtils.getAppDir();
            } else {
                path = FileUtils.getDirDownload();
            }
            if (!TextUtils.isEmpty(pathName)) {


                // Uses the local copy if it exists. Otherwise the file is fetched from S3 into the
                // same path and shown once the transfer completes.
                File mediaFile = new File(path + "/" + pathName);
                if (mediaFile.exists() && mediaFile.isFile()) {
                    signature_image.setImageURI(Uri.fromFile(mediaFile));
                } else {
                    // Splits the stored name into the directories before the last "/" and the
                    // final file name. For example, "a/b/c.jpg" gives dirs "a/b" and name "c.jpg",
                    // and a bare "c.jpg" gives empty dirs.
                    String pathNames[] = pathName.split("/");
                    String fileName = pathNames[pathNames.length - 1];
                    StringBuilder pathBuild = new StringBuilder();
                    for (int j = 0; j < pathNames.length - 1; j++) {
                        pathBuild.append(pathNames[j]);
                        if (j < pathNames.length - 2) {
                            pathBuild.append("/");
                        }
                    }
                    String dirs = pathBuild.toString();
                    (new File(path + "/" + dirs)).mkdirs();
                    File downloadFile = new File(path + "/" + pathName);
                    // Passes the directory part, the file name and the local target to S3Util. The
                    // listener then reports progress and completion for this transfer.
                    S3Util.getInstance().download(dirs, fileName, downloadFile)
                            .setTransferListener(new TransferListener() {
                                @Override
                                public void onError(int i, Exception e) {
                                    e.printStackTrace();
                                }

                                @Override
                                public void onProgressChanged(int i, long bytesCurrent, long bytesTotal) {
                                    // Logs progress as a percentage. When bytesTotal is 0 the
                                    // float division gives NaN or infinity instead of a real
                                    // ratio.
                                    float cur = (float) bytesCurrent;
                                    float total = (float) bytesTotal;
                                    Log.e("DOWNLOADNEWS", "ID:" + i + "|bytesCurrent: " + bytesCurrent + "|bytesTotal: " + bytesTotal + "|" + (int) ((cur / total) * 100) + "%");
                                }

                                @Override
                                public void onStateChanged(final int i, TransferState transferState) {
                                    // Loads the image only on COMPLETED. Errors are printed and
                                    // leave the image empty.
                                    if (TransferState.COMPLETED == transferState) {
                                        signature_image.setImageURI(Uri.fromFile(mediaFile));
                                        Log.e("DOWNLOADNEWS", "TransferState.COMPLETED " + i);
                                    }
                                }
                            });
                }
            }

            // Only the text "1" ticks the box. "2", an empty value or a missing value, which reads
            // as "null" here, all leave it unticked.
            if("1".equals(""+hm.get("status"))){
                chkfirstSesion.setChecked(true);
            }else {
                chkfirstSesion.setChecked(false);
            }
            return v;
        }
    }

    /**
     * Finds the participant's attendance event for this training and day and blanks its signature
     * value. It then marks the event and the training id's StateFlow row TO_UPDATE. If there is no
     * such event, nothing is written.
     */
    final void deleteSignature(String trainingIdMobile, String beneficiaryUid, String day){
        try {
            KtvDbHelper ktvDbHelper = KtvDbHelper.getInstance();
            //check if event exist
            ArrayList listData = ktvDbHelper.execSql2(
                    "select * from EventFlow ef \n" +
                            "left join TrackedEntityDataValueFlow deTrainingUid on deTrainingUid.event = ef.uId and deTrainingUid.dataElement = 'ucbzykdmqit'\n" +
                            "left join TrackedEntityDataValueFlow deParticipantUid on deParticipantUid.event = ef.uId and deParticipantUid.dataElement = 'HUL7JdYikOd'\n" +
                            "left join TrackedEntityDataValueFlow deDay on deDay.event = ef.uId and deDay.dataElement = 'aID5XKrA7tw'\n" +
                            "left join TrackedEntityDataValueFlow deStatus on deStatus.event = ef.uId and deStatus.dataElement = 'a58DZ1F2DrT'\n" +
                            "left join TrackedEntityDataValueFlow deSignature on deSignature.event = ef.uId and deSignature.dataElement = 'K9FEUjsKwq1'\n" +
                            "where ef.program = 'azgKR2hF037' and deTrainingUid.value = '" + sqlText(trainingIdMobile) + "' and deParticipantUid.value = '"+ sqlText(beneficiaryUid) +"' and deDay.value = "+day+"\n");
            // The day is compared unquoted, so it must be the plain number text that the spinner
            // handler produces.
            if (listData.size()>0) {
                // The event uid is read from the first matching row's uId column.
                String eventUid = ((HashMap) listData.get(0)).get("uId")+"";
                // This reads the event's own training id value. The second StateFlow update below
                // therefore targets the row whose eventUid equals that training id.
                String trackedEntityUid = KtvDbHelper.getInstance().getValue(
                        "select value from TrackedEntityDataValueFlow tedvf  \n" +
                                "left join DataElementFlow def  on def.uid = tedvf.dataElement \n" +
                                "where tedvf.event = '" + sqlText(eventUid) + "' and tedvf.dataElement  = 'ucbzykdmqit'"
                );
                StringBuffer sbSql = new StringBuffer();
                // The signature file name is cleared to an empty string, and the image file itself
                // is left in place.
                sbSql.append("update TrackedEntityDataValueFlow set value = ''" +
                        " where event = '" + sqlText(eventUid) + "'" +
                        " and dataElement = 'K9FEUjsKwq1';");
                sbSql.append("update StateFlow set action = 'TO_UPDATE' where eventUid = '" + sqlText(eventUid) +"';");
                sbSql.append("update StateFlow set action = 'TO_UPDATE' where eventUid = '" + sqlText(trackedEntityUid) +"';");
                KtvDbHelper.getInstance().execMultiSql(sbSql.toString());
                // Records a TO_UPDATE state detail for the event only, with the participant in the
                // message.
                KtvDbHelper .getInstance().insertStateDetail(eventUid, "TO_UPDATE", "Active Survey (Mobile)", "Delete signature "+beneficiaryUid);
            }
        }
        catch (Exception e){
            // Any database error is only printed, so the checkbox and row map still show the
            // unticked state.
            System.out.println(e);
        }
    }

    /**
     * Stores the status text ("1" present, "2" absent, as the adapter passes it) on the
     * participant's attendance event for the day. It updates an existing event or creates one with
     * an empty signature. The list is notified afterwards in either case.
     */
    final void saveDataAttendance( String trainingIdMobile, String beneficiaryUid, String day , String status){
        try {
            KtvDbHelper ktvDbHelper = KtvDbHelper.getInstance();
            //check if event exist
            ArrayList listData = ktvDbHelper.execSql2(
                    "select * from EventFlow ef \n" +
                            "left join TrackedEntityDataValueFlow deTrainingUid on deTrainingUid.event = ef.uId and deTrainingUid.dataElement = 'ucbzykdmqit'\n" +
                            "left join TrackedEntityDataValueFlow deParticipantUid on deParticipantUid.event = ef.uId and deParticipantUid.dataElement = 'HUL7JdYikOd'\n" +
                            "left join TrackedEntityDataValueFlow deDay on deDay.event = ef.uId and deDay.dataElement = 'aID5XKrA7tw'\n" +
                            "left join TrackedEntityDataValueFlow deStatus on deStatus.event = ef.uId and deStatus.dataElement = 'a58DZ1F2DrT'\n" +
                            "left join TrackedEntityDataValueFlow deSignature on deSignature.event = ef.uId and deSignature.dataElement = 'K9FEUjsKwq1'\n" +
                            "where ef.program = 'azgKR2hF037' and deTrainingUid.value = '" + sqlText(trainingIdMobile) + "' and deParticipantUid.value = '"+ sqlText(beneficiaryUid) +"' and deDay.value = "+day+"\n");
            // The update branch marks both the event and the training id's StateFlow row
            // TO_UPDATE, and records a state detail for each.
            if (listData.size()>0) {
                String eventUid = ((HashMap) listData.get(0)).get("uId")+"";
                String trackedEntityUid = KtvDbHelper.getInstance().getValue(
                        "select value from TrackedEntityDataValueFlow tedvf  \n" +
                                "left join DataElementFlow def  on def.uid = tedvf.dataElement \n" +
                                "where tedvf.event = '" + sqlText(eventUid) + "' and tedvf.dataElement  = 'ucbzykdmqit'"
                );
                StringBuffer sbSql = new StringBuffer();
                sbSql.append("update TrackedEntityDataValueFlow set value = '" + sqlText(status) + "'" +
                        " where event = '" + sqlText(eventUid) + "'" +
                        " and dataElement = 'a58DZ1F2DrT';");
                sbSql.append("update StateFlow set action = 'TO_UPDATE' where eventUid = '" + sqlText(eventUid) +"';");
                sbSql.append("update StateFlow set action = 'TO_UPDATE' where eventUid = '" + sqlText(trackedEntityUid) +"';");
                KtvDbHelper.getInstance().execMultiSql(sbSql.toString());
                KtvDbHelper .getInstance().insertStateDetail(eventUid, "TO_UPDATE", "Active Survey (Mobile)", "Save Attendance "+beneficiaryUid);
                KtvDbHelper .getInstance().insertStateDetail(trackedEntityUid, "TO_UPDATE", "Active Survey (Mobile)", "Save Attendance "+beneficiaryUid);
            }else {
                // Creates the attendance event with the training id, participant, day, an empty
                // signature and the status. Later lookups by those three values will find it.
                String eventUid = CodeGenerator.generateCode();
                String created = DateTime.now().toString("yyyy-MM-dd HH:mm:ss");
                String lastUpdated = DateTime.now().toString("yyyy-MM-dd HH:mm:ss");
                String eventDate = DateTime.now().toString("yyyy-MM-dd HH:mm:ss");
                String createdBy = sqlText(AppHelper.getCurrUser());
                String modifiedBy = sqlText(AppHelper.getCurrUser());
                StringBuffer sbSql = new StringBuffer();
                String sql = sbSql.append("insert into EventFlow (uId, created, lastUpdated, status, latitude, longitude, program, programStage, orgUnit, eventDate, createdBy, modifiedBy) values ('" +
                        eventUid + "', '" +
                        created + "', '" +
                        lastUpdated + "'," +
                        " 'COMPLETED', '0', '0', 'azgKR2hF037', 'pKWTefBpNH7', '', '" +
                        eventDate + "', '" +
                        createdBy + "', '" +
                        modifiedBy + "');").toString();
                // Each append returns the whole buffer so far, so the final sql holds all three
                // statements.
                sql = sbSql.append("insert into StateFlow (eventUid, action) values ('" + eventUid + "', 'TO_UPDATE');").toString();
                sql = sbSql.append("insert into TrackedEntityDataValueFlow (event, dataElement, storedBy, value) values ").toString();
                sql = sbSql.append("('" + eventUid + "', 'ucbzykdmqit', '" + createdBy + "', '" + sqlText(trainingIdMobile) + "'),").toString();
                sql = sbSql.append("('" + eventUid + "', 'HUL7JdYikOd', '" + createdBy + "', '" + sqlText(beneficiaryUid) + "'),").toString();
                sql = sbSql.append("('" + eventUid + "', 'aID5XKrA7tw', '" + createdBy + "', '" + sqlText(day) + "'),").toString();
                sql = sbSql.append("('" + eventUid + "', 'K9FEUjsKwq1', '" + createdBy + "', ''),").toString();
                sql = sbSql.append("('" + eventUid + "', 'a58DZ1F2DrT', '" + createdBy + "', '" + sqlText(status) + "');").toString();
                KtvDbHelper.getInstance().execMultiSql(sql);
                KtvDbHelper .getInstance().insertStateDetail(eventUid, "TO_UPDATE", "Active Survey (Mobile)", "Save Attendance "+beneficiaryUid);
            }
        }
        catch (Exception e){
            System.out.println(e);
        }
        // Runs even after a database error, so the list redraws from the row maps that the caller
        // already changed.
        if(trainingAttendanceAdapter!=null)trainingAttendanceAdapter.notifyDataSetChanged();
    }

    /**
     * Writes the pad as a JPEG and stores its file name on the attendance event. It returns ""
     * only if no file was written (storage permission not granted yet, or the write failed);
     * database errors are printed and the name is still returned.
     */
    final String saveSignature( String trainingId, String beneficiaryUid, String day, String memberType){
        // The first try block writes the image, and the second records the file name. A file that
        // is written but fails to be recorded still returns its name.
        try {
            //create image from signature
            Bitmap signatureBitmap = signaturePad.getSignatureBitmap();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            String currentDateandTime = sdf.format(new Date());
            // The permission check uses READ_EXTERNAL_STORAGE with request code 2018. When it is
            // not yet granted, the user must press Done again after granting it.
            if (ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.READ_EXTERNAL_STORAGE) !=
                    PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions((Activity) getContext(),
                        new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE},
                        2018);
                // No file name yet: nothing is written until the permission is granted.
                return "";
            } else {
                String path = null;
                if (android.os.Build.VERSION.SDK_INT >= 30) {
                    path = FileUtils.getAppDir();
                } else {
                    path = FileUtils.getDirDownload();
                }
                // The name encodes the day, the member type, the participant, the training and a
                // 14-digit yyyyMMddHHmmss stamp.
                signatureFile = new File(path, "day_" + day + "_attendance_" + memberType + "_" + beneficiaryUid + "_" + trainingId + "_" + currentDateandTime + ".jpg");
            }

            // JPEG has no alpha channel, so the signature is drawn onto an opaque white bitmap
            // first. Its transparent background would otherwise not come out white.
            Bitmap bitmap = Bitmap.createBitmap(signatureBitmap.getWidth(), signatureBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE);
            canvas.drawBitmap(signatureBitmap, 0, 0, null);


            OutputStream stream = new FileOutputStream(signatureFile);
            // JPEG quality 30 keeps the files small. The stream is closed here, and only when the
            // compress call returns normally.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 30, stream);
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

        // Stores the file name on the same attendance event that saveDataAttendance and
        // deleteSignature look up by training, participant and day.
        try {
            KtvDbHelper ktvDbHelper = KtvDbHelper.getInstance();
            //check if event exist
            ArrayList listData = ktvDbHelper.execSql2(
                    "select * from EventFlow ef \n" +
                            "left join TrackedEntityDataValueFlow deTrainingUid on deTrainingUid.event = ef.uId and deTrainingUid.dataElement = 'ucbzykdmqit'\n" +
                            "left join TrackedEntityDataValueFlow deParticipantUid on deParticipantUid.event = ef.uId and deParticipantUid.dataElement = 'HUL7JdYikOd'\n" +
                            "left join TrackedEntityDataValueFlow deDay on deDay.event = ef.uId and deDay.dataElement = 'aID5XKrA7tw'\n" +
                            "left join TrackedEntityDataValueFlow deStatus on deStatus.event = ef.uId and deStatus.dataElement = 'a58DZ1F2DrT'\n" +
                            "left join TrackedEntityDataValueFlow deSignature on deSignature.event = ef.uId and deSignature.dataElement = 'K9FEUjsKwq1'\n" +
                            "where ef.program = 'azgKR2hF037' and deTrainingUid.value = '" + sqlText(trainingId) + "' and deParticipantUid.value = '" + sqlText(beneficiaryUid) + "' and deDay.value = " + day + "\n");
            // An existing event gets only its signature value replaced. Its status is left for the
            // saveDataAttendance call that follows in the Done handler.
            if (listData.size() > 0) {
                HashMap hmData = (HashMap) listData.get(0);
                String eventUid = hmData.get("uId") + "";
                String trackedEntityUid = KtvDbHelper.getInstance().getValue(
                        "select value from TrackedEntityDataValueFlow tedvf  \n" +
                                "left join DataElementFlow def  on def.uid = tedvf.dataElement \n" +
                                "where tedvf.event = '" + sqlText(eventUid) + "' and tedvf.dataElement  = 'ucbzykdmqit'"
                );
                StringBuffer sbSql = new StringBuffer();
                sbSql.append("update TrackedEntityDataValueFlow set value = '" + sqlText(signatureFile.getName()) + "'" +
                        " where event = '" + sqlText(eventUid) + "'" +
                        " and dataElement = 'K9FEUjsKwq1';");
                sbSql.append("update StateFlow set action = 'TO_UPDATE' where eventUid = '" + sqlText(eventUid) + "';");
                sbSql.append("update StateFlow set action = 'TO_UPDATE' where eventUid = '" + sqlText(trackedEntityUid) + "';");
                KtvDbHelper.getInstance().execMultiSql(sbSql.toString());
                KtvDbHelper.getInstance().insertStateDetail(eventUid, "TO_UPDATE", "Active Survey (Mobile)", "Save signature " + beneficiaryUid);
                KtvDbHelper.getInstance().insertStateDetail(trackedEntityUid, "TO_UPDATE", "Active Survey (Mobile)", "Save signature " + beneficiaryUid);
            } else {
                String eventUid = CodeGenerator.generateCode();
                String created = DateTime.now().toString("yyyy-MM-dd HH:mm:ss");
                String lastUpdated = DateTime.now().toString("yyyy-MM-dd HH:mm:ss");
                String eventDate = DateTime.now().toString("yyyy-MM-dd HH:mm:ss");
                String createdBy = sqlText(AppHelper.getCurrUser());
                String modifiedBy = sqlText(AppHelper.getCurrUser());
                StringBuffer sbSql = new StringBuffer();
                // A new event is written with an empty status. The Done handler then calls
                // saveDataAttendance, which finds this event and sets its status to "1".
                sbSql.append("insert into EventFlow (uId, created, lastUpdated, status, " +
                                "latitude, longitude, program, programStage, orgUnit," +
                                " eventDate, createdBy, modifiedBy) values ('" +
                                eventUid + "', '" +
                                created + "', '" +
                                lastUpdated + "'," +
                                " 'COMPLETED', '0', '0', 'azgKR2hF037', 'pKWTefBpNH7', '', '" +
                                eventDate + "', '" +
                                createdBy + "', '" +
                                modifiedBy + "');")
                        .append("insert into StateFlow (eventUid, action) values ('" + eventUid + "', 'TO_UPDATE');")
                        .append("insert into TrackedEntityDataValueFlow (event, dataElement, storedBy, value) values ")
                        .append("('" + eventUid + "', 'ucbzykdmqit', '" + createdBy + "', '" + sqlText(trainingId) + "'),")
                        .append("('" + eventUid + "', 'HUL7JdYikOd', '" + createdBy + "', '" + sqlText(beneficiaryUid) + "'),")
                        .append("('" + eventUid + "', 'aID5XKrA7tw', '" + createdBy + "', '" + sqlText(day) + "'),")
                        .append("('" + eventUid + "', 'a58DZ1F2DrT', '" + createdBy + "', ''),")
                        .append("('" + eventUid + "', 'K9FEUjsKwq1', '" + createdBy + "', '" + sqlText(signatureFile.getName()) + "');");

                KtvDbHelper.getInstance().execMultiSql(sbSql.toString());
                KtvDbHelper.getInstance().insertStateDetail(eventUid, "TO_UPDATE", "Active Survey (Mobile)", "Save signature " + beneficiaryUid);
            }
        } catch (Exception e) {
            System.out.println(e);
        }
        // Only the file name is stored and returned, not its directory. getView rebuilds the path
        // from the same app or download directory.
        return signatureFile.getName();
    }

    /**
     * Doubles single quotes so that the value stays inside a SQL string literal; for example, it's
     * becomes it''s. A null value stays null, and it is written into the SQL as the text null.
     */
    private static String sqlText(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Returns the day number parsed from the spinner label, or null before the first selection.
     */
    public String getDay(){
        return day;
    }

    public String getTrainingTopic(){
        return trainingTopic;
    }

    public String getTraining_id_mobile(){
        return trainingIdMobile;
    }

    /**
     * True only for country code "14" with topic code "050" or "50". The padded and unpadded forms
     * of the topic code are both accepted.
     */
    public boolean isVideoMaterialDistribution() {
        if ("14".equals(trainingCountryCode) && ("050".equals(trainingTopicCode) || "50".equals(trainingTopicCode))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reads the comma-separated attachment names stored on the training's day event for the
     * current day. Non-empty entries that are not the text "null" and do not start with http
     * become the attachment list.
     */
    public void loadAttachment() {
        String[] fileNameUrls = new String[0];
        KtvDbHelper ktvDbHelper = KtvDbHelper.getInstance();
        try {


            // Uses the same training id and day lookup as the date and comment code, with an inner
            // join on the photo value. A day event without that value returns no row.
            String attachments = ktvDbHelper.getValue(
                    "select photo.value file_name from eventflow ef\n" +
                            "inner join TrackedEntityDataValueFlow id on id.event = ef.uId and id.dataElement = 'ucbzykdmqit'\n" +
                            "inner join TrackedEntityDataValueFlow day on day.event = ef.uId and day.dataElement = 'aID5XKrA7tw'\n" +
                            "inner join TrackedEntityDataValueFlow photo on photo.event = ef.uId and photo.dataElement = 'gIYfu5VtHkA'\n" +
                            "where ef.program = 'HjZVeYfUL5A' and id.value = '" + sqlText(trainingIdMobile) + "' and day.value = '" + sqlText(day) + "'"
            );


            // An empty value or the text "null" leaves fileNameUrls empty, so the list is only
            // cleared.
            if (!TextUtils.isEmpty(attachments) && !attachments.equalsIgnoreCase("null")) {

                // For example, "a.jpg,,b.jpg" splits into "a.jpg", "" and "b.jpg". The empty entry
                // is dropped by the filter below.
                fileNameUrls = attachments.split(",");
            }

            // Clearing before the loop keeps repeated loads from stacking duplicates in the shared
            // list.
            trainingAttachmentList.clear();

            for (int m = 0; m < fileNameUrls.length; m++) {
                // Skips empty entries, entries reading "null" and entries that begin with http.
                if (!TextUtils.isEmpty(fileNameUrls[m]) && !fileNameUrls[m].equalsIgnoreCase("null") && !fileNameUrls[m].startsWith("http")) {
                    TrainingAttachment trainingAttachment = new TrainingAttachment();
                    trainingAttachment.setFileNameUrl(fileNameUrls[m]);
                    trainingAttachmentList.add(trainingAttachment);
                }
            }

            // The adapter holds trainingAttachmentList itself, so this notify shows the refilled
            // entries.
            attachmentAdapter.notifyDataSetChanged();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ktvDbHelper.closeDb();
        }
    }

    /**
     * Carries the uid of the training's video survey event found by isEventExist. It is empty when
     * none was looked up.
     */
    public static class VideoSurveyStatus {
        public VideoSurveyStatus(boolean isVideoSurvey, String eventUid) {
            this.eventUid = eventUid;
        }
        String eventUid;
    }

    /**
     * Resolves a farmer's survey event, then looks for a video survey event linked to that farmer
     * and this training. When activityStartEvent is true it opens that video survey event if one
     * exists, or starts a new one otherwise.
     */
    private VideoSurveyStatus isEventExist(String trainingTopic, String farmerRefId, String farmerName, String farmerLocation, boolean activityStartEvent) {
        String eventUid = null;
        String farmerUid = farmerRefId;
        VideoSurveyStatus videoSurveyStatus = new VideoSurveyStatus(false, "");

        // A "W-" prefix is removed, so "W-123" becomes "123". A null or empty reference becomes
        // "".
        if (!TextUtils.isEmpty(farmerRefId)) {
            if (farmerRefId.startsWith("W-")) {
                farmerUid = farmerRefId.replace("W-", "");
            }
        } else {
            farmerUid = "";
        }

        // Matches the farmer either on one value directly or on another value with every "F"
        // removed. For example, a stored "F123" matches "123". LIMIT 1 keeps only the first match.
        String query = "SELECT e.uId, t1.value farmerUid, t2.value farmerId\n" +
                "FROM EventFlow e \n" +
                "LEFT JOIN TrackedEntityDataValueFlow t1 ON e.uId = t1.event AND t1.dataElement = 'UaGtgyPm2MH'\n" +
                "LEFT JOIN TrackedEntityDataValueFlow t2 ON e.uId = t2.event AND t2.dataElement = 'WSgxCBozxdW'\n" +
                "WHERE e.program = 'QxauNvjcpBw'\n" +
                "AND (t1.value = '" + sqlText(farmerUid) + "' OR replace(t2.value, 'F', '') = '" + sqlText(farmerUid) + "')\n" +
                "LIMIT 1";
        Log.e("VIDEO", query);
        KtvDbHelper ktvDbHelper = KtvDbHelper.getInstance();

        try {

            // When a farmer event is found, its uid and its own farmer uid replace the inputs. The
            // farmer uid from that event is used in the next query and the intents.
            ArrayList listVideoSurvey = ktvDbHelper.execSql2(query);
            if (listVideoSurvey.size() > 0) {
                HashMap hmVideoSurvey = (HashMap) listVideoSurvey.get(0);
                eventUid = (String) hmVideoSurvey.get("uId");
                farmerUid = (String) hmVideoSurvey.get("farmerUid");
            }

            // IFNULL returns a null uid as "", and the isEmpty check below treats "" the same way
            // as no row.
            query = "SELECT IFNULL(e.uId, '') uId\n" +
                    "FROM EventFlow e \n" +
                    "LEFT JOIN TrackedEntityDataValueFlow t1 ON e.uId = t1.event AND t1.dataElement = 'UaGtgyPm2MH'\n" +
                    "LEFT JOIN TrackedEntityDataValueFlow t2 ON e.uId = t2.event AND t2.dataElement = 'vDa5WBDN6AR'\n" +
                    "WHERE e.program = 'XTHsIllMNf1' AND t1.value = '" + sqlText(farmerUid) + "' AND t2.value = '" + sqlText(this.trainingIdMobile) + "'\n" +
                    "LIMIT 1";
            String trainingVideoSurveyEventUid = ktvDbHelper.getValue(query);

            videoSurveyStatus.eventUid = trainingVideoSurveyEventUid;

            // Opens the existing video survey event if there is one. Otherwise a new video event
            // is started for the farmer and this training.
            if (activityStartEvent) {
                if (!TextUtils.isEmpty(trainingVideoSurveyEventUid)) {
                    startActivity(FormSectionActivity.getOpenEventIntent(getActivity(), eventUid, trainingVideoSurveyEventUid));
                } else {
                    startActivity(FormSectionActivity.getNewVideoEventIntent(getActivity(), eventUid, "XTHsIllMNf1",
                            farmerUid, farmerName, farmerLocation, trainingIdMobile, trainingTopic));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return videoSurveyStatus;
    }

    /**
     * Looks up and opens the farmer's video survey for this training.
     */
    private void navigateToEvent(View view, String trainingTopic, String farmerRefId, String farmerName, String farmerLocation) {
        isEventExist(trainingTopic, farmerRefId, farmerName, farmerLocation, true);
    }

    /**
     * Saves the comment on the training's day event for the selected day. It inserts or updates
     * the comment value, or creates the day event with it when none exists.
     */
    private void updateOrInsertComment(String comment) {
        // quotes are doubled so the comment stays inside the SQL literal
        comment = comment.replace("'", "''");
        KtvDbHelper ktvDbHelper = KtvDbHelper.getInstance();
        try {

            // The day event is looked up by training id and day, as in the date picker handler.
            String user = sqlText(AppHelper.getCurrUser());
            String eventUid = sqlText(ktvDbHelper.getValue(
                    "select ef.uid from eventflow ef\n" +
                            "inner join TrackedEntityDataValueFlow id on id.event = ef.uId and id.dataElement = 'ucbzykdmqit'\n" +
                            "inner join TrackedEntityDataValueFlow day on day.event = ef.uId and day.dataElement = 'aID5XKrA7tw'\n" +
                            "where ef.program = 'HjZVeYfUL5A' and id.value = '" + sqlText(trainingIdMobile) + "' and day.value = '" + sqlText(day) + "'"
            ));
            String sql;
            if (!TextUtils.isEmpty( eventUid )) {
                // "0" means no comment value exists yet, so one is inserted. Otherwise the
                // existing value is overwritten.
                if (ktvDbHelper.getValue( "select count(*) from trackedentitydatavalueflow where event = '" + eventUid + "' and dataElement = 'CSUx6TyD2LU'" ).equals("0")) {
                    sql = "insert into trackedentitydatavalueflow (event, dataElement, storedBy, value) values ('" + eventUid + "', 'CSUx6TyD2LU', '" + user + "', '" + comment + "')";
                } else {
                    sql = "update trackedentitydatavalueflow set value = '" + comment + "' where event = '" + eventUid + "' and dataElement = 'CSUx6TyD2LU'";
                }
            } else {
                // Creates the day event with the training id and day, so later date writes,
                // comment writes and attachment reads find this same event.
                eventUid = CodeGenerator.generateCode();
                sql = "insert into eventflow (uid,created,createdBy,modifiedBy,lastupdated,status,program,programstage,orgunit,eventdate,latitude,longitude,duedate) values('" +
                        eventUid + "','" +
                        DateTime.now() .toString("yyyy-MM-dd HH:mm:ss") + "','" +
                        user + "','" +
                        user + "','" +
                        DateTime.now() .toString("yyyy-MM-dd HH:mm:ss") + "','COMPLETED','HjZVeYfUL5A','FkjH4JCun5t','','" +
                        DateTime.now() .toString("yyyy-MM-dd HH:mm:ss") + "',0,0,'2050-12-31');";
                sql += "insert into stateflow (eventUid, action) values ('" +
                        eventUid + "', 'TO_UPDATE');";
                sql += "insert into trackedentitydatavalueflow (event, dataElement, storedBy, value) values ('" +
                        eventUid + "', 'ucbzykdmqit', '" + user + "', '" + sqlText(trainingIdMobile) + "'), ('" +
                        eventUid + "', 'aID5XKrA7tw', '" + user + "', '" + sqlText(day) + "'), ('" +
                        eventUid + "', 'CSUx6TyD2LU', '" + user + "', '" + comment + "')";
            }
            ktvDbHelper.execMultiSql(sql);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ktvDbHelper.closeDb();
        }
    }
}
