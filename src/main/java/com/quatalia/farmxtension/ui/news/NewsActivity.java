/*
 * Lists every news item the data manager holds, as rows added to a linear layout once in onCreate.
 * An empty-state text shows only when there are no items. Each row shows the title, the date, a
 * snippet of the content and, when there is one, the image loaded through Glide. Tapping a row
 * starts NewsDetailActivity with that item. The rows are not rebuilt afterwards, so later changes
 * to the news appear only when the activity is created again.
 */
package com.quatalia.farmxtension.ui.news;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.quatalia.farmxtension.BoilerplateApplication;
import com.quatalia.farmxtension.R;
import com.quatalia.farmxtension.data.model.News;
import com.quatalia.farmxtension.ui.base.BaseActivity;
import com.quatalia.farmxtension.ui.news_detail.NewsDetailActivity;

import java.util.List;

/**
 * All news of the last CMS answer (the dashboard keeps them); a tap opens the news item.
 */
public class NewsActivity extends BaseActivity {

    public static Intent getStartIntent(Context context) {
        return new Intent(context, NewsActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);
        initToolbar(getString(R.string.news_title));

        // The list is read on each creation and used directly by isEmpty and the loop, so it must
        // not be null.
        List<News> news = BoilerplateApplication.get(this).getComponent().dataManager().getNews();
        LinearLayout list = findViewById(R.id.list_news);
        findViewById(R.id.tv_news_empty).setVisibility(news.isEmpty() ? View.VISIBLE : View.GONE);
        for (News item : news) {
            // Inflated against the list for its layout params but not attached (false), so the
            // addView at the end attaches it exactly once.
            View row = getLayoutInflater().inflate(R.layout.row_news_dashboard_horizontal, list, false);
            ((TextView) row.findViewById(R.id.tvJudul)).setText(item.title());
            ((TextView) row.findViewById(R.id.tvTanggal)).setText(item.date());
            if (!TextUtils.isEmpty(item.content())) {
                // At most the first 100 characters are kept, then "..." is added and the result is
                // parsed as HTML. For example, 250 characters give the first 100 plus "...", and
                // 40 characters give all 40 plus "...".
                String content = item.content();
                ((TextView) row.findViewById(R.id.tvSnipet)).setText(
                        Html.fromHtml(content.substring(0, Math.min(content.length(), 100)) + "..."));
            }
            // Without an image URL the row keeps the layout's own image. Otherwise the sample
            // drawable shows while loading and on failure, centre-cropped.
            if (!TextUtils.isEmpty(item.image())) {
                Glide.with(this).load(item.image())
                        .apply(RequestOptions.placeholderOf(R.drawable.im_product_sample)
                                .error(R.drawable.im_product_sample).centerCrop())
                        .into((ImageView) row.findViewById(R.id.ivNews));
            }
            // The lambda captures this iteration's item, so each row opens its own news.
            row.setOnClickListener(view -> startActivity(NewsDetailActivity.getStartIntent(this, item)));
            list.addView(row);
        }
    }
}
