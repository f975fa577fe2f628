/*
 * Shows training records from a local SQLite store as a list, and a pull from the top asks a
 * remote service which unsynced records it has already received. Each resume with an attached
 * activity, and each setFilter call, starts a LoadThread. The thread runs one large query, turns
 * each row's "name#value~name#value" data string into a map, filters by year, SME name and
 * location, sorts by start date, and posts the finished list to SearchHandler as message 0. The
 * handler installs a new TrainingListAdapter, which builds each row from dataTraining. Tapping a
 * row opens a detail fragment for COMPLETED events and reopens the form for any other status.
 */
package com.quatalia.farmxtension.ui.training;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quatalia.farmxtension.BoilerplateApplication;
import com.quatalia.farmxtension.R;
import com.quatalia.farmxtension.data.local.KtvDbHelper;
import com.quatalia.farmxtension.ui.questioner.FormSectionActivity;
import com.quatalia.farmxtension.util.DialogFactory;
import com.quatalia.farmxtension.util.LocaleHelper;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import okhttp3.Credentials;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;
import org.apache.commons.lang3.StringUtils;
import org.hisp.dhis.client.sdk.ui.fragments.BaseFragment;

/**
 * Registered as the swipe listener for both directions, but only a pull from the top sends a
 * network request.
 */
public class TrainingListFragment extends BaseFragment implements SwipyRefreshLayout.OnRefreshListener {

    /**
     * Raw list of HashMap rows with string keys such as training_id, topic, location and status.
     * getView reads it by position, and item clicks pass all of it as an intent extra.
     */
    private ArrayList dataTraining;
    private TrainingListAdapter trainingListAdapter;
    private SearchHandler searchHandler;
    private ListView lvTrainingList;
    private TextView btn_create_new;
    /**
     * The three keywords hold the last filter chosen, so every reload from onResume repeats it. An
     * empty keyword means that criterion is not filtered.
     */
    private String locationKeyword = "";
    private String smeKeyword = "";
    private String yearKeyword = "";
    /**
     * Assigned in onViewCreated, so onRefresh depends on the view already being created.
     */
    SwipyRefreshLayout swipeRefreshLayout;

    /**
     * Gives the fragment an empty arguments Bundle, so later getArguments calls get a Bundle
     * rather than null.
     */
    public TrainingListFragment() {
        setArguments(new Bundle());
    }

    /**
     * Creates the handler on the first request and returns that same handler afterwards. Handler's
     * no-argument constructor binds to the looper of the calling thread, so this must run on the
     * main thread.
     */
    private SearchHandler getSearchHandler() {
        if (this.searchHandler == null) {
            this.searchHandler = new SearchHandler();
        }
        return searchHandler;
    }

    @Override
    public boolean onBackPressed() {
        // Finishes the hosting activity itself and reports false to BaseFragment.
        getActivity().finish();
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Empty until the first load hands over its list; each load replaces it.
        dataTraining = new ArrayList<HashMap<String, String>>();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LocaleHelper.onAttach(getActivity());

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.training_list, container, false);
    }

    @Override
    public void onPause() {
        Log.e("TAG", "onPause");
        super.onPause();
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // A pull from the bottom skips all of this and only clears the spinner below.
        if (direction == SwipyRefreshLayoutDirection.TOP) {
            // SQLite assembles the request body as JSON text: one object per event of this program
            // whose StateFlow action is not SYNCED, each with sync_time 0 and empty file_names.
            // Two such events A and B give {"training" : [{ "training_id" : "A", ...}, {
            // "training_id" : "B", ...}]}. When nothing matches, group_concat yields NULL and the
            // whole concatenation is NULL.
            final String training_sync_list = KtvDbHelper.getInstance().getValue("SELECT '{\"training\" : [' || group_concat( '{ \"training_id\" : \"' || e.uId || '\", \"sync_time\" : ' || '0'  || ', \"file_names\" : \"\"}', ', ') || ']} ' FROM EventFlow e JOIN StateFlow s ON e.uId = s.eventUid AND e.program = 'hx7W90MiJIM' AND s.`action` <> 'SYNCED'");
            // The spinner is hidden at once, so the request below continues with nothing shown on
            // screen.
            swipeRefreshLayout.setRefreshing(false);
            // Stops here when getValue returns an empty string, so no request is sent without a
            // list.
            if (training_sync_list.length() <= 0) {
                swipeRefreshLayout.setRefreshing(false);
                return;
            }

            String user = "API_USERNAME";
            String pass = "API_PASSWORD";

            // OkHttp's Credentials.basic produces the header value "Basic " followed by the Base64
            // of "user:pass".
            String authToken = Credentials.basic(user, pass);

            // subscribeOn(io) runs the request off the main thread whatever its place in the
            // chain, and observeOn(mainThread) delivers onNext on the main thread, where calling
            // onResume is allowed.
            BoilerplateApplication.get(getContext()).getComponent().dataManager()
                    .getTrainingStatus(authToken, training_sync_list)
                    .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                    .subscribe(new Observer<JsonObject>() {
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {

                        }

                        @Override
                        public void onNext(@NonNull JsonObject jsonObject) {
                            try {
                                final String json_response = jsonObject.toString();
                                try {
                                    // Each element needs training_id, sync_time and status. If one
                                    // is missing, get returns null and the inner catch ends the
                                    // loop, but rows updated before that stay SYNCED.
                                    JsonArray training_list = jsonObject.getAsJsonArray("training");

                                    for (int i = 0; i < training_list.size(); i++) {
                                        JsonObject training_obj = training_list.get(i).getAsJsonObject();
                                        String training_id = training_obj.get("training_id").getAsString();
                                        String sync_time = training_obj.get("sync_time").getAsString();
                                        String status = training_obj.get("status").getAsString();

                                        // Only "synced" or "sync", in any case, marks the local
                                        // state SYNCED. Any other status leaves the row as it is,
                                        // so the next pull asks about it again.
                                        if ("synced".equalsIgnoreCase(status) || "sync".equalsIgnoreCase(status)) {
                                            // escape quotes so the server-supplied id stays a literal
                                            String sqlUpdateStatus = "UPDATE StateFlow SET `action` = 'SYNCED'\n" +
                                                                    "WHERE eventUid = '"+ training_id.replace("'", "''") +"'";
                                            KtvDbHelper.getInstance().execMultiSql(sqlUpdateStatus);
                                        }
                                    }

                                    // Any non-empty reply reloads the list, even one where no row
                                    // changed. The reload goes through onResume, which starts a
                                    // new LoadThread with the current keywords.
                                    if (training_list.size() > 0) {
                                        onResume();
                                    }

                                } catch (Exception e) {
                                    System.out.println("");
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            // Network and parse failures are dropped, and the list keeps whatever
                            // it showed before.
                            System.out.println("");
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }
        Log.d("MainActivity", "Refresh triggered at " + ((direction == SwipyRefreshLayoutDirection.TOP) ? "top" : "bottom"));
        // Runs for both directions, so the spinner is cleared even after a pull from the bottom.
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onResume() {
        Log.e("TAG", "onResume");

        try {
            if (getActivity() != null) {
                // A new handler is made on the main thread for each resume. When a LoadThread
                // finishes, it posts to whichever handler the field holds at that moment.
                searchHandler = new SearchHandler();
                LoadThread loadThread = new LoadThread();
                // The thread gets its own copies of the keywords, so blanking the "all" labels
                // inside it leaves the fragment's filter unchanged.
                loadThread.locationKeyword = locationKeyword;
                loadThread.smeKeyword = smeKeyword;
                loadThread.yearKeyword = yearKeyword;
                loadThread.ouName = "";
                loadThread.start();
            }

            super.onResume();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(android.view.View view, android.os.Bundle savedInstanceState) {
        Log.e("TAG", "onViewCreated");

        // setFilter stores whatever it receives, and LoadThread calls equalsIgnoreCase on these
        // values, so a null is replaced with empty text before any load.
        if (locationKeyword == null) locationKeyword = "";
        if (yearKeyword == null) yearKeyword = "";
        if (smeKeyword == null) smeKeyword = "";

        String langCode = LocaleHelper.getLanguage(getContext());
        Log.d("lang", langCode);

        swipeRefreshLayout = (SwipyRefreshLayout) view.findViewById(R.id.swipe_layout);
        // The create button is looked up in the activity's view tree, not in this fragment's
        // layout. It opens a new event form for the same program the list shows.
        btn_create_new = ((TextView) getActivity().findViewById(R.id.btn_create_new));
        btn_create_new.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = FormSectionActivity.getNewMainEventIntent(getContext(), "hx7W90MiJIM");
                startActivity(intent);
            }
        });
        swipeRefreshLayout.setOnRefreshListener(this);
        // BOTH lets a pull from either edge reach onRefresh, which tells the two directions apart.
        swipeRefreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
        this.lvTrainingList = (ListView) view.findViewById(R.id.lvTrainingList);
        this.lvTrainingList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The id and texts are read from the tapped row's views rather than from
                // dataTraining, so the extras carry what the row actually shows.
                TextView tvEventUid = (TextView) view.findViewById(R.id.training_tvEventUid);
                TextView tvValue1 = (TextView) view.findViewById(R.id.training_tvValue1);
                TextView tvValue2 = (TextView) view.findViewById(R.id.training_tvValue2);
                TextView tvValue3 = (TextView) view.findViewById(R.id.training_tvValue3);
                TextView tvValue5 = (TextView) view.findViewById(R.id.training_tvValue5);
                TextView tvValue6 = (TextView) view.findViewById(R.id.training_tvValue6);

                String training_id_mobile = tvEventUid.getText().toString();
                // The event's status is read fresh from EventFlow for the tapped id.
                String eventStatus = KtvDbHelper.getInstance().getValue("select ef.status from EventFlow ef where  uId  = '"+ training_id_mobile.replace("'", "''") +"'");
                // Completed events open TrainingListDetailFragment inside TrainingActivity. Every
                // other status reopens the event in FormSectionActivity.
                if (eventStatus.equals("COMPLETED")) {
                    Intent intent = new Intent();
                    // The whole loaded list travels with the intent. ArrayList and HashMap are
                    // Serializable, so putExtra accepts them.
                    intent.putExtra("trainingList", dataTraining);
                    intent.putExtra("training_id_mobile", training_id_mobile);
                    intent.putExtra("trainingTopic", tvValue1.getText().toString());
                    intent.putExtra("trainingSubTopic", tvValue2.getText().toString());
                    intent.putExtra("trainingLocation", tvValue3.getText().toString());
                    intent.putExtra("trainingAttendance", tvValue5.getText().toString());
                    intent.putExtra("trainingSmeName", tvValue6.getText().toString());

                    String topicCountryCode = KtvDbHelper.getInstance().getValue("SELECT IFNULL(value, '') FROM TrackedEntityDataValueFlow\n" +
                            "WHERE event = '"+ training_id_mobile.replace("'", "''") +"' AND dataElement = 'Xdsq9hCNFlJ'");
                    // The topic code may come from either of two data elements, whichever is
                    // stored for this event.
                    String topicCode = KtvDbHelper.getInstance().getValue("SELECT IFNULL(value, '') FROM TrackedEntityDataValueFlow\n" +
                            "WHERE event = '"+ training_id_mobile.replace("'", "''") +"' AND dataElement IN ('VxnxC3Ru4Pk', 'IsB6oaN0fCs')");
                    intent.putExtra("trainingCountryCode", topicCountryCode);
                    intent.putExtra("trainingTopicCode", topicCode);

                    // The extras are placed on the activity's own intent, not in fragment
                    // arguments, and this intent replaces the one the activity was started with.
                    getActivity().setIntent(intent);

                    ((TrainingActivity) getActivity()).switchFragment(new TrainingListDetailFragment(), "Training Detail");
                }
                else {
                    Intent intent = FormSectionActivity.getOpenEventIntent(getActivity(), training_id_mobile);
                    getActivity().startActivity(intent);
                }

            }
        });
    }

    /**
     * Saves the keywords so later resumes reuse them, then reloads at once. It does not check
     * whether the fragment is attached.
     */
    public void setFilter(String locationKeyword, String smeKeyword, String yearKeyword) {
        this.locationKeyword = locationKeyword;
        this.smeKeyword = smeKeyword;
        this.yearKeyword = yearKeyword;
        LoadThread loadThread = new LoadThread();
        loadThread.locationKeyword = locationKeyword;
        loadThread.smeKeyword = smeKeyword;
        loadThread.yearKeyword = yearKeyword;
        loadThread.ouName = "";
        loadThread.start();
    }

    /**
     * Background loader. Its public fields must be set before start, because run reads them only
     * on the new thread.
     */
    private class LoadThread extends Thread {
        public String ouName;
        public String sql = "";

        public String yearKeyword = "";
        public String locationKeyword = "";
        public String smeKeyword = "";

        @Override
        public void run() {
            long t = System.currentTimeMillis();
            KtvDbHelper dbHelper = KtvDbHelper.getInstance();
            // Each load fills its own list, handed to the main thread with message 0; the list
            // that the shown adapter holds is never changed from this thread.
            ArrayList rows = new ArrayList<HashMap<String, String>>();

            try {
                // Choosing a spinner's "all" label clears that criterion. Fragment.getString
                // throws when the fragment is detached, and the catch below absorbs that.
                if (locationKeyword.equalsIgnoreCase(getString(R.string.all_location))) locationKeyword = "";
                if (smeKeyword.equalsIgnoreCase(getString(R.string.all_sme))) smeKeyword = "";
                if (yearKeyword.equalsIgnoreCase(getString(R.string.all_year))) yearKeyword = "";

                // main returns one row per training event, with its StateFlow action as
                // actionStatus. sub joins each event's values into "deName#value" pieces separated
                // by "~". For option-set elements it uses the translated option name or the option
                // name, joined by ", ", and an option matches when its code appears anywhere in
                // the value (LIKE '%code%'). parts counts events of another program whose given
                // data element holds the training's uid, and ifnull turns "no participants" into
                // 0. Because sub is an inner JOIN, a training with no data values is left out.
                sql = "SELECT main.*, sub.data, ifnull(parts.participant,0) participant FROM (\n" +
                        "\tselect StateFlow.action actionStatus, count(eventflow.uid)-1 participantx, programflow.name, eventflow.* \n" +
                        "\tfrom EventFlow \n" +
                        "\tjoin StateFlow on stateflow.eventUid = eventflow.uid\n" +
                        "\tjoin ProgramFlow on eventflow.program = programflow.uid \n" +
                        "\tleft join TrackedEntityDataValueFlow tedvf on tedvf.value = eventflow.uid \n" +
                        "\twhere program = 'hx7W90MiJIM' -- AND EventFlow.uId <> 'null'\n" +
                        "\tgroup by eventflow.uid\n" +
                        ") main\n" +
                        "JOIN (\n" +
                        "\tSELECT event, group_concat(deName  || '#' || value, '~') AS data FROM (\n" +
                        "\t\tselect e.uId AS event, StateFlow.action status, \n" +
                        "\t\tDataElementFlow.name deName, \n" +
                        "\t\tCASE WHEN ifnull(DataElementFlow.optionset, '') = '' THEN t.value ELSE group_concat(IFNULL(t1.value, OptionFlow.name), ', ') END value\n" +
                        "\t\tfrom TrackedEntityDataValueFlow t\n" +
                        "\t\tJOIN EventFlow e ON e.uId = t.event\n" +
                        "\t\tJOIN ProgramFlow p ON p.uId = e.program AND p.uId = 'hx7W90MiJIM'\n" +
                        "\t\tjoin StateFlow on StateFlow.eventUid = t.event\n" +
                        "\t\tleft join DataElementFlow on t.dataElement = DataElementFlow.uId\n" +
                        "\t\tleft join OptionSetFlow on DataElementFlow.optionset = OptionSetFlow.uId\n" +
                        "\t\tleft join OptionFlow on OptionFlow.optionSet = OptionSetFlow.uid and  t.value like '%' || OptionFlow.code || '%'\n" +
                        "\t\tLEFT JOIN ktv_translation t1 ON t1.objectuid = OptionFlow.uId AND t1.objectproperty = 'name' AND t1.objectclass = 'Option' AND t1.language = (SELECT setting_value FROM ktv_setting WHERE setting_key = 'lang')\n" +
                        "\t\t\n" +
                        "\t\tgroup by e.uId, t.dataElement\n" +
                        "\t) group by event\n" +
                        ") sub ON main.uid = sub.event\n" +
                        "LEFT JOIN (\n" +
                        "\tSELECT COUNT(e.uId) participant, t.value trainingUid FROM \n" +
                        "\tEventFlow e \n" +
                        "\tJOIN TrackedEntityDataValueFlow t ON e.uId = t.event\n" +
                        "\tWHERE e.program = 'QaKleli9RaQ' AND t.dataElement = 'ucbzykdmqit'\n" +
                        "\tGROUP BY t.value\n" +
                        ") parts\t ON parts.trainingUid = main.uid";
                // Each element of the result is cast to a HashMap keyed by column name.
                List lst = dbHelper.execSql2(sql);

                for (int i = 0; i < lst.size(); i++) {
                    HashMap hm = (HashMap) lst.get(i);
                    // Concatenating with "" turns a missing column into the text "null", not null.
                    // A row without a StateFlow action therefore gets status "null", which getView
                    // shows as not synced.
                    String uId = "" + (String) hm.get("uId");
                    String participant = "" + (String) hm.get("participant");
                    String actionStatus = "" + (String) hm.get("actionStatus");
                    HashMap mItem = new HashMap();
                    mItem.put("training_id", uId);
                    mItem.put("attendance", participant);
                    mItem.put("status", actionStatus);

                    String data = "" + (String) hm.get("data");
                    // For example, "Topic Training#Soil~Province#North" splits into two pieces. A
                    // null data column becomes the text "null", which has no '#' and is skipped.
                    String[] arrData = data.split("~");
                    if (arrData.length > 0) {
                        for (int k = 0; k < arrData.length; k++) {
                            String datum = arrData[k];
                            if (datum != null) {
                                String[] arrDatum = datum.split("#");
                                // split drops trailing empty strings, so "Province#" gives one
                                // part and is skipped. Only the text between the first and second
                                // '#' is kept as the value.
                                if (arrDatum.length > 1) {
                                    String deName = arrDatum[0];
                                    String deValue = arrDatum[1];
                                    // The SQL NULL that group_concat writes as the text "null" is
                                    // shown as "-".
                                    if ("null".equals(deValue) || deValue == null) deValue = "-";
                                    if (deName == null) deName = "";
                                    // Both topic names write the same key, so whichever comes
                                    // later in the data string wins.
                                    if (deName.equals("Topic Training") || deName.equals("Topic Training IC")) {
                                        mItem.put("topic", deValue);
                                    }

                                    if (deName.equals("Sub Topic Training")) {
                                        mItem.put("sub_topic", deValue);
                                    }

                                    if (deName.equals("Cooperative Member_SINGLE")) {
                                        if (deValue.equals("null")) deValue = "-";
                                        // SME name lookup: finds the event in another program
                                        // whose stored member id equals this value, and takes that
                                        // event's name value.
                                        String name = KtvDbHelper.getInstance().getValue("select deSMEName.value sme from eventflow\n" +
                                                "left join TrackedEntityDataValueFlow deSMEUid on deSMEUid.event = eventflow.uid and deSMEUid.dataelement = 'jU6z5gS32p1'\n" +
                                                "left join TrackedEntityDataValueFlow deSMEName on deSMEName.event = eventflow.uid and deSMEName.dataelement = 'AOQpIP0yNP6'\n" +
                                                "where eventflow.program = 'vFurzwwsv0Z' and deSMEUid.value = '" + deValue.replace("'", "''") + "'");
                                        mItem.put("sme_name", name);
                                    }

                                    if (deName.equals("Farmer Group Member_SINGLE")) {
                                        if (deValue.equals("null")) deValue = "-";
                                        // Farmer group lookup matches the value against the event
                                        // uid itself and takes that event's name value. Like the
                                        // SME branch, it writes sme_name, so the later piece wins.
                                        String name = KtvDbHelper.getInstance().getValue("select deSMEName.value sme from eventflow\n" +
                                                "-- left join TrackedEntityDataValueFlow deSMEUid on deSMEUid.event = eventflow.uid and deSMEUid.dataelement = 'SJpzJSCVk1i' -- Farmer Group UID_HIDE \\n\"\n" +
                                                "left join TrackedEntityDataValueFlow deSMEName on deSMEName.event = eventflow.uid and deSMEName.dataelement = 'BeUNDrQRjBb' --Farmer Group Name\\n\"\n" +
                                                "where eventflow.program = 'IMblqnIvWjt' and EventFlow.uid = '" + deValue.replace("'", "''") + "'");
                                        mItem.put("sme_name", name);
                                    }

                                    if (deName.equals("Date Start")) {
                                        mItem.put("start_date", deValue);
                                    }

                                    if (deName.equals("Activity Type Training")) {
                                        mItem.put("status2", deValue);
                                    }

                                    if (deName.equals("Province")) mItem.put("Province", deValue);
                                    if (deName.equals("District Name"))
                                        mItem.put("District Name", deValue);
                                }
                            }
                        }
                    }
                    String province = (String) mItem.get("Province");
                    String districtName = (String) mItem.get("District Name");
                    if (province == null) province = "";
                    if (districtName == null) districtName = "";

                    // Missing parts are empty, so a row with neither part shows " - ".
                    mItem.put("location", province + " - " + districtName);

                    rows.add(mItem);
                }

                // Filtering
                if (!(TextUtils.isEmpty(yearKeyword) && TextUtils.isEmpty(smeKeyword) && TextUtils.isEmpty(locationKeyword))) {
                    // CollectionUtils.filter removes, in place, every row for which evaluate
                    // returns false. A row must pass all three criteria to stay.
                    CollectionUtils.filter(rows, new Predicate() {
                        @Override
                        public boolean evaluate(Object o) {
                            HashMap hashMap = (HashMap) o;
                            boolean year = true;
                            boolean sme = true;
                            boolean loc = true;

                            if (!TextUtils.isEmpty(yearKeyword)) {
                                // A row without start_date arrives as the text "null". Its part
                                // before the first '-' is then "null", which never equals a year,
                                // so that row is dropped.
                                String val = "" + (String) hashMap.get("start_date");
                                if (!TextUtils.isEmpty(val)) {
                                    String[] vals = val.split("-");
                                    year = vals[0].equals(yearKeyword);
                                } else year = false;
                            }

                            if (!TextUtils.isEmpty(smeKeyword)) {
                                String val = (String) hashMap.get("sme_name");
                                // Exact, case-sensitive match. A row without sme_name compares
                                // against null and fails.
                                sme = smeKeyword.equals(val);
                            }

                            if (!TextUtils.isEmpty(locationKeyword)) {
                                // The location is compared as "Province-District Name" with no
                                // spaces. A row shown as "North - East" matches the keyword
                                // "North-East", and a missing part shows up as "null".
                                String val = (String) hashMap.get("Province") + "-" + (String) hashMap.get("District Name");
                                loc = locationKeyword.equals(val);
                            }

                            return year && sme && loc;
                        }
                    });
                }

                // Stops before sorting, because the comparator reads orderDirection from the
                // activity.
                if (getActivity() == null) return;

                // yyyy-MM-dd strings sort in date order as plain text, so no parsing is needed.
                // Integer.compare(0, x) flips the sign of x for descending order. A missing date
                // sorts after every present one, and two missing dates are equal.
                Collections.sort(rows, new Comparator<HashMap>() {
                    @Override
                    public int compare(HashMap hashMap, HashMap t1) {
                        try {
                            String date1 = "" + hashMap.get("start_date");
                            String date2 = "" + t1.get("start_date");

                            if (!TextUtils.isEmpty(date1) && !"null".equals(date1) &&
                            !TextUtils.isEmpty(date2) && !"null".equals(date2)) {
                                // Read on every comparison. Only the exact text "DESC" gives
                                // descending order, and any other value sorts ascending.
                                boolean descending = ((TrainingActivity) getActivity()).orderDirection.equals("DESC");
                                if (descending) return Integer.compare(0, date1.compareTo(date2));
                                return Integer.compare(date1.compareTo(date2), 0);
                            }
                            return Boolean.compare(TextUtils.isEmpty(date1) || "null".equals(date1), TextUtils.isEmpty(date2) || "null".equals(date2));
                        } catch (Exception e) {
                            // pass
                        }

                        // Reached only when the comparison throws, for example when the activity
                        // is gone or is not a TrainingActivity during the sort.
                        return -1;
                    }
                });
                Log.e("SORT", "Sorted: " + rows.size());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The database is closed whether the load succeeded or failed.
                dbHelper.closeDb();
            }

            Log.e("THREAD", "Elapsed: " + (System.currentTimeMillis() - t) + "ms");

            if (getActivity() == null) return;
            // Posts even after an exception, so the list may be empty or only partly filled. The
            // handler then runs it on the main thread.
            searchHandler.obtainMessage(0, rows).sendToTarget();
        }
    }

    /**
     * Receives finished lists from LoadThread on the main thread, where the ListView may be
     * touched.
     */
    private class SearchHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0: {
                    // A list that arrives after the fragment has detached is dropped.
                    if (getActivity() == null) return;
                    // Resource 0 is unused because getView inflates its own layout. The loaded
                    // list becomes dataTraining and the new adapter's list together.
                    dataTraining = (ArrayList) msg.obj;
                    trainingListAdapter = new TrainingListAdapter(getActivity(), 0, dataTraining);
                    lvTrainingList.setAdapter(trainingListAdapter);
                    break;
                }
            }
        }
    }

    /**
     * Typed as ArrayAdapter of List, but each element is a HashMap, and getView casts accordingly.
     */
    public class TrainingListAdapter extends ArrayAdapter<List> {
        List items;

        public TrainingListAdapter(Context context, int resource, List items) {
            super(context, resource, items);
            this.items = items;
        }

        @Override
        public int getCount() {
            // A null or empty list counts as zero rows, so the ListView shows nothing.
            if (items != null && items.size() > 0) return items.size();
            else return 0;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            View view;

            // A fresh row is inflated on every call and convertView is never reused. With a null
            // root, the root's layout_ attributes in the row file are ignored.
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            int resourceId = R.layout.training_item_new;
            view = vi.inflate(resourceId, null);

            // Returns the bare layout when detached, because getString and getResources below need
            // an attached fragment.
            if (getActivity() == null) return view;

            TextView tv_trainning_item_date = (TextView) view.findViewById(R.id.tv_trainning_item_date);
            TextView tv_trainning_item_month = (TextView) view.findViewById(R.id.tv_trainning_item_month);
            TextView tv_trainning_item_year = (TextView) view.findViewById(R.id.tv_trainning_item_year);

            TextView training_tvValue1 = (TextView) view.findViewById(R.id.training_tvValue1);
            TextView training_tvValue2 = (TextView) view.findViewById(R.id.training_tvValue2);
            TextView training_tvValue3 = (TextView) view.findViewById(R.id.training_tvValue3);
            TextView training_tvValue4 = (TextView) view.findViewById(R.id.training_tvValue4);
            TextView training_tvValue5 = (TextView) view.findViewById(R.id.training_tvValue5);
            TextView training_tvValue6 = (TextView) view.findViewById(R.id.training_tvValue6);
            TextView training_tvEventUid = (TextView) view.findViewById(R.id.training_tvEventUid);
            TextView tv_training_item_status_sync = (TextView) view.findViewById(R.id.tv_training_item_status_sync);

            HashMap item = (HashMap)dataTraining.get(pos);

            // start_date
            String start_date = (String) item.get("start_date");
            if (start_date != null) {
                try {
                    // A yyyy-MM-dd value is reformatted as "dd MMM yyyy" in the default locale and
                    // split on spaces into day, month abbreviation and year. The month is shown in
                    // upper case.
                    Date date = new SimpleDateFormat("yyyy-MM-dd").parse(start_date);
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(date);

                    String output = new SimpleDateFormat("dd MMM yyyy").format(cal.getTime());
                    String[] splitDate = output.split(" ");

                    String datex = splitDate[0];
                    String monthx = splitDate[1];
                    String yearx = splitDate[2];
                    tv_trainning_item_date.setText(datex);
                    tv_trainning_item_month.setText(monthx.toUpperCase(Locale.getDefault()));
                    tv_trainning_item_year.setText(yearx);
                } catch (Exception e) {
                    // An unparsable date shows "-" in all three fields. A missing start_date
                    // leaves the layout's own text.
                    tv_trainning_item_date.setText("-");
                    tv_trainning_item_month.setText("-");
                    tv_trainning_item_year.setText("-");
                    e.printStackTrace();
                }
            }

            // Missing keys pass null, which TextView shows as empty text. StringUtils.capitalize
            // also returns null for null.
            training_tvEventUid.setText((String) item.get("training_id"));
            training_tvValue1.setText((String) item.get("topic"));
            training_tvValue2.setText((String) item.get("sub_topic"));
            training_tvValue3.setText((String) item.get("location"));
            training_tvValue4.setText(StringUtils.capitalize((String) item.get("status2")));
            // Attendance is the participant count followed by the localized label for
            // participants.
            training_tvValue5.setText((String) item.get("attendance") + " " + getString(R.string.chat_participants));
            training_tvValue6.setText((String) item.get("sme_name"));

            final String status = (String) item.get("status");
            if (status == null) {
                tv_training_item_status_sync.setText(getString(R.string.synced));
                tv_training_item_status_sync.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_synchronized), null, null, null);
                tv_training_item_status_sync.setBackground(getResources().getDrawable(R.drawable.bg_training_item_status_synced));
            }
            else {
                // The sync badge has three looks: "synced" in any case, IN_PROCESS, and everything
                // else, which includes the text "null".
                if (status.equalsIgnoreCase("synced")) {
                    tv_training_item_status_sync.setText(getString(R.string.synced));
                    tv_training_item_status_sync.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_synchronized), null, null, null);
                    tv_training_item_status_sync.setBackground(getResources().getDrawable(R.drawable.bg_training_item_status_synced));
                }
                else {
                    // StateFlow names this state IN_PROCESS, with an underscore
                    if(status.equalsIgnoreCase("IN_PROCESS")) {
                        tv_training_item_status_sync.setText("In Process");
                        tv_training_item_status_sync.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_sync_disabled_white_14dp), null, null, null);
                        tv_training_item_status_sync.setBackground(getResources().getDrawable(R.drawable.bg_training_item_status_not_synced));
                    }
                    else{
                        tv_training_item_status_sync.setText(getString(R.string.status_not_synced));
                        tv_training_item_status_sync.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_sync_disabled_white_14dp), null, null, null);
                        tv_training_item_status_sync.setBackground(getResources().getDrawable(R.drawable.bg_training_item_status_not_synced));
                    }


                }
            }

            // Tapping the badge opens the state details dialog for this row's event. The listener
            // captures this row's own map.
            tv_training_item_status_sync.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String training_id_mobile = (String)item.get("training_id");

                    DialogFactory.showStateDetailsDiaLog(requireActivity(),"hx7W90MiJIM", training_id_mobile);
                }
            });

            return view;
        }
    }
}
