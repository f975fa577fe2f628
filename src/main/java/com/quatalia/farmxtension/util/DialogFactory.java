/*
 * Static helpers that build the app's dialogs: AlertDialog variants for information, error,
 * warning, detail and progress, a searchable picker, and a state-history dialog built from two
 * database queries. The create methods return the dialog unshown so the caller decides when to
 * show it, while the show methods display at once. The bottom progress sheet is the only shared
 * state: showBottomProgress creates or updates it and hideBottomProgress dismisses and clears it.
 * As platform dialogs, these calls belong on the main thread, and a job that shows progress should
 * end with hideBottomProgress.
 */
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

    /**
     * Null, or the sheet made by the last showBottomProgress; while it is showing, later calls
     * reuse it so the progress updates in place instead of stacking sheets.
     */
    private static BottomSheetDialog sBottomProgress;

    private DialogFactory() {
    }

    public static Dialog createSimpleOkDialog(Context context, String title, CharSequence message) {
        // The neutral button has no listener, so it only closes the dialog.
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setNeutralButton(R.string.dialog_action_ok, null)
                .create();
    }

    /** The message is HTML (callers break lines with {@code <br/>}). */
    public static Dialog createGenericInfoDialog(Context context, String message) {
        // Html.fromHtml turns the markup into styled text; plain text passes through, but any '<'
        // or '&' in it is read as markup.
        return createSimpleOkDialog(context, context.getString(R.string.dialog_info_title), Html.fromHtml(message));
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
                    // The listener is called with a null View, so onOk must not use its argument.
                    if (onOk != null) {
                        onOk.onClick(null);
                    }
                })
                .create();
    }

    /** Details given as HTML; the "open" button runs onOpen after closing. */
    public static Dialog createGenericDetailDialog(Context context, String html, View.OnClickListener onOpen) {
        // onOpen is called with a null View, as in the warning dialog.
        return new AlertDialog.Builder(context)
                .setTitle(R.string.dialog_detail_title)
                .setMessage(Html.fromHtml(html))
                .setNegativeButton(R.string.dialog_action_close, null)
                .setPositiveButton(R.string.dialog_action_open, (dialog, which) -> onOpen.onClick(null))
                .create();
    }

    public static Dialog createProgressDialog(Context context, String message, boolean cancelable) {
        // Inflated with a null root because the AlertDialog supplies the parent, so the root's own
        // layout params are not applied.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_progress, null);
        ((TextView) view.findViewById(R.id.txt_progress_message)).setText(message);
        AlertDialog dialog = new AlertDialog.Builder(context).setView(view).setCancelable(cancelable).create();
        // setCancelable covers the back key only; touches outside are set here so that both follow
        // the same flag.
        dialog.setCanceledOnTouchOutside(cancelable);
        return dialog;
    }

    /** Shows, or updates when already shown, the bottom sheet with "done of total" progress. */
    public static void showBottomProgress(Context context, int done, int total, String title, String message,
                                          boolean cancelable) {
        // A new sheet is built when none exists or the last one was dismissed, for instance by the
        // user when it was cancelable, so a hidden sheet is never updated unseen.
        if (sBottomProgress == null || !sBottomProgress.isShowing()) {
            sBottomProgress = new BottomSheetDialog(context);
            sBottomProgress.setContentView(R.layout.dialog_bottom_progress);
        }
        sBottomProgress.setCancelable(cancelable);
        ((TextView) sBottomProgress.findViewById(R.id.txt_progress_title)).setText(title);
        ((TextView) sBottomProgress.findViewById(R.id.txt_progress_message)).setText(message);
        ((TextView) sBottomProgress.findViewById(R.id.txt_progress_count)).setText(done + "/" + total);
        ProgressBar bar = sBottomProgress.findViewById(R.id.progress_bar);
        // The maximum is kept at least 1, so a total of 0 still gives a valid bar; done 3 with
        // total 0 shows "3/0" and a full bar.
        bar.setMax(Math.max(total, 1));
        bar.setProgress(done);
        // show() is called only for a new or hidden sheet; an update to a visible sheet just
        // changes its texts and bar.
        if (!sBottomProgress.isShowing()) {
            sBottomProgress.show();
        }
    }

    /**
     * A searchable list of rows ("name" shown, "code" as the id) under the title; the listener gets
     * the picked row as a Picker.
     */
    public static void showFilterableDialogFragment(androidx.fragment.app.FragmentManager fragmentManager, String title,
            java.util.List<java.util.HashMap> rows,
            org.hisp.dhis.client.sdk.ui.adapters.OnPickerItemClickListener listener) {
        org.hisp.dhis.client.sdk.ui.models.Picker root = org.hisp.dhis.client.sdk.ui.models.Picker.create(title);
        // A null list gives a picker with a title and no children.
        if (rows != null) {
            for (java.util.HashMap row : rows) {
                // "code" becomes the child's id and "name" its label; concatenating with "" turns
                // a missing key into the text "null" instead of throwing.
                root.addChild(org.hisp.dhis.client.sdk.ui.models.Picker.create(row.get("code") + "", row.get("name") + "", root));
            }
        }
        org.hisp.dhis.client.sdk.ui.fragments.FilterableDialogFragment dialog =
                org.hisp.dhis.client.sdk.ui.fragments.FilterableDialogFragment.newInstance(root);
        // The listener is set before show() so it is in place before the user can pick a row.
        dialog.setOnPickerItemClickListener(listener);
        dialog.show(fragmentManager, org.hisp.dhis.client.sdk.ui.fragments.FilterableDialogFragment.TAG);
    }

    /**
     * The state history of an event: its current state (StateFlow) and each row that
     * KtvDbHelper.insertStateDetail appended for it, oldest first.
     */
    public static void showStateDetailsDiaLog(Context context, String programUid, String eventUid) {
        com.quatalia.farmxtension.data.local.KtvDbHelper db =
                com.quatalia.farmxtension.data.local.KtvDbHelper.getInstance();
        StringBuilder text = new StringBuilder();
        // Current states come first, one line per StateFlow row.
        for (Object o : db.execSql2("select action from StateFlow where eventUid = ?", eventUid)) {
            text.append(((java.util.Map) o).get("action")).append("\n");
        }
        // "created" holds epoch milliseconds as text; they are shown in the device time zone with
        // Latin digits.
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm", java.util.Locale.US);
        // Ordering by id after created keeps insertion order for rows stamped in the same
        // millisecond.
        for (Object o : db.execSql2("select action, title, message, created from "
                + com.quatalia.farmxtension.data.local.DbOpenHelper.TABLE_STATE_DETAIL
                + " where event_uid = ? order by created, id", eventUid)) {
            java.util.Map row = (java.util.Map) o;
            String created = (String) row.get("created");
            // Each history row is its own block after a blank line: time and action, then "title:
            // message".
            text.append("\n").append(created == null ? "" : format.format(new java.util.Date(Long.parseLong(created))))
                    .append(" ").append(row.get("action"))
                    .append("\n").append(row.get("title")).append(": ").append(row.get("message"));
        }
        // The title is the program's name; when both queries return nothing, the empty-state
        // string is shown instead.
        new AlertDialog.Builder(context)
                .setTitle(com.quatalia.farmxtension.data.local.KtvDbHelper.getUidtoName(programUid))
                .setMessage(text.length() == 0 ? context.getString(R.string.state_details_empty) : text.toString())
                .setPositiveButton(R.string.dialog_action_ok, null)
                .show();
    }

    /**
     * Clearing the field makes the next showBottomProgress build a fresh sheet; with no sheet the
     * call does nothing.
     */
    public static void hideBottomProgress() {
        if (sBottomProgress != null) {
            if (sBottomProgress.isShowing()) {
                sBottomProgress.dismiss();
            }
            sBottomProgress = null;
        }
    }
}
