/*
 * Adapter for the rows of one form section. View types are FormEntity.Type ordinals, and rowView
 * maps them back through the EnumMap filled in the constructor. Each RecyclerView callback is
 * forwarded to the RowView for the holder's type. After the RowView binds a row, the adapter
 * applies KtvData.actionHide: group header and footer holders are disabled, and other rows
 * collapse to zero size.
 */
package org.hisp.dhis.client.sdk.ui.rows;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import org.hisp.dhis.client.sdk.ui.adapters.FormSectionAdapter;
import org.hisp.dhis.client.sdk.ui.models.FormEntity;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import ktv.persistence.KtvData;

/**
 * Draws the rows of one form section: it picks the RowView of each entity's type, forwards the
 * RecyclerView calls to it, and hides the rows that KtvData.actionHide marks (folded groups).
 */
public class RowViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The adapter's own copy of the rows; swapData replaces its contents, so positions refer to
     * the list passed in last.
     */
    private final List<FormEntity> formEntities = new ArrayList<>();
    private final Map<FormEntity.Type, RowView> rowViews = new EnumMap<>(FormEntity.Type.class);

    public RowViewAdapter(FormSectionAdapter sectionAdapter) {
        rowViews.put(FormEntity.Type.TEXT, new TextRowView());
        rowViews.put(FormEntity.Type.EDITTEXT, new EditTextRowView());
        // The group rows receive both the section and this adapter, so they can reach the
        // section's rows and this adapter's list.
        rowViews.put(FormEntity.Type.GROUP_TOGGLE, new GroupToggleHeaderRowView(sectionAdapter, this));
        rowViews.put(FormEntity.Type.GROUP_TOGGLE_FOOTER, new GroupToggleFooterRowView(sectionAdapter, this));
        rowViews.put(FormEntity.Type.SEARCH_EVENT, new SearchEventRowView());
    }

    public void swapData(List<FormEntity> entities) {
        formEntities.clear();
        formEntities.addAll(entities);
        // Rebinds every row, so any changes to KtvData.actionHide are applied again.
        notifyDataSetChanged();
    }

    public FormEntity getItem(int position) {
        return formEntities.get(position);
    }

    @Override
    public int getItemCount() {
        return formEntities.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The ordinal serves as the view type. For example, EDITTEXT gives 1, and rowView turns 1
        // back into EDITTEXT.
        return formEntities.get(position).getType().ordinal();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return rowView(viewType).onCreateViewHolder(LayoutInflater.from(parent.getContext()), parent);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        FormEntity formEntity = formEntities.get(position);
        rowView(holder.getItemViewType()).onBindViewHolder(holder, formEntity);
        // A missing entry or false means the row is shown; only Boolean.TRUE hides it.
        boolean hide = Boolean.TRUE.equals(KtvData.actionHide.get(formEntity.getId()));
        if (holder instanceof GroupToggleHeaderRowView.GroupToggleRowViewHolder) {
            ((GroupToggleHeaderRowView.GroupToggleRowViewHolder) holder).setEnabled(!hide);
        } else if (holder instanceof GroupToggleFooterRowView.GroupToggleFooterRowViewHolder) {
            ((GroupToggleFooterRowView.GroupToggleFooterRowViewHolder) holder).setEnabled(!hide);
        } else {
            // Zero width and height hide the row while keeping it in the list. The other branch
            // restores full size, which a recycled holder needs after it has shown a hidden row.
            holder.itemView.setLayoutParams(hide ? new RecyclerView.LayoutParams(0, 0)
                    : new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        rowView(holder.getItemViewType()).onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        rowView(holder.getItemViewType()).onViewDetachedFromWindow(holder);
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        rowView(holder.getItemViewType()).onViewRecycled(holder);
    }

    private RowView rowView(int viewType) {
        // values()[viewType] reverses getItemViewType; values() returns a new array on each call.
        return rowViews.get(FormEntity.Type.values()[viewType]);
    }
}
