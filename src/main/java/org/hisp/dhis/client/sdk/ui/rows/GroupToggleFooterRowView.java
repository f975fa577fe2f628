/*
 * Binds footer rows of a grouped form into a RecyclerView. onCreateViewHolder inflates the footer
 * layout into a holder. onBindViewHolder tags the item view with its entity, has the holder record
 * the entity, its data element uid and its read-only flag, and then sizes the row. A row whose
 * name ends in "_HIDE" gets 0x0 layout params so it takes no space, and any other row fills the
 * parent width with wrapped height. The holder's setEnabled applies the same sizing rule, and it
 * needs a prior bind because it reads the holder's stored entity.
 */
package org.hisp.dhis.client.sdk.ui.rows;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.quatalia.rubbertrace.R;

import org.hisp.dhis.client.sdk.models.trackedentity.TrackedEntityDataValue;
import org.hisp.dhis.client.sdk.ui.adapters.FormSectionAdapter;
import org.hisp.dhis.client.sdk.ui.models.FormEntity;
import org.hisp.dhis.client.sdk.ui.models.FormEntityGroupToggleFooter;

public final class GroupToggleFooterRowView implements RowView {
    private final FormSectionAdapter sectionAdapter;
    private final RowViewAdapter adapter;

    public GroupToggleFooterRowView(FormSectionAdapter sectionAdapter, RowViewAdapter adapter) {
        this.sectionAdapter = sectionAdapter;
        this.adapter = adapter;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, FormEntity formEntity) {
        // The adapter must pair this RowView with holders made by its own onCreateViewHolder; any
        // other holder type throws ClassCastException here.
        GroupToggleFooterRowViewHolder rowViewHolder = (GroupToggleFooterRowViewHolder) holder;

        rowViewHolder.subscribeRx();
        // The bound entity is kept as the item view's tag so it can be read back from the view
        // alone.
        holder.itemView.setTag(formEntity);
        rowViewHolder.update((FormEntityGroupToggleFooter) formEntity, adapter);
        // Sizing runs after update, so it sets the final layout params; a "_HIDE" row stays bound
        // at its position but takes no space.
        if(formEntity.getName().endsWith("_HIDE")){
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(0, 0);
            holder.itemView.setLayoutParams(params);
        }else{
            // Full width and wrapped height are set on every other bind, which restores a recycled
            // holder that an earlier "_HIDE" row shrank to 0x0.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            holder.itemView.setLayoutParams(params);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {


        // attachToRoot is false because the RecyclerView adds the row itself; parent only supplies
        // layout params for the inflated root.
        return new GroupToggleFooterRowViewHolder(
                inflater.inflate(R.layout.recyclerview_row_group_footer, parent, false), adapter
                );
    }
    /**
     * No attach, detach or recycle work is needed here: the footer registers no listeners or
     * subscriptions.
     */
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
    }

    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {

    }

    public static class GroupToggleFooterRowViewHolder extends RecyclerView.ViewHolder {
        private final static int LONG_TEXT_LINE_COUNT = 3;
        private LinearLayout linearLayoutGroupFooterRow;
        private final RowViewAdapter iAdapter;
        private Context context;

        private String dataelementUid="";
        private FormEntityGroupToggleFooter formEntity;
        private boolean isReadOnly=false;




         /**
          * Looks up the footer layout once and forces it visible; each bind only recolours it.
          */
         public GroupToggleFooterRowViewHolder(View itemView, RowViewAdapter iAdapter) {
            super(itemView);
            this.iAdapter = iAdapter;
            this.context = itemView.getContext();
            linearLayoutGroupFooterRow = itemView.findViewById(R.id.linearLayoutGroupFooterRow);
            linearLayoutGroupFooterRow.setVisibility(View.VISIBLE);

        }

        public void subscribeRx() {

        }


        /**
         * Always returns false. Any exception from logging, recolouring or tag reading is printed
         * and swallowed, and fields set before it keep their values.
         */
        private boolean configureView(FormEntityGroupToggleFooter formEntity) {
             try {
                 Log.d("configure",String.valueOf(formEntity.getId()));
                  linearLayoutGroupFooterRow.setBackgroundColor(Color.TRANSPARENT );


                  itemView.setBackgroundColor(Color.TRANSPARENT);
                 Log.e("TAG", "ENTITY: "+formEntity.getTag());
                  // setEnabled reads the holder's formEntity, so it is the footer of this bind
                  this.formEntity=formEntity;
                  // Only a TrackedEntityDataValue tag sets dataelementUid; with no tag or a tag of
                  // another type, the field keeps its earlier value.
                  if (formEntity.getTag() != null) {
                      if (formEntity.getTag() instanceof TrackedEntityDataValue) {
                          TrackedEntityDataValue  tedv = (TrackedEntityDataValue) formEntity.getTag();

                          dataelementUid = tedv.getDataElement();
                      }
                  }

                 isReadOnly=formEntity.isReadOnly();



             } catch (Exception err) {
                 err.printStackTrace();
             }
            return false;
        }





        /**
         * Disabled rows shrink to 0x0 and enabled rows fill the width, and a "_HIDE" name
         * overrides either to 0x0. configureView must already have set formEntity, or getName
         * throws NullPointerException.
         */
        public void setEnabled(boolean enable) {

            ViewGroup.LayoutParams shownParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            ViewGroup.LayoutParams hiddenParams = new ViewGroup.LayoutParams(0, 0);

            if(!enable){
                itemView.setLayoutParams(hiddenParams);
            }else{
                itemView.setLayoutParams(shownParams);
            }
            if(formEntity.getName().endsWith("_HIDE")){
                itemView.setLayoutParams(hiddenParams);
            }
        }

        public void update(FormEntityGroupToggleFooter toggle, RowViewAdapter adapter) {
            configureView(toggle);
        }

        private boolean configure(String value, int type, boolean errorVisible) {

            return true ;
        }
    }
}
