/*
 * Binds each training attachment to a list row that shows its image from local storage, fetching
 * the file through S3Util when it is missing. The image view's tag carries the resolved local
 * File; the download listener checks it before showing the picture, and the delete handler derives
 * the stored path from it. Deleting asks for confirmation, then rewrites or removes the
 * comma-separated attachment value in the local database and asks trainingAttendanceFragment to
 * reload. Tapping the image opens ViewImageActivity, so homeActivity must be set before rows are
 * clicked.
 */
package com.quatalia.farmxtension.ui.training;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.quatalia.farmxtension.R;
import com.quatalia.farmxtension.data.local.KtvDbHelper;
import com.quatalia.farmxtension.ui.view_image.ViewImageActivity;
import com.quatalia.farmxtension.util.FileUtils;
import com.quatalia.farmxtension.util.S3Util;

import java.io.File;
import java.util.List;

public class TrainingAttachmentAdapter extends RecyclerView.Adapter<TrainingAttachmentAdapter.MyViewHolder> {
    /**
     * Must be assigned before a delete is confirmed, since it is asked to reload the list
     * afterwards.
     */
    public TrainingAttendanceFragment trainingAttendanceFragment;
    /**
     * Held by reference as passed in, so changes to the caller's list show up in later binds.
     */
    private List<TrainingAttachment> attachmentList;
    /**
     * Serves as the context for the delete dialog and for starting ViewImageActivity.
     */
    public TrainingActivity homeActivity;

    @Override
    public int getItemCount() {
        return attachmentList.size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView attachmentImage;
        public TextView deleteTv;

        public MyViewHolder(View view) {
            super(view);
            attachmentImage = view.findViewById(R.id.imgAttachment);
            deleteTv = view.findViewById(R.id.tvDelete);
        }
    }


    public TrainingAttachmentAdapter(List<TrainingAttachment> attachmentList) {
        this.attachmentList = attachmentList;

    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        int SDK_INT = Build.VERSION.SDK_INT;
        final TrainingAttachment attachment = attachmentList.get(position);
        // API 30 and later use the app directory and older versions use the download directory;
        // the same choice is made again when building the download target.
        String filePath = (SDK_INT >= 30 ? FileUtils.getAppDir() : FileUtils.getDirDownload()) + "/";
        File file = new File(filePath + attachment.getFileNameUrl());

        if (!file.exists() || !file.isFile()) {
            // Splits the stored relative path into folder and file name, e.g.
            // "attendance/ev1/a.jpg" gives destFile "attendance/ev1" and dataFile "a.jpg"; a path
            // with no slash gives an empty destFile.
            String[] s = attachment.getFileNameUrl().split("/");
            String dataFile = s[s.length - 1];
            StringBuilder destFile = new StringBuilder();
            for (int i = 0; i < s.length - 1; i++) {
                destFile.append(s[i]);
                if (i < s.length - 2)
                    destFile.append("/");
            }
            String dirDownload = SDK_INT >= 30 ? FileUtils.getAppDir() : FileUtils.getDirDownload();
            // Creates the local folder first so the download has somewhere to write the file.
            new File(dirDownload + "/" + destFile.toString()).mkdirs();
            file = new File(dirDownload + "/" + attachment.getFileNameUrl());
            final File finalFile = file;
            // The image is set only when the transfer reaches COMPLETED, and only while the holder
            // still shows this file (its tag, set below); a holder rebound to another attachment
            // keeps that one's image. Until then the view keeps whatever it showed before.
            S3Util.getInstance().download(destFile.toString(), dataFile, file).setTransferListener(new TransferListener() {
                @Override
                public void onStateChanged(int i, TransferState transferState) {
                    if (TransferState.COMPLETED == transferState && finalFile.equals(holder.attachmentImage.getTag())) {
                        holder.attachmentImage.setImageURI(Uri.fromFile(finalFile));
                        Log.e("DOWNLOADNEWS", "TransferState.COMPLETED " + i);
                    }
                }

                @Override
                public void onProgressChanged(int i, long bytesCurrent, long bytesTotal) {
                    // The percentage is bytesCurrent/bytesTotal*100 truncated, e.g. 512 of 2048
                    // bytes logs 25%; with both values 0 the float result is NaN, which casts to
                    // 0.
                    Log.e("DOWNLOADNEWS", "ID:" + i + "|bytesCurrent: " + bytesCurrent + "|bytesTotal: " + bytesTotal + "|" + (int) ((((float) bytesCurrent / (float) bytesTotal) * 100)) + "%");

                }

                @Override
                public void onError(int i, Exception e) {
                    e.printStackTrace();
                }
            });

        } else {
            holder.attachmentImage.setImageURI(Uri.fromFile(file));
        }
        // The tag is set on both paths, so it always names the file this row should show, whether
        // downloaded yet or not.
        holder.attachmentImage.setTag(file);
        holder.attachmentImage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // Returning false leaves the long press unconsumed, so it falls through to default
                // handling.
                return false;
            }
        });
        holder.deleteTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("delete", holder.attachmentImage.getTag().toString());
                try {

                    new AlertDialog.Builder(homeActivity)
                            .setMessage("Delete this attachment ?")
                            .setPositiveButton(v.getContext().getString(R.string.yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    KtvDbHelper kTVDBHelper = KtvDbHelper.getInstance();
                                    try {

                                        // Keeps the path from the first "attendance" onward, e.g.
                                        // ".../attendance/ev1/a.jpg" becomes
                                        // "attendance/ev1/a.jpg"; if the tag lacks that word,
                                        // substring(-1) throws and the catch below leaves the data
                                        // unchanged.
                                        String fileName = holder.attachmentImage.getTag().toString().substring(holder.attachmentImage.getTag().toString().indexOf("attendance"));
                                        // Single quotes are doubled so the name can sit inside the
                                        // quoted SQL literals below.
                                        String sqlFileName = fileName.replace("'", "''");

                                        String attachments = kTVDBHelper.getValue("select value from trackedentitydatavalueflow where value like '%" + sqlFileName + "%' and dataElement = 'gIYfu5VtHkA'");
                                        // the stored value is a comma-separated list of attachment paths
                                        String[] update = attachments.split(",");
                                        String newValueAttachment = "";
                                        // With a single entry newValueAttachment stays empty,
                                        // which leads to the delete branch. Otherwise the matching
                                        // entry and one comma are removed: from "a,b,c", removing
                                        // c drops ",c" to leave "a,b", and removing a drops "a,"
                                        // to leave "b,c". If no entry matches exactly, the value
                                        // is written back unchanged.
                                        if (update.length > 1) {
                                            for (int i = 0; i < update.length; i++) {
                                                if (update[i].equals(fileName)) {
                                                    if (i == update.length - 1) {
                                                        attachments = attachments.replace(","+fileName, "");
                                                    } else {
                                                        attachments = attachments.replace(fileName + ",", "");
                                                    }
                                                    break;
                                                }
                                            }
                                            newValueAttachment = attachments;
                                        }
                                        // An empty result deletes the whole row of the event
                                        // holding the file; otherwise that row's value is
                                        // replaced, with quotes doubled again for the literal.
                                        if (TextUtils.isEmpty(newValueAttachment))
                                            kTVDBHelper.execSql("delete from trackedentitydatavalueflow where event = (select event from trackedentitydatavalueflow where value like '%" + sqlFileName + "%') and dataElement = 'gIYfu5VtHkA'");
                                        else
                                            kTVDBHelper.execSql("update trackedentitydatavalueflow set value = '" + newValueAttachment.replace("'", "''") + "' where event = (select event from trackedentitydatavalueflow where value like '%" + sqlFileName + "%') and dataElement = 'gIYfu5VtHkA'");
                                        // Reached only after the database change succeeds; an
                                        // exception skips the reload.
                                        trainingAttendanceFragment.loadAttachment();

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    } finally {
                                        // The helper is closed whether or not the change
                                        // succeeded.
                                        kTVDBHelper.closeDb();
                                    }
                                }
                            })
                            .setNegativeButton(v.getContext().getString(R.string.no), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            }).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        holder.attachmentImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent showAttachment = new Intent(homeActivity.getApplicationContext(), ViewImageActivity.class);
                // Passes the stored relative path, not the resolved local file, under the "image"
                // key.
                showAttachment.putExtra("image", attachment.getFileNameUrl());
                homeActivity.startActivity(showAttachment);
            }
        });

    }

    @Override
    public TrainingAttachmentAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without attaching to the parent, since the RecyclerView adds the row itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.training_attachment_item, parent, false);
        return new TrainingAttachmentAdapter.MyViewHolder(itemView);
    }
}
