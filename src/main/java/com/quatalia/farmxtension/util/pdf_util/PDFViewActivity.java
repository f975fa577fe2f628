/*
 * Builds its layout in code: one scroll view holding a row or column of image views. It fills that
 * layout with a bitmap per page of the PDF named in the intent. Any failure to open or render
 * shows the error message and closes the screen.
 */
package com.quatalia.farmxtension.util.pdf_util;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.IOException;

/**
 * Shows every page of a PDF file (rendered with PdfRenderer at screen width) one below the other,
 * or side by side when the file is to be swiped horizontally.
 */
public class PDFViewActivity extends AppCompatActivity {

    static final String EXTRA_PATH = "pdf_path";
    static final String EXTRA_SWIPE_HORIZONTAL = "pdf_swipe_horizontal";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean horizontal = getIntent().getBooleanExtra(EXTRA_SWIPE_HORIZONTAL, false);
        LinearLayout pages = new LinearLayout(this);
        pages.setOrientation(horizontal ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        // Both scroll views are FrameLayouts, so one variable holds either. Each takes a single
        // child, the page list.
        FrameLayout scroller = horizontal ? new HorizontalScrollView(this) : new ScrollView(this);
        scroller.setBackgroundColor(Color.DKGRAY);
        scroller.addView(pages);
        setContentView(scroller);

        String path = getIntent().getStringExtra(EXTRA_PATH);
        int width = getResources().getDisplayMetrics().widthPixels;
        // Without a path extra, the file is named "null", so the open fails with an IOException
        // and lands in the catch.
        try (ParcelFileDescriptor fd = ParcelFileDescriptor.open(new File(String.valueOf(path)), ParcelFileDescriptor.MODE_READ_ONLY);
             PdfRenderer renderer = new PdfRenderer(fd)) {
            for (int i = 0; i < renderer.getPageCount(); i++) {
                // PdfRenderer allows one open page at a time, so each page is closed before the
                // next is opened.
                try (PdfRenderer.Page page = renderer.openPage(i)) {
                    // Keeps the page's aspect ratio with integer maths: a 612×792 page at width
                    // 1080 gives 1080*792/612 = 1397 pixels high.
                    Bitmap bitmap = Bitmap.createBitmap(width, width * page.getHeight() / page.getWidth(), Bitmap.Config.ARGB_8888);
                    // render() leaves unpainted pixels transparent, which would show the dark grey
                    // background.
                    bitmap.eraseColor(Color.WHITE);
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                    ImageView image = new ImageView(this);
                    image.setImageBitmap(bitmap);
                    image.setAdjustViewBounds(true);
                    pages.addView(image, new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
            }
        } catch (IOException | RuntimeException e) {
            // getMessage() may be null, which shows as the text "null".
            Toast.makeText(this, String.valueOf(e.getMessage()), Toast.LENGTH_LONG).show();
            finish();
        }
    }
}
