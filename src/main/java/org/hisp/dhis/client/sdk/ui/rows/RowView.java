/*
 * Contract each form row type implements, so an adapter can create a holder, bind an entity to it
 * and pass on the holder's attach, detach and recycle events.
 */
package org.hisp.dhis.client.sdk.ui.rows;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import org.hisp.dhis.client.sdk.ui.models.FormEntity;

public interface RowView {
    void onBindViewHolder(RecyclerView.ViewHolder holder, FormEntity formEntity);
    RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent);

    void onViewAttachedToWindow(RecyclerView.ViewHolder holder);
    void onViewDetachedFromWindow(RecyclerView.ViewHolder holder);
    void onViewRecycled(RecyclerView.ViewHolder holder);
}
