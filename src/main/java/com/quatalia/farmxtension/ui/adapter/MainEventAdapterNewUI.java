package com.quatalia.farmxtension.ui.adapter;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import org.hisp.dhis.client.sdk.ui.models.ReportEntity;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Adapter of a program's event list: one row per event. The list panes of this source drop inject
 * it but attach it to no list yet, so nothing fills it.
 */
public class MainEventAdapterNewUI extends RecyclerView.Adapter<MainEventAdapterNewUI.EventViewHolder> {

    private final List<ReportEntity> reportEntities = new ArrayList<>();

    @Inject
    public MainEventAdapterNewUI() {
    }

    @NonNull
    @Override
    public EventViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new EventViewHolder(new TextView(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(@NonNull EventViewHolder holder, int position) {
        holder.label.setText(reportEntities.get(position).getEventUid());
    }

    @Override
    public int getItemCount() {
        return reportEntities.size();
    }

    static class EventViewHolder extends RecyclerView.ViewHolder {
        final TextView label;

        EventViewHolder(TextView label) {
            super(label);
            this.label = label;
        }
    }
}
