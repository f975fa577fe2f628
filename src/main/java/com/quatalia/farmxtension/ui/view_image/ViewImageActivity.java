package com.quatalia.farmxtension.ui.view_image;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.quatalia.farmxtension.R;
import com.quatalia.farmxtension.util.FileUtils;

import java.io.File;

/**
 * Shows one image full screen. Extra "image": the stored path of the file, relative to the app's
 * folder (the training photos are kept there under the path they are stored with).
 */
public class ViewImageActivity extends AppCompatActivity {

    public static final String EXTRA_IMAGE = "image";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_image);
        String image = getIntent().getStringExtra(EXTRA_IMAGE);
        if (image == null) {
            finish();
            return;
        }
        // the same folder rule as the screens that store and download the file
        String dir = Build.VERSION.SDK_INT >= 30 ? FileUtils.getAppDir() : FileUtils.getDirDownload();
        File file = new File(dir, image);
        ImageView imageView = findViewById(R.id.img_view_image);
        imageView.setImageURI(Uri.fromFile(file));
        imageView.setOnClickListener(v -> finish());
    }
}
