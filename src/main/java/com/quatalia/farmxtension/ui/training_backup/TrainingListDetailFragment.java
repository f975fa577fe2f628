/*
 * Shows the detail of one local training, whose id comes from the hosting activity's intent and is
 * cached by getEventUid. onCreateView inflates the binding, and onViewCreated then uses it with
 * two KtvDbHelper queries keyed by that id. The first query fills the text fields from the
 * training row plus a correlated participant count. The second formats each dated day through a
 * string resource into a list shown by the small adapter at the end. The farmer group is the one
 * field taken from the intent rather than the database.
 */
package com.quatalia.farmxtension.ui.training_backup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quatalia.farmxtension.data.local.KtvDbHelper;
import com.quatalia.farmxtension.databinding.TrainingListDetailNewBackupBinding;

import org.apache.commons.lang3.StringUtils;
import org.hisp.dhis.client.sdk.ui.fragments.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Detail of one training of ktv_farmer_training: the training whose local training_id is the
 * activity's extra "eventUid", its participant count and its dated days.
 */
public class TrainingListDetailFragment extends BaseFragment {

    /**
     * Set in onCreateView and used by onViewCreated to reach every view, so onCreateView has to
     * run first.
     */
    private TrainingListDetailNewBackupBinding binding;
    private String eventUid;

    /** The local training_id of the shown training (the activity's extra "eventUid"). */
    public String getEventUid() {
        // Reads the extra only once an activity is attached; before that it returns null and
        // leaves the cache empty, so a later call tries again.
        if (eventUid == null && getActivity() != null) {
            eventUid = getActivity().getIntent().getStringExtra("eventUid");
        }
        return eventUid;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        binding = TrainingListDetailNewBackupBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        KtvDbHelper db = KtvDbHelper.getInstance();
        String id = getEventUid();
        // The subquery counts participant rows per training, so the count arrives as the extra
        // column "participants", as text like every other value in the row map.
        List<HashMap<String, String>> rows = db.execSql2("select t.*, (select count(*) from ktv_training_participant p"
                + " where p.training_id = t.training_id) participants from ktv_farmer_training t where t.training_id = ?", id);
        // An unknown id gives no row, and the text fields keep whatever the layout sets.
        if (!rows.isEmpty()) {
            // Only the first row is read if several rows share the training_id.
            HashMap<String, String> t = rows.get(0);
            binding.tvTopic.setText(text(t.get("topic")));
            binding.tvSubTopic.setText(text(t.get("subtopic")));
            // The three parts are joined even when empty, so a row with no district reads e.g.
            // "Hall, , North".
            binding.tvTotLocation.setText(text(t.get("tot_location")) + ", " + text(t.get("district")) + ", " + text(t.get("province")));
            binding.tvTrainingStartDate.setText(text(t.get("start_date")));
            binding.tvTrainingEndDate.setText(text(t.get("end_date")));
            // capitalize raises only the first letter, so "completed" becomes "Completed"; text()
            // has already turned a null status into "", which stays "".
            binding.tvStatus.setText(StringUtils.capitalize(text(t.get("status"))));
            binding.tvFacilitator1.setText(text(t.get("facilitator1")));
            binding.tvFacilitator2.setText(text(t.get("facilitator2")));
            // The farmer group is passed by the caller in the intent, not read from the training
            // row.
            binding.tvFarmerGroup.setText(text(getActivity().getIntent().getStringExtra("farmerGroup")));
            binding.tvParticipants.setText(text(t.get("participants")));
            binding.tvSmeName.setText(text(t.get("sme_name")));
            binding.tvBatch.setText(text(t.get("batch")));
            binding.tvDuration.setText(text(t.get("duration")));
            binding.tvCertification.setText(text(t.get("cert_program")));
            binding.tvCertificateHolder.setText(text(t.get("cert_holder")));
        }

        List<String> days = new ArrayList<>();
        // Each row becomes one line through lbl_training_day, with day and training_date as its
        // two format arguments; a training without dates gives an empty list and an empty
        // RecyclerView.
        List<HashMap<String, String>> dates = db.execSql2("select day, training_date from ktv_training_date"
                + " where training_id = ? order by day", id);
        for (HashMap<String, String> d : dates) {
            days.add(getString(com.quatalia.farmxtension.R.string.lbl_training_day, d.get("day"), d.get("training_date")));
        }
        // Without a layout manager the RecyclerView lays out no rows.
        binding.rvTrainingDetailDuration.setLayoutManager(new LinearLayoutManager(getContext()));
        binding.rvTrainingDetailDuration.setAdapter(new DayAdapter(days));
    }

    /**
     * Turns a missing column or SQL null into "", so the joined location line never contains
     * "null".
     */
    private static String text(String value) {
        return value == null ? "" : value;
    }

    /**
     * Read-only adapter over the prepared day strings, with one plain TextView per row and a
     * single view type.
     */
    private static class DayAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final List<String> days;

        DayAdapter(List<String> days) {
            this.days = days;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The padding values are pixels, not dp.
            TextView view = new TextView(parent.getContext());
            view.setPadding(0, 8, 0, 8);
            // An anonymous subclass is needed because RecyclerView.ViewHolder is abstract.
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText(days.get(position));
        }

        @Override
        public int getItemCount() {
            return days.size();
        }
    }
}
