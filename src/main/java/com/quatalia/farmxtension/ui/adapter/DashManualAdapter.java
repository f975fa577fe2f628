/*
 * Lists manual entries in a RecyclerView and opens each entry's document when it is tapped.
 * swapData replaces the whole backing list and redraws, onBindViewHolder fills a row from a News
 * entry and wires its tap to open, and open sends a view intent for the entry's content string,
 * falling back to a warning dialog.
 */
package com.quatalia.farmxtension.ui.adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.quatalia.farmxtension.R;
import com.quatalia.farmxtension.data.model.News;
import com.quatalia.farmxtension.util.DialogFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * The dashboard's manuals (title, date, image). A tap opens the manual's document, whose URL is
 * the content of the entry, in the app that views it.
 */
public class DashManualAdapter extends RecyclerView.Adapter<DashManualAdapter.ViewHolder> {

    private final Activity mActivity;
    /**
     * The adapter keeps its own list: swapData copies entries into it, so later changes to the
     * caller's list do not reach the adapter.
     */
    private final List<News> mManuals = new ArrayList<>();

    public DashManualAdapter(Activity activity) {
        mActivity = activity;
    }

    /** Shows the given manuals in place of the current ones. */
    public void swapData(List<News> manuals) {
        mManuals.clear();
        // A null list leaves the adapter empty instead of failing.
        if (manuals != null) {
            mManuals.addAll(manuals);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_dash_manual, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        News manual = mManuals.get(position);
        holder.title.setText(manual.title());
        holder.date.setText(manual.date());
        // Rows without an image URL skip Glide; with one, the sample drawable shows while the
        // image loads and again if the load fails.
        if (!TextUtils.isEmpty(manual.image())) {
            Glide.with(mActivity).load(manual.image())
                    .apply(RequestOptions.placeholderOf(R.drawable.im_product_sample).error(R.drawable.im_product_sample))
                    .into(holder.image);
        }
        // The manual is captured at each bind, so a recycled row's listener is replaced by the one
        // for its new entry.
        holder.itemView.setOnClickListener(view -> open(manual.content()));
    }

    private void open(String url) {
        // When no installed app handles the URI, or the call throws a NullPointerException, the
        // warning dialog names the URL instead of crashing.
        try {
            mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException | NullPointerException e) {
            DialogFactory.createGenericWarningDialog(mActivity, "Document not found " + url, null).show();
        }
    }

    @Override
    public int getItemCount() {
        return mManuals.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView date;
        final ImageView image;

        ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_manual_title);
            date = itemView.findViewById(R.id.tv_manual_date);
            image = itemView.findViewById(R.id.iv_manual);
        }
    }
}
