/*
 * Provides the training feature's local tables and its menu handling for a module interface.
 * createTable empties six training tables and then makes sure each one exists, while clearTable
 * only empties them. listenforAction subscribes to an event bus and opens the dashboard screen
 * when a matching menu action arrives. All SQL goes through the shared KtvDbHelper instance as
 * multi-statement strings. Database errors are printed rather than thrown, so callers of either
 * table method never see a failure.
 */
package com.quatalia.farmxtension;

import android.app.Activity;
import android.content.Context;

import com.quatalia.farmxtension.data.local.KtvDbHelper;
import com.quatalia.farmxtension.ui.dashboard.DashboardActivity;

import java.util.List;
import java.util.UUID;

import ktv.persistence.KtvActionEvent;
import ktv.persistence.RxBus;

import rx.functions.Action1;

public class KtvCustomModule implements KtvModuleInterface {

    @Override
    public void clearTable() {

        try {
            // Rows are removed but the tables stay. None of the six tables references another, so
            // the order of the deletes does not matter.
            KtvDbHelper.getInstance().execMultiSql("delete from ktv_farmer_training;\n" +
                    "delete from ktv_training_participant;\n" +
                    "delete from ktv_training_attendance_file;\n" +
                    "delete from ktv_training_attendance;\n" +
                    "delete from ktv_training_date;\n" +
                    "delete from ktv_training_state;\n");
        } catch (Exception e) {
            // Errors are only printed, and the method returns normally. If the helper throws
            // because a table does not exist yet, as before the first createTable, the exception
            // ends here.
            e.printStackTrace();
        }
    }


    @Override
    public void createTable() {
        // Runs before the CREATE statements, so every call to createTable discards all training
        // rows already stored. On a first run against missing tables the clear may fail, and
        // clearTable swallows that failure.
        clearTable();

        try {
            // IF NOT EXISTS leaves an existing table untouched, so a column added to these
            // definitions will not reach a device whose table was already made. Only
            // ktv_farmer_training has a key, an autoincrement training_id. The other five tables
            // carry training_id as a plain integer with no constraint linking them to it.
            KtvDbHelper.getInstance().execMultiSql("CREATE TABLE IF NOT EXISTS `ktv_farmer_training` (\n" +
                    "\t`training_id`\tINTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\n" +
                    "\t`training_id2`\tTEXT,\n" +
                    "\t`topic`\tTEXT,\n" +
                    "\t`subtopic`\tTEXT,\n" +
                    "\t`province`\tTEXT,\n" +
                    "\t`district`\tTEXT,\n" +
                    "\t`tot_location`\tTEXT,\n" +
                    "\t`start_date`\tTEXT,\n" +
                    "\t`end_date`\tTEXT,\n" +
                    "\t`status`\tTEXT,\n" +
                    "\t`facilitator1`\tTEXT,\n" +
                    "\t`facilitator2`\tTEXT,\n" +
                    "\t`country`\tTEXT,\n" +
                    "\t`batch`\tTEXT,\n" +
                    "\t`duration`\tINTEGER,\n" +
                    "\t`cert_program`\tTEXT,\n" +
                    "\t`cert_holder`\tTEXT,\n" +
                    "\t`sme_name`\tTEXT,\n" +
                    "\t`sme_id`\tTEXT\n" +
                    ");" +

                    "CREATE TABLE IF NOT EXISTS `ktv_training_participant` (\n" +
                    "\t`training_id`\tINTEGER,\n" +
                    "\t`farmer_id`\tTEXT,\n" +
                    "\t`farmer_name`\tTEXT,\n" +
                    "\t`w_start`\tTEXT,\n" +
                    "\t`w_end`\tTEXT,\n" +
                    "\t`b_start`\tTEXT,\n" +
                    "\t`b_end`\tTEXT,\n" +
                    "\t`farmer_family`\tTEXT,\n" +
                    "\t`farmer_labour`\tTEXT,\n" +
                    "\t`farmer_type`\tTEXT\n" +
                    ");" +

                    "CREATE TABLE IF NOT EXISTS `ktv_training_attendance_file` (\n" +
                    "\t`training_id`\tINTEGER,\n" +
                    "\t`file_name`\tTEXT,\n" +
                    "\t`day`\tINTEGER\n" +
                    ");" +

                    "CREATE TABLE IF NOT EXISTS `ktv_training_attendance` (\n" +
                    "\t`training_id`\tINTEGER,\n" +
                    "\t`farmer_id`\tTEXT,\n" +
                    "\t`subtitute_name`\tTEXT,\n" +
                    "\t`file_name`\tTEXT,\n" +
                    "\t`training_date`\tTEXT,\n" +
                    "\t`day`\tINTEGER,\n" +
                    "\t`first_session`\tINTEGER,\n" +
                    "\t`second_session`\tINTEGER,\n" +
                    "\t`subtitute_type`\tTEXT,\n" +
                    "\t`subtitute_id`\tTEXT\n" +
                    ");" +

                    "CREATE TABLE IF NOT EXISTS `ktv_training_date` (\n" +
                    "\t`training_id`\tINTEGER,\n" +
                    "\t`training_date`\tTEXT,\n" +
                    "\t`day`\tINTEGER\n" +
                    ");" +

                    "CREATE TABLE IF NOT EXISTS `ktv_training_state` (\n" +
                    "\t`training_id`\tINTEGER,\n" +
                    "\t`status`\tTEXT,\n" +
                    "\t`timestamp`\tINTEGER);");
        } catch (Exception e) {
            // A failure in any of the statements is printed and not rethrown.
            e.printStackTrace();
        }
    }

    @Override
    public List<UUID> syncDownloadCustomMetadata() {
        // Returns null instead of a list, so a caller must check for null before iterating.
        return null;
    }

    @Override
    public void listenforAction(Context context) {
        // Each call adds another subscription, which is neither kept nor disposed. distinct()
        // passes only objects not equal, by equals, to one already seen on that subscription, so a
        // repeated equal event triggers nothing.
        RxBus.getRxBus().toObserverable().distinct().subscribe(new Action1<Object>() {
            @Override
            public void call(Object objectReceive) {
                // Anything else on the bus is ignored.
                if (objectReceive instanceof KtvActionEvent) {

                    KtvActionEvent event = (KtvActionEvent) objectReceive;
                    String action = event.getAction();
                    Activity activity = event.getActivity();

                    // Action text is matched ignoring case. The intent is built from the context
                    // given to listenforAction but started from the event's own activity. Other
                    // actions, including the transaction menu, do nothing.
                    if ("Menu Dashboard".equalsIgnoreCase(action)) {
                        activity.startActivity(DashboardActivity.getStartIntent(context));
                    } else if ("Menu Transaction".equalsIgnoreCase(action)) {
                    }

                }
            }
        });
    }
}
