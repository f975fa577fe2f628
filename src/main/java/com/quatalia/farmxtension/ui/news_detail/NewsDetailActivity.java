/*
 * Shows one news item that arrives as a parcelable extra under EXTRA_NEWS; getStartIntent builds
 * that intent. Without the extra the activity closes at once. The title and date are set as text,
 * the content is parsed as HTML, and the image is either loaded with Glide or hidden when there is
 * no URL.
 */
package com.quatalia.farmxtension.ui.news_detail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.quatalia.farmxtension.R;
import com.quatalia.farmxtension.data.model.News;
import com.quatalia.farmxtension.ui.base.BaseActivity;

/**
 * One news item: image, title, date and the content (HTML).
 */
public class NewsDetailActivity extends BaseActivity {

    static final String EXTRA_NEWS = "news";

    public static Intent getStartIntent(Context context, News news) {
        Intent intent = new Intent(context, NewsDetailActivity.class);
        // onCreate reads this back with getParcelableExtra under the same key, so the item must
        // travel as a Parcelable.
        intent.putExtra(EXTRA_NEWS, news);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_detail);
        News news = getIntent().getParcelableExtra(EXTRA_NEWS);
        // The layout is already set, but the toolbar and fields are not; returning right after
        // finish keeps every field from being read off a null item.
        if (news == null) {
            finish();
            return;
        }
        initToolbar(getString(R.string.news_title));
        ((TextView) findViewById(R.id.tv_news_title)).setText(news.title());
        ((TextView) findViewById(R.id.tv_news_date)).setText(news.date());
        ((TextView) findViewById(R.id.tv_news_content)).setText(
                TextUtils.isEmpty(news.content()) ? "" : Html.fromHtml(news.content()));
        ImageView image = findViewById(R.id.iv_news_image);
        // The view is hidden rather than showing the placeholder, so the layout closes up around
        // the missing image.
        if (TextUtils.isEmpty(news.image())) {
            image.setVisibility(View.GONE);
        } else {
            Glide.with(this).load(news.image())
                    .apply(RequestOptions.placeholderOf(R.drawable.im_product_sample).error(R.drawable.im_product_sample))
                    .into(image);
        }
    }
}
