/*
 * Lists the participants of the training whose id is the activity's "eventUid" extra. The rows
 * from KtvDbHelper go straight into a SimpleAdapter. It copies each row's farmer_name, farmer_id
 * and farmer_type into the item layout's name, id and type TextViews, pairing keys and view ids by
 * position in the two arrays.
 */
package com.quatalia.farmxtension.ui.training_backup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quatalia.farmxtension.R;
import com.quatalia.farmxtension.data.local.KtvDbHelper;

import org.hisp.dhis.client.sdk.ui.fragments.BaseFragment;

import java.util.List;
import java.util.Map;

/**
 * The participants (ktv_training_participant) of the training in the activity's extra "eventUid":
 * name, id and type.
 */
public class TrainingParticipantFragment extends BaseFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.training_participant_backup, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The id is read again each time the view is created, without caching, and needs the
        // fragment to be attached to its activity.
        String id = getActivity().getIntent().getStringExtra("eventUid");
        // Rows come sorted alphabetically by name; an id with no participants gives an empty list
        // and so an empty ListView.
        List<Map<String, String>> rows = KtvDbHelper.getInstance().execSql2("select farmer_id, farmer_name, farmer_type"
                + " from ktv_training_participant where training_id = ? order by farmer_name", id);
        ((ListView) view.findViewById(R.id.lvTrainingParticipant)).setAdapter(new SimpleAdapter(getContext(), rows,
                R.layout.training_participant_item_backup, new String[]{"farmer_name", "farmer_id", "farmer_type"},
                new int[]{R.id.tvParticipantName, R.id.tvParticipantId, R.id.tvParticipantType}));
    }
}
