/*
 * Removes one event from a search row's list of linked events when clicked. It joins the event
 * uids of all other report entities with "$". It writes that text as the row's value through
 * KtvDbHelper and into the bound TrackedEntityDataValue. It then removes the clicked row's view
 * from the holder's list and re-runs the holder's rule check with the count of remaining events.
 */
package org.hisp.dhis.client.sdk.ui.rows;

import android.view.View;

import com.quatalia.farmxtension.data.local.KtvDbHelper;

import java.util.List;
import java.util.regex.Pattern;

import org.hisp.dhis.client.sdk.models.trackedentity.TrackedEntityDataValue;
import org.hisp.dhis.client.sdk.ui.models.ReportEntity;

class RemoveEventClickListener implements View.OnClickListener {
    private final List reportEntities;
    private final ReportEntity clickedEntity;
    private final View rowItemView;
    private final SearchEventRowView.SearchEventRowViewHolder holder;

    RemoveEventClickListener(SearchEventRowView.SearchEventRowViewHolder holder, List reportEntities, ReportEntity clickedEntity, View rowItemView){
        this.holder = holder;
        this.reportEntities=reportEntities;
        this.clickedEntity=clickedEntity;
        this.rowItemView = rowItemView;
    }
    @Override
    public void onClick(View v) {
        // The holder's entity tag must be a TrackedEntityDataValue; another tag type throws
        // ClassCastException before anything changes.
        TrackedEntityDataValue dataValue = (TrackedEntityDataValue) holder.formEntity.getTag();
        String remainingUids = "";

        for (int index=0; index<this.reportEntities.size(); index++){
            ReportEntity reportEntity = (ReportEntity) this.reportEntities.get(index);

            // Every entity whose event uid equals the clicked one is skipped, so duplicates of it
            // are all dropped. For example, uids a, b, c with b clicked give "a$c".
            if(!reportEntity.getEventUid().equals(this.clickedEntity.getEventUid())){
                if (remainingUids.length()>0){
                    remainingUids+="$"
                            + reportEntity.getEventUid();
                } else {
                    remainingUids+=reportEntity.getEventUid();
                }

            }
        }

        KtvDbHelper.getInstance().updateTrackedEntitiyDataValue(holder.formEntity.getTag(), remainingUids, dataValue.getEvent().getUId(), dataValue.getDataElement());
        dataValue.setValue(remainingUids);
        holder.rvList.removeView(rowItemView);
        holder.rvList.invalidate();

        // An empty string splits to one element, so no events remaining is counted apart.
        String[] uidParts = remainingUids.split(Pattern.quote("$"));
        holder.checkRule(holder.dataElementUID,String.valueOf(remainingUids.isEmpty() ? 0 : uidParts.length),true);
    }
}
