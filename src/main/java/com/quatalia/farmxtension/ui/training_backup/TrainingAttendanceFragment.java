/*
 * Shows and edits the attendance of one training day. When the view is created, the days are
 * loaded into days and either the spinner or the initial calls load the participants for the day
 * at dayIndex into rows, along with the day's photo names. getDay() reads days, so every query
 * that names the day depends on days being filled first. Checkbox and substitute edits change the
 * shared row map in place, then call save(), which rewrites that participant's row and the
 * training's state row.
 */
package com.quatalia.farmxtension.ui.training_backup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.quatalia.farmxtension.R;
import com.quatalia.farmxtension.data.local.KtvDbHelper;
import com.quatalia.farmxtension.databinding.TrainingAttendanceItemBackupBinding;

import org.hisp.dhis.client.sdk.ui.fragments.BaseFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Attendance of one day of the training in the activity's extra "eventUid": per participant the
 * two sessions and an optional substitute. Each change is saved at once to ktv_training_attendance
 * (one row per training, day and farmer) and sets the training's ktv_training_state to 'to_post',
 * so it is uploaded. The day's photos (ktv_training_attendance_file) are listed above.
 */
public class TrainingAttendanceFragment extends BaseFragment {

    /** subtitute_type codes 1..3 as the upload names them; 0 is no substitute. */
    private static final int[] SUBSTITUTE_LABELS = {R.string.lbl_substitute_none, R.string.lbl_substitute_family,
            R.string.lbl_substitute_labour, R.string.lbl_substitute_other};

    /**
     * Read lazily from the activity's intent and cached once it is found.
     */
    private String eventUid;
    /**
     * Each entry maps "day" and "training_date". Spinner labels are built in this same order, so a
     * spinner position is also an index into this list.
     */
    private final List<HashMap<String, String>> days = new ArrayList<>();
    /**
     * Participant maps that back the adapter. Listeners edit them in place, so the list shows a
     * change without reloading from the database.
     */
    private final List<HashMap<String, String>> rows = new ArrayList<>();
    /**
     * Starts at 0, the first day, until the spinner reports a selection.
     */
    private int dayIndex;
    private LinearLayout layAttachment;
    private AttendanceAdapter adapter;

    /** The local training_id (the activity's extra "eventUid"). */
    public String getEventUid() {
        // Before the fragment is attached there is no activity, so null is returned and the next
        // call tries again.
        if (eventUid == null && getActivity() != null) {
            eventUid = getActivity().getIntent().getStringExtra("eventUid");
        }
        return eventUid;
    }

    /** The number of the shown training day. */
    public String getDay() {
        // Falls back to "1" only while days is still empty, before onViewCreated. After that, days
        // always holds at least one entry.
        return days.isEmpty() ? "1" : days.get(dayIndex).get("day");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.training_attendance_backup, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        KtvDbHelper db = KtvDbHelper.getInstance();
        days.clear();
        // Ordering by day keeps the spinner in day order, for example day 1, day 2, day 3.
        days.addAll(db.execSql2("select day, training_date from ktv_training_date where training_id = ? order by day", getEventUid()));
        if (days.isEmpty()) {
            // a training without dated days has one day, on its start date
            HashMap<String, String> first = new HashMap<>();
            first.put("day", "1");
            // The id is parsed as a number before being joined into the SQL, so a null or
            // non-numeric id throws NumberFormatException here.
            first.put("training_date", db.getValue("select coalesce(start_date, '') from ktv_farmer_training where training_id = "
                    + Long.parseLong(getEventUid())));
            days.add(first);
        }
        List<String> labels = new ArrayList<>();
        for (HashMap<String, String> d : days) {
            // Each label is filled from lbl_training_day with the day number and its date. A
            // synthesised day with no start_date gets an empty date.
            labels.add(getString(R.string.lbl_training_day, d.get("day"), d.get("training_date")));
        }
        layAttachment = view.findViewById(R.id.layTrainingAttachment);
        // The adapter must exist before loadAttendance() runs, because that method calls
        // notifyDataSetChanged on it.
        adapter = new AttendanceAdapter();
        ((ListView) view.findViewById(R.id.lvTrainingAttendance)).setAdapter(adapter);
        Spinner spDay = view.findViewById(R.id.spTrainingDay);
        spDay.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, labels));
        spDay.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                dayIndex = position;
                loadAttendance();
                loadAttachment();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Loads the first day so the list is not empty before any spinner callback arrives.
        loadAttendance();
        loadAttachment();
    }

    /** The participants with their attendance of the shown day. */
    private void loadAttendance() {
        rows.clear();
        // The left join keeps every participant, even one with no attendance row for the day.
        // Their session and substitute columns come back null, which flag() and typeIndex() treat
        // as "0" and 0.
        rows.addAll(KtvDbHelper.getInstance().execSql2("select p.farmer_id, p.farmer_name, a.first_session, a.second_session,"
                + " a.subtitute_name, a.subtitute_type from ktv_training_participant p left join ktv_training_attendance a"
                + " on a.training_id = p.training_id and a.farmer_id = p.farmer_id and a.day = ?"
                + " where p.training_id = ? order by p.farmer_name", getDay(), getEventUid()));
        adapter.notifyDataSetChanged();
    }

    /** Lists the photo files of the shown day again (after a photo is taken). */
    public void loadAttachment() {
        // Null until onViewCreated. The activity can call this after a camera result, so the
        // method does nothing if the view is not built yet.
        if (layAttachment == null) {
            return;
        }
        layAttachment.removeAllViews();
        List<HashMap<String, String>> files = KtvDbHelper.getInstance().execSql2("select file_name from"
                + " ktv_training_attendance_file where training_id = ? and day = ?", getEventUid(), getDay());
        for (HashMap<String, String> file : files) {
            TextView name = new TextView(getContext());
            name.setText(file.get("file_name"));
            layAttachment.addView(name);
        }
    }

    /** Writes one participant's attendance of the shown day and marks the training to_post. */
    private void save(HashMap<String, String> row) {
        String trainingId = getEventUid();
        KtvDbHelper db = KtvDbHelper.getInstance();
        // Deleting before inserting leaves at most one row per training, farmer and day after each
        // save.
        db.execSql("delete from ktv_training_attendance where training_id = ? and farmer_id = ? and day = ?",
                trainingId, row.get("farmer_id"), getDay());
        // The date comes from the shown day's entry. For a synthesised day it is the training's
        // start_date, or '' if there is none.
        db.execSql("insert into ktv_training_attendance (training_id, farmer_id, subtitute_name, training_date, day,"
                        + " first_session, second_session, subtitute_type) values (?,?,?,?,?,?,?,?)",
                trainingId, row.get("farmer_id"), row.get("subtitute_name"), days.get(dayIndex).get("training_date"),
                getDay(), flag(row.get("first_session")), flag(row.get("second_session")), row.get("subtitute_type"));
        // The state row is replaced rather than updated, so the training keeps a single 'to_post'
        // row. Its timestamp is the 14-digit number produced by yyyyMMddHHmmss, which grows with
        // time.
        db.execSql("delete from ktv_training_state where training_id = ?", trainingId);
        db.execSql("insert into ktv_training_state (training_id, status, timestamp) values (?, 'to_post', ?)",
                trainingId, Long.parseLong(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())));
    }

    private static String flag(String value) {
        // Anything other than "1", including null or "true", is stored as "0".
        return "1".equals(value) ? "1" : "0";
    }

    private void editSubstitute(HashMap<String, String> row) {
        EditText name = new EditText(getContext());
        name.setHint(R.string.lbl_substitute_name);
        name.setText(row.get("subtitute_name"));
        String[] types = new String[SUBSTITUTE_LABELS.length];
        for (int i = 0; i < types.length; i++) {
            types[i] = getString(SUBSTITUTE_LABELS[i]);
        }
        // A one-element array lets the choice lambda change the selection while the OK lambda
        // reads it.
        int[] chosen = {typeIndex(row.get("subtitute_type"))};
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.lbl_substitute)
                .setView(name)
                .setSingleChoiceItems(types, chosen[0], (dialog, which) -> chosen[0] = which)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    String text = name.getText().toString().trim();
                    // Choosing the none option or leaving the name blank clears both fields. For
                    // example, type 2 with a blank name saves null name and null type.
                    boolean none = chosen[0] == 0 || text.isEmpty();
                    row.put("subtitute_name", none ? null : text);
                    row.put("subtitute_type", none ? null : String.valueOf(chosen[0]));
                    save(row);
                    // Redraws the rows so the new substitute name and type appear.
                    adapter.notifyDataSetChanged();
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private static int typeIndex(String type) {
        try {
            // Integer.parseInt(null) also throws NumberFormatException, so a missing type ends up
            // as 0.
            int i = Integer.parseInt(type);
            // Only 1 through 3 are valid. For example, "2" gives 2, while "0", "4" or "-1" give 0.
            return i > 0 && i < SUBSTITUTE_LABELS.length ? i : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private class AttendanceAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Object getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row view carries its binding in its tag, which is set just below for
            // newly inflated rows.
            TrainingAttendanceItemBackupBinding item = convertView == null
                    ? TrainingAttendanceItemBackupBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false)
                    : (TrainingAttendanceItemBackupBinding) convertView.getTag();
            item.getRoot().setTag(item);
            HashMap<String, String> row = rows.get(position);
            item.tvMemberName.setText(row.get("farmer_name"));
            item.tvMemberID.setText(row.get("farmer_id"));
            item.tvTrainingSubstitute.setText(row.get("subtitute_name") == null ? "" : row.get("subtitute_name"));
            int type = typeIndex(row.get("subtitute_type"));
            item.tvTrainingSubstituteType.setText(type == 0 ? "" : getString(SUBSTITUTE_LABELS[type]));
            item.tvTrainingSubstituteTypeID.setText(row.get("subtitute_type") == null ? "" : row.get("subtitute_type"));
            // Listeners are removed before setChecked. Otherwise a recycled row's old listener
            // would fire and save the previous participant with this row's checkbox value.
            item.chkfirstSesion.setOnCheckedChangeListener(null);
            item.chkSecondSession.setOnCheckedChangeListener(null);
            item.chkfirstSesion.setChecked("1".equals(row.get("first_session")));
            item.chkSecondSession.setChecked("1".equals(row.get("second_session")));
            // Each listener holds this position's row map, so a tick updates that participant and
            // saves it straight away.
            item.chkfirstSesion.setOnCheckedChangeListener((b, checked) -> {
                row.put("first_session", checked ? "1" : "0");
                save(row);
            });
            item.chkSecondSession.setOnCheckedChangeListener((b, checked) -> {
                row.put("second_session", checked ? "1" : "0");
                save(row);
            });
            item.moreButton.setOnClickListener(v -> editSubstitute(row));
            return item.getRoot();
        }
    }
}
