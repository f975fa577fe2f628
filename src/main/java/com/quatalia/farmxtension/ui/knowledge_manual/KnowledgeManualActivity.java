/*
 * Shows the farmer's library of manual documents as a list and opens a tapped document's URL in
 * whichever app handles it. The presenter is attached in onCreate, and that fetch reports back
 * through showRequestSuccess, showRequestEmpty or showRequestFailed, which switch between the list
 * and the empty placeholder. Each row keeps its News item as the view tag, and onClick reads the
 * URL from that tag. A nested AsyncTask can download a URL to a local PDF and open it through
 * OpenPdfActivity. It shares the activity's progress dialog, which it shows before the download
 * and dismisses afterwards.
 */
package com.quatalia.farmxtension.ui.knowledge_manual;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.quatalia.farmxtension.R;
import com.quatalia.farmxtension.data.model.News;
import com.quatalia.farmxtension.ui.base.BaseActivity;
import com.quatalia.farmxtension.ui.common.TrackingPresenter;
import com.quatalia.farmxtension.util.DialogFactory;
import com.quatalia.farmxtension.util.FileUtils;
import com.quatalia.farmxtension.util.pdf_util.PDFView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import javax.inject.Inject;

public class KnowledgeManualActivity extends BaseActivity implements KnowledgeManualMvpView, View.OnClickListener {

    /**
     * The intent carries no extras, because the screen loads its whole list from the presenter.
     */
    public static Intent getStartIntent(Context context) {
        return new Intent(context, KnowledgeManualActivity.class);
    }

    @BindView(R.id.list_manual)
    LinearLayout mListManual;

    @BindView(R.id.layEmpty)
    LinearLayout layEmpty;

    @Inject
    KnowledgeManualPresenter manualPresenter;

    @Inject
    TrackingPresenter trackingPresenter;

    @Override
    public void onClick(View v) {
        // The tag is the News item attached in showRequestSuccess, and its content() holds the
        // document URL.
        News data = (News) v.getTag();
        String strUrl = data.content();

        try {
            trackingPresenter.sendTracking("Library Detail", "Id: " + data.id());

            // If no installed app can handle the URI, startActivity throws; the inner catch turns
            // that into a warning dialog that shows the URL. The outer catch covers failures in
            // tracking or in building the dialog.
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(strUrl)));
            } catch (Exception e) {
                DialogFactory.createGenericWarningDialog(KnowledgeManualActivity.this,
                        "Document not found " + strUrl, null).show();
                System.out.println(e);
            }


        }catch (Exception ex){
            ex.printStackTrace();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection has to come before attachView because both presenters are injected fields.
        // ButterKnife binds after setContentView so the bound views exist.
        activityComponent().inject(this);
        setContentView(R.layout.activity_knowledge_manual);
        ButterKnife.bind(this);
        setToolbarTitle(getResources().getString(R.string.dashboard_lbl_documents));

        // Attaching the manual presenter starts the fetch at once, so the views must already be
        // bound when it runs.
        manualPresenter.attachView(this);
        trackingPresenter.attachView(this);

        trackingPresenter.sendTracking("Library List", null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching stops presenter callbacks to this finished activity, and the manual presenter
        // also disposes its pending request here.
        trackingPresenter.detachView();
        manualPresenter.detachView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, including the toolbar's up arrow, closes the screen.
        finish();
        return true;
    }

    @Override
    public void showRequestEmpty() {
        layEmpty.setVisibility(View.VISIBLE);
        mListManual.setVisibility(View.GONE);
    }

    @Override
    public void showRequestFailed(String msg) {
        // A failure also hides the list and shows the empty placeholder before the error message
        // appears.
        showRequestEmpty();
        showError(msg);
    }

    @Override
    public void showRequestSuccess(List<News> news) {
        layEmpty.setVisibility(View.GONE);
        mListManual.setVisibility(View.VISIBLE);

        // The list is rebuilt on every call, so clearing it first keeps repeated results from
        // adding duplicate rows.
        mListManual.removeAllViews();
        for (int i = 0; i < news.size(); i++) {
            News data = news.get(i);

            // Inflating with a null parent means the row root's layout_ attributes are not applied
            // when it is added to the list.
            RelativeLayout lay = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.row_manual, null);
            lay.setOnClickListener(this);
            TextView txtSubtitle = lay.findViewById(R.id.txt_manual_subtitle);
            txtSubtitle.setText(data.date());

            TextView txtTitle = lay.findViewById(R.id.txt_manual_title);
            txtTitle.setText(data.title());
            // The onClick handler reads this tag to find the document to open.
            lay.setTag(data);

            // Rows without an image keep the layout's own drawable. While loading, or if the load
            // fails, Glide shows the manual icon.
            if(data.image() != null) {
                Glide.with(this)
                        .load(data.image())
                        .apply(RequestOptions.placeholderOf(R.drawable.ic_training_manuals)
                                .error(R.drawable.ic_training_manuals))
                        .into((ImageView)lay.findViewById(R.id.img_manual));
            }

            mListManual.addView(lay);
        }
    }

    /**
     * Downloads the first URL argument to downloadedfile.pdf in FileUtils.getAppDir(), replacing
     * any earlier download. The activity field must be set before execute() because onPreExecute
     * dereferences it. filePath is set only after a complete download, so after a failure
     * onPostExecute passes null and OpenPdfActivity shows a warning.
     */
    class DownloadFileFromURL extends AsyncTask<String, String, String> {
        KnowledgeManualActivity activity;
        String filePath;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            System.out.println("Starting download");
            // The dialog is stored on the activity so that both doInBackground's error path and
            // onPostExecute can dismiss it.
            activity.pDialog=new ProgressDialog(activity);
            activity.pDialog.setMessage("Starting download, Please wait...");
            activity.pDialog.setIndeterminate(false);
            activity.pDialog.setCancelable(false);
            activity.pDialog.show();
        }

        /**
         * Downloading file in background thread
         **/
        @Override
        protected String doInBackground(String... f_url) {
            int count;
            try {

                String path_check = FileUtils.getAppDir();
                System.out.println("Downloading");
                URL url = new URL(f_url[0]);
                URLConnection conection = url.openConnection();
                conection.connect();
                conection.getContentLength();

                // input stream to read file - with 8k buffer
                InputStream input = new BufferedInputStream(url.openStream(), 8192);

                // Output stream to write file
                File file=new File(path_check+"/downloadedfile.pdf");

                FileOutputStream output = new FileOutputStream(file);

                byte data[] = new byte[1024];

                // read() returns -1 at the end of the stream, and each pass writes only the count
                // bytes actually read into the 1024-byte buffer.
                while ((count = input.read(data)) != -1) {
                    // writing data to file
                    output.write(data, 0, count);
                }

                // flushing output
                output.flush();

                // closing streams
                output.close();
                input.close();
                System.out.println(file.getAbsolutePath());

                // The path is recorded only after both streams close without an exception.
                setFilePath(file.getAbsolutePath());
            } catch (Exception e) {
                Log.e("Error: ", e.getMessage());
                // On any failure filePath stays null, which OpenPdfActivity later reports as a
                // download error.
                activity.pDialog.dismiss();
            }

            // The result is always null; the path travels through the filePath field instead.
            return null;
        }

        /**
         * After completing background task
         * Dismiss the progress dialog
         * **/
        @Override
        protected void onPostExecute(String file_url) {
            // dismiss the dialog after the file was downloaded
            try{
                // The PDF is opened only when the dialog exists. The catch handles an
                // IllegalArgumentException from dismissing the dialog or from opening the file.
                if(activity.pDialog != null){
                    activity.pDialog.dismiss();
                    activity.OpenPdfActivity(getFilePath());
                }
            }catch(IllegalArgumentException e){
                e.printStackTrace();

                if(activity.pDialog != null){
                    activity.pDialog.dismiss();
                }
            }
        }

        public String getFilePath() {
            return filePath;
        }

        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }
    }

    private ProgressDialog pDialog;
    /**
     * A null path means the download did not finish; the warning dialog's click listener does
     * nothing beyond the dialog's own handling.
     */
    private void OpenPdfActivity(String path) {
        if(path == null){
            DialogFactory.createGenericWarningDialog(this, getString(R.string.error_download_document), new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            }).show();
            return;
        }

        // Opens the downloaded file in the PDF viewer with vertical (non-horizontal) swiping.
        PDFView.with(this).fromfilepath(path).swipeHorizontal(false).start();
    }
}
