package com.quatalia.farmxtension.util.pdf_util;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens a PDF file of the device in the app's own viewer ({@link PDFViewActivity}):
 * {@code PDFView.with(activity).fromfilepath(path).swipeHorizontal(false).start()}.
 */
public class PDFView {

    private final Activity mActivity;
    private String mPath;
    private boolean mSwipeHorizontal;

    private PDFView(Activity activity) {
        mActivity = activity;
    }

    public static PDFView with(Activity activity) {
        return new PDFView(activity);
    }

    public PDFView fromfilepath(String path) {
        mPath = path;
        return this;
    }

    /** Pages side by side (swiped left and right) instead of one below the other. */
    public PDFView swipeHorizontal(boolean swipeHorizontal) {
        mSwipeHorizontal = swipeHorizontal;
        return this;
    }

    public void start() {
        Intent intent = new Intent(mActivity, PDFViewActivity.class);
        intent.putExtra(PDFViewActivity.EXTRA_PATH, mPath);
        intent.putExtra(PDFViewActivity.EXTRA_SWIPE_HORIZONTAL, mSwipeHorizontal);
        mActivity.startActivity(intent);
    }
}
