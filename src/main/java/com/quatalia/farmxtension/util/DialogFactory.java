package com.quatalia.farmxtension.util;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.quatalia.farmxtension.R;

/**
 * The app's dialogs: information, warning, error, detail, progress, and a bottom sheet with the
 * progress of a running job.
 */
public final class DialogFactory {

    private static BottomSheetDialog sBottomProgress;

    private DialogFactory() {
    }

    public static Dialog createSimpleOkDialog(Context context, String title, String message) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setNeutralButton(R.string.dialog_action_ok, null)
                .create();
    }

    public static Dialog createGenericInfoDialog(Context context, String message) {
        return createSimpleOkDialog(context, context.getString(R.string.dialog_info_title), message);
    }

    public static Dialog createGenericErrorDialog(Context context, String message) {
        return createSimpleOkDialog(context, context.getString(R.string.dialog_error_title), message);
    }

    /** A warning; the OK button runs onOk (when given) after closing. */
    public static Dialog createGenericWarningDialog(Context context, String message, View.OnClickListener onOk) {
        return new AlertDialog.Builder(context)
                .setTitle(R.string.dialog_warning_title)
                .setMessage(message)
                .setPositiveButton(R.string.dialog_action_ok, (dialog, which) -> {
                    if (onOk != null) {
                        onOk.onClick(null);
                    }
                })
                .create();
    }

    /** Details given as HTML; the "open" button runs onOpen after closing. */
    public static Dialog createGenericDetailDialog(Context context, String html, View.OnClickListener onOpen) {
        return new AlertDialog.Builder(context)
                .setTitle(R.string.dialog_detail_title)
                .setMessage(Html.fromHtml(html))
                .setNegativeButton(R.string.dialog_action_close, null)
                .setPositiveButton(R.string.dialog_action_open, (dialog, which) -> onOpen.onClick(null))
                .create();
    }

    public static Dialog createProgressDialog(Context context, String message, boolean cancelable) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_progress, null);
        ((TextView) view.findViewById(R.id.txt_progress_message)).setText(message);
        AlertDialog dialog = new AlertDialog.Builder(context).setView(view).setCancelable(cancelable).create();
        dialog.setCanceledOnTouchOutside(cancelable);
        return dialog;
    }

    /** Shows, or updates when already shown, the bottom sheet with "done of total" progress. */
    public static void showBottomProgress(Context context, int done, int total, String title, String message,
                                          boolean cancelable) {
        if (sBottomProgress == null || !sBottomProgress.isShowing()) {
            sBottomProgress = new BottomSheetDialog(context);
            sBottomProgress.setContentView(R.layout.dialog_bottom_progress);
        }
        sBottomProgress.setCancelable(cancelable);
        ((TextView) sBottomProgress.findViewById(R.id.txt_progress_title)).setText(title);
        ((TextView) sBottomProgress.findViewById(R.id.txt_progress_message)).setText(message);
        ((TextView) sBottomProgress.findViewById(R.id.txt_progress_count)).setText(done + "/" + total);
        ProgressBar bar = sBottomProgress.findViewById(R.id.progress_bar);
        bar.setMax(Math.max(total, 1));
        bar.setProgress(done);
        if (!sBottomProgress.isShowing()) {
            sBottomProgress.show();
        }
    }

    public static void hideBottomProgress() {
        if (sBottomProgress != null) {
            if (sBottomProgress.isShowing()) {
                sBottomProgress.dismiss();
            }
            sBottomProgress = null;
        }
    }
}
