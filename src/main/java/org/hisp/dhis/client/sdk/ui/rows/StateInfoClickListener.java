/*
 * On click, looks up the stateflow description for the report entity's event uid. When that
 * description is non-empty, it shows it in a warning dialog after converting it from HTML.
 */
package org.hisp.dhis.client.sdk.ui.rows;

import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.quatalia.farmxtension.data.local.KtvDbHelper;
import com.quatalia.farmxtension.util.DialogFactory;

import org.hisp.dhis.client.sdk.ui.models.ReportEntity;

class StateInfoClickListener implements View.OnClickListener {

    private final TextView infoView;
    private final ReportEntity reportEntity;

    StateInfoClickListener(SearchEventRowView.SearchEventRowViewHolder holder, ReportEntity reportEntity, TextView infoView){
        this.reportEntity = reportEntity;
        this.infoView = infoView;
    }

    @Override
    public void onClick(View v) {
        // quotes are doubled so the uid cannot break out of the SQL literal
        String description = KtvDbHelper.getInstance().getValue("select description from stateflow where eventuid = '"+String.valueOf(reportEntity.getEventUid()).replace("'", "''")+"'");
        if (description.length()>0) {
            // Concatenating with "" turns the Spanned result into a plain String, so the dialog
            // gets the text without styling.
            DialogFactory.createGenericWarningDialog(infoView.getContext(),""+Html.fromHtml(description), null).show();
        }
    }
}
