/*
 * Shows a read-only label and value pair for a form text entity. onCreateViewHolder inflates the
 * text row layout into a TextViewHolder. onBindViewHolder logs the entity's id, name, type, input
 * type and value, then has the holder render the label as HTML and the value as plain text.
 */
package org.hisp.dhis.client.sdk.ui.rows;

import android.os.Build;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quatalia.farmxtension.data.local.KtvDbHelper;
import com.quatalia.rubbertrace.R;

import org.hisp.dhis.client.sdk.ui.models.FormEntity;
import org.hisp.dhis.client.sdk.ui.models.FormEntityCharSequence;
import org.hisp.dhis.client.sdk.ui.models.FormEntityEditText;
import org.hisp.dhis.client.sdk.ui.models.FormEntityText;

public class TextRowView implements RowView {

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, FormEntity formEntity) {
        // The adapter must bind only FormEntityText entities here; another type throws
        // ClassCastException.
        FormEntityText formEntityText = (FormEntityText) formEntity;
        // The package prefix is stripped from the class name. Input type or value is printed as
        // "-" when the entity isn't the subtype that carries it. The name comes from
        // KtvDbHelper.getUidtoName on each bind.
        Log.d("onbindviewholder==",TextRowView.class.toString().replace("class org.hisp.dhis.client.sdk.ui.rows.", "") + " ID: " +formEntity.getId() + " NAME: " + KtvDbHelper.getUidtoName(formEntity.getId()) + " TYPE: " + formEntity.getType()+ " INPUT_TYPE: " + (formEntity instanceof FormEntityEditText ? ((FormEntityEditText)formEntity).getInputType():"-") + " VALUE: " + (formEntity instanceof FormEntityCharSequence ? ((FormEntityCharSequence)formEntity).getValue() : "-"));

        ((TextViewHolder)holder).update(formEntityText);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return new TextViewHolder(
                inflater.inflate(R.layout.recyclerview_row_textview, parent, false)
        );
    }

    /**
     * Finds both text views once at creation, so each bind only sets text.
     */
    private static class TextViewHolder extends RecyclerView.ViewHolder {
        final TextView labelView;
        final TextView valueView;
        private String dataelementUid="";

        public TextViewHolder(View itemView) {
            super(itemView);
            labelView = itemView.findViewById(R.id.textview_row_label);
            valueView = itemView.findViewById(R.id.textview_row_textview);

        }

        public void update(FormEntityText formEntityText) {
            // API 24 and later use the compact-mode call, and older versions use the
            // single-argument form.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                labelView.setText(Html.fromHtml(formEntityText.getLabel(), Html.FROM_HTML_MODE_COMPACT));
            } else {
                labelView.setText(Html.fromHtml(formEntityText.getLabel()));
            }
            valueView.setText(formEntityText.getValue());
        }
    }


    /**
     * No listeners or subscriptions are set up, so attach, detach and recycle need no work.
     */
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {

    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {

    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {

    }
}
