/*
 * Shows and saves the form of one event, reading and writing the local tables through KtvDbHelper.
 * onCreate first settles which event it is. For an existing uid, its program and stage come from
 * EventFlow. For a new event, the stage is the program's first, and the uid is generated once and
 * kept across recreation through onSaveInstanceState. loadRows then builds the rows and records
 * each loaded value in loadedValues. save compares the form against loadedValues so that only
 * changed values are written.
 */
package com.quatalia.farmxtension.ui.questioner;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quatalia.farmxtension.R;
import com.quatalia.farmxtension.data.local.KtvDbHelper;
import com.quatalia.farmxtension.ui.base.BaseActivity;
import com.quatalia.farmxtension.util.AppHelper;
import com.quatalia.farmxtension.util.CodeGenerator;

import org.hisp.dhis.client.sdk.models.event.Event;
import org.hisp.dhis.client.sdk.models.trackedentity.TrackedEntityDataValue;
import org.hisp.dhis.client.sdk.ui.adapters.FormSectionAdapter;
import org.hisp.dhis.client.sdk.ui.models.FormEntity;
import org.hisp.dhis.client.sdk.ui.models.FormEntityEditText;
import org.hisp.dhis.client.sdk.ui.models.FormEntityGroupToggle;
import org.hisp.dhis.client.sdk.ui.models.FormEntityGroupToggleFooter;
import org.hisp.dhis.client.sdk.ui.models.FormEntitySearchEvent;
import org.hisp.dhis.client.sdk.ui.models.FormEntityText;
import org.hisp.dhis.client.sdk.ui.models.NewEventPicker;
import org.joda.time.DateTime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ktv.persistence.KtvData;
import ktv.persistence.RxBus;

/**
 * Form screen of an event: the data elements of its program stage as rows (ProgramStageDataElementFlow
 * in form order), with the event's values. Save writes the values to TrackedEntityDataValueFlow, the
 * event to EventFlow and its upload state to StateFlow (TO_POST for a new event, TO_UPDATE for one that
 * exists); Complete does the same and marks the event COMPLETED. After a new event is saved, the form
 * sends NewEventPicker with its uid on the RxBus.
 */
public class FormSectionActivity extends BaseActivity {

    /**
     * Besides carrying the uid of an opened event, this key also stores a new event's generated
     * uid in the saved state.
     */
    public static final String ARG_EVENT_UID = "arg:eventUid";
    public static final String ARG_PROGRAM_UID = "arg:programUid";
    /** Values a new event starts with (data element uid to value), shown read-only. */
    public static final String ARG_VALUES = "arg:values";
    public static final String ARG_SUBTITLE = "arg:subtitle";

    /** Video survey values: the farmer and the training it is about. */
    static final String DE_FARMER_UID = "UaGtgyPm2MH";
    static final String DE_TRAINING = "vDa5WBDN6AR";

    /**
     * Optional spaces, then TOGGLE_VIEW= and a word; group 1 is the header's uid. For example,
     * "Yield TOGGLE_VIEW=h1" finds "h1" and leaves the label "Yield".
     */
    private static final Pattern TOGGLE_VIEW = Pattern.compile("\\s*TOGGLE_VIEW=(\\w+)");
    /**
     * A data element code with this prefix makes a search row, and the rest of the code is handed
     * to that row.
     */
    private static final String SEARCH_EVENT = "SEARCH_EVENT=";

    private final FormSectionAdapter formSectionAdapter = new FormSectionAdapter();
    /** The values as loaded, to tell an edited value from an untouched empty one. */
    private final HashMap<String, String> loadedValues = new HashMap<>();
    private String eventUid;
    private String programUid;
    private String programStageUid;
    /**
     * Set when no event uid was passed. It decides insert versus update in save, and whether start
     * values and the NewEventPicker message apply.
     */
    private boolean isNew;

    public static Intent getOpenEventIntent(Context context, String eventUid) {
        Intent intent = new Intent(context, FormSectionActivity.class);
        intent.putExtra(ARG_EVENT_UID, eventUid);
        return intent;
    }

    /** Opens the sub event (such as a survey of a farmer); the main event when there is none. */
    public static Intent getOpenEventIntent(Context context, String eventUid, String subEventUid) {
        // TextUtils.isEmpty covers both null and "", so either falls back to the main event.
        return getOpenEventIntent(context, TextUtils.isEmpty(subEventUid) ? eventUid : subEventUid);
    }

    /** A new event of the program, in its (first) program stage. */
    public static Intent getNewMainEventIntent(Context context, String programUid) {
        Intent intent = new Intent(context, FormSectionActivity.class);
        intent.putExtra(ARG_PROGRAM_UID, programUid);
        return intent;
    }

    /**
     * A new video survey of a farmer about a training: it starts with the farmer uid and the
     * training id, and shows the farmer's name, location and the training topic. The survey is
     * found again by farmer and training, so the farmer's own event (eventUid) is not stored.
     */
    public static Intent getNewVideoEventIntent(Context context, String eventUid, String programUid, String farmerUid,
                                                String farmerName, String farmerLocation, String trainingId,
                                                String trainingTopic) {
        Intent intent = getNewMainEventIntent(context, programUid);
        HashMap<String, String> values = new HashMap<>();
        values.put(DE_FARMER_UID, farmerUid);
        values.put(DE_TRAINING, trainingId);
        intent.putExtra(ARG_VALUES, values);
        // Plain concatenation, so a null part shows as "null".
        intent.putExtra(ARG_SUBTITLE, farmerName + " - " + farmerLocation + " - " + trainingTopic);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_form_section);
        KtvDbHelper db = KtvDbHelper.getInstance();
        eventUid = getIntent().getStringExtra(ARG_EVENT_UID);
        // A missing extra and an empty string both mean a new event.
        isNew = TextUtils.isEmpty(eventUid);
        if (isNew) {
            programUid = getIntent().getStringExtra(ARG_PROGRAM_UID);
            // Takes the stage with the lowest id. String.valueOf turns a null program into "null",
            // which matches no stage, so the form closes below.
            programStageUid = firstValue(db.execSql2("select uId from ProgramStageFlow where program = ? order by id limit 1",
                    String.valueOf(programUid)));
            // On a fresh start a new code is generated. After recreation the uid saved in
            // onSaveInstanceState is reused, so values and a later save go to the same event.
            eventUid = savedInstanceState != null ? savedInstanceState.getString(ARG_EVENT_UID) : CodeGenerator.generateCode();
        } else {
            // An unknown uid leaves program and stage null, which ends the activity below.
            List<HashMap<String, String>> event = rows(db.execSql2("select program, programStage from EventFlow where uId = ?", eventUid));
            if (!event.isEmpty()) {
                programUid = event.get(0).get("program");
                programStageUid = event.get(0).get("programStage");
            }
        }
        initToolbar(programUid == null ? "" : KtvDbHelper.getUidtoName(programUid));
        String subtitle = getIntent().getStringExtra(ARG_SUBTITLE);
        if (subtitle != null && getSupportActionBar() != null) {
            getSupportActionBar().setSubtitle(subtitle);
        }
        // Both paths arrive here. Without a stage, the screen shows a toast and finishes before
        // any row or button is set up.
        if (TextUtils.isEmpty(programStageUid)) {
            Toast.makeText(this, R.string.form_event_not_found, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        RecyclerView recyclerView = findViewById(R.id.rv_form_rows);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(formSectionAdapter.getRowViewAdapter());
        // Runs only after eventUid and programStageUid are settled, as both are arguments of the
        // row query.
        formSectionAdapter.swapData(loadRows());
        findViewById(R.id.btn_form_save).setOnClickListener(v -> save(false));
        findViewById(R.id.btn_form_complete).setOnClickListener(v -> save(true));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Without this, a recreated form for a new event would generate a fresh uid and save under
        // a different event.
        outState.putString(ARG_EVENT_UID, eventUid);
    }

    /** One row per data element of the stage, in form order, with the event's value. */
    private List<FormEntity> loadRows() {
        @SuppressWarnings("unchecked")
        HashMap<String, String> startValues = (HashMap<String, String>) getIntent().getSerializableExtra(ARG_VALUES);
        // The left join keeps data elements that have no value for this event, with value null.
        // Rows come in the stage's sortOrder.
        List<HashMap<String, String>> elements = rows(KtvDbHelper.getInstance().execSql2(
                "select de.uId, de.name, de.displayFormName, de.description, de.valueType, de.code, v.value"
                        + " from ProgramStageDataElementFlow p join DataElementFlow de on de.uId = p.dataElement"
                        + " left join TrackedEntityDataValueFlow v on v.event = ? and v.dataElement = de.uId"
                        + " where p.programStage = ? order by p.sortOrder", eventUid, programStageUid));
        String user = AppHelper.getCurrUser();
        Event event = new Event(eventUid);
        List<FormEntity> entities = new ArrayList<>();
        for (HashMap<String, String> element : elements) {
            String uid = element.get("uId");
            String name = element.get("name");
            // A null value type becomes "null" here instead of making the equals calls below
            // throw, so it falls through to a text row.
            String valueType = String.valueOf(element.get("valueType"));
            String code = element.get("code") == null ? "" : element.get("code");
            // displayFormName is used unless it is empty; otherwise the name, or "null" when both
            // are missing.
            String label = TextUtils.isEmpty(element.get("displayFormName")) ? String.valueOf(name) : element.get("displayFormName");
            String value = element.get("value");
            // Recorded before start values replace the value. A start value therefore differs from
            // the loaded "" and gets saved with a new event.
            loadedValues.put(uid, value == null ? "" : value);
            // Start values apply only to new events; an opened event keeps what is stored.
            boolean startValue = isNew && startValues != null && startValues.containsKey(uid);
            if (startValue) {
                value = startValues.get(uid);
            }
            // a row of a folded group: TOGGLE_VIEW=<header uid> in its form name
            Matcher toggle = TOGGLE_VIEW.matcher(label);
            if (toggle.find()) {
                // The row is hidden unless the header's entry in actionToggle is TRUE; a missing
                // entry counts as folded. The marker is then cut from the label.
                KtvData.actionHide.put(uid, !Boolean.TRUE.equals(KtvData.actionToggle.get(toggle.group(1))));
                label = toggle.replaceAll("");
            }
            // Every row gets a data value on the same Event object for this uid, carrying the
            // current user.
            TrackedEntityDataValue dataValue = new TrackedEntityDataValue(event, uid, user, value);
            // Branch order matters: headers and footers first, then search codes, then read-only
            // start values, then numeric fields, and text as the rest. A search row with a start
            // value therefore stays a search row.
            if (valueType.equals("GROUPHEADER") || valueType.equals("SUBGROUPHEADER")) {
                entities.add(new FormEntityGroupToggle(uid, label, name, dataValue,
                        code.length() > 0 ? code : valueType, element.get("description")));
            } else if (valueType.equals("GROUPFOOTER")) {
                entities.add(new FormEntityGroupToggleFooter(uid, label, name, dataValue));
            } else if (code.startsWith(SEARCH_EVENT)) {
                entities.add(new FormEntitySearchEvent(uid, label, name, dataValue, code.substring(SEARCH_EVENT.length())));
            } else if (startValue) {
                entities.add(new FormEntityText(uid, label, name, dataValue));
            } else if (valueType.equals("NUMBER") || valueType.startsWith("INTEGER")) {
                // For example, INTEGER_POSITIVE gets a signed number field, and NUMBER also gets
                // the decimal flag.
                entities.add(new FormEntityEditText(uid, label, name, dataValue, InputType.TYPE_CLASS_NUMBER
                        | InputType.TYPE_NUMBER_FLAG_SIGNED | (valueType.equals("NUMBER") ? InputType.TYPE_NUMBER_FLAG_DECIMAL : 0)));
            } else {
                entities.add(new FormEntityEditText(uid, label, name, dataValue, InputType.TYPE_CLASS_TEXT));
            }
        }
        return entities;
    }

    /** Saves the event, its state and its values, and closes the form. */
    void save(boolean complete) {
        KtvDbHelper db = KtvDbHelper.getInstance();
        // A new event uses this one timestamp for created, lastUpdated and eventDate.
        String now = DateTime.now().toString("yyyy-MM-dd HH:mm:ss");
        String user = AppHelper.getCurrUser();
        String action;
        if (isNew) {
            // The new event is stored with zero coordinates and an empty orgUnit. Its status is
            // COMPLETED or ACTIVE, depending on the button pressed.
            db.execSql("insert into EventFlow (uId, created, lastUpdated, status, latitude, longitude, program, programStage,"
                            + " orgUnit, eventDate, createdBy, modifiedBy) values (?, ?, ?, ?, 0, 0, ?, ?, '', ?, ?, ?)",
                    eventUid, now, now, complete ? "COMPLETED" : "ACTIVE", programUid, programStageUid, now, user, user);
            action = "TO_POST";
            db.execSql("insert into StateFlow (eventUid, action) values (?, ?)", eventUid, action);
        } else {
            // The status changes only on Complete; Save keeps the stored status.
            db.execSql("update EventFlow set lastUpdated = ?, modifiedBy = ?" + (complete ? ", status = 'COMPLETED'" : "")
                    + " where uId = ?", now, user, eventUid);
            // firstValue gives the count as text, for example "0" when the event has no state row.
            String state = firstValue(db.execSql2("select count(*) from StateFlow where eventUid = ?", eventUid));
            action = "TO_UPDATE";
            // Without a state row, one is inserted with TO_UPDATE.
            if (state.equals("0")) {
                db.execSql("insert into StateFlow (eventUid, action) values (?, ?)", eventUid, action);
            } else {
                // an event not posted yet stays TO_POST
                db.execSql("update StateFlow set action = ?, description = null where eventUid = ? and action <> 'TO_POST'",
                        action, eventUid);
            }
        }
        // Rows whose tag is not a data value, as well as group header and footer rows, are
        // skipped, so only field rows are written.
        for (FormEntity entity : formSectionAdapter.getFormEntities()) {
            if (!(entity.getTag() instanceof TrackedEntityDataValue)
                    || entity instanceof FormEntityGroupToggle || entity instanceof FormEntityGroupToggleFooter) {
                continue;
            }
            TrackedEntityDataValue dataValue = (TrackedEntityDataValue) entity.getTag();
            String value = dataValue.getValue() == null ? "" : dataValue.getValue();
            // Null counts as "", so an untouched empty field equals its loaded "" and is not
            // written. For example, a loaded "5" edited to "" is written as "".
            if (!value.equals(loadedValues.get(dataValue.getDataElement()))) {
                db.updateTrackedEntitiyDataValue(dataValue, value, eventUid, dataValue.getDataElement());
            }
        }
        // Each save adds one state-detail record with the action chosen above.
        db.insertStateDetail(eventUid, action, "Active Survey (Mobile)", "Save " + KtvDbHelper.getUidtoName(programUid));
        if (isNew) {
            // Only a new event is announced; edits to an existing event send nothing.
            RxBus.getRxBus().send(new NewEventPicker(eventUid));
        }
        setResult(RESULT_OK);
        finish();
    }

    @SuppressWarnings("unchecked")
    private static List<HashMap<String, String>> rows(List list) {
        // Unchecked cast of execSql2's result to rows keyed by column name; a list of another
        // shape fails only when a row is read.
        return (List<HashMap<String, String>>) list;
    }

    private static String firstValue(List list) {
        List<HashMap<String, String>> rows = rows(list);
        // Gives "" when there are no rows, or when the first row has no columns.
        if (rows.isEmpty() || rows.get(0).values().isEmpty()) {
            return "";
        }
        // Takes the first value in the map's iteration order. The callers here select a single
        // column, so that column's value is returned.
        String value = rows.get(0).values().iterator().next();
        return value == null ? "" : value;
    }
}
