package com.quatalia.farmxtension.ui.restore;

import android.content.Context;

import com.quatalia.farmxtension.BoilerplateApplication;
import com.quatalia.farmxtension.data.local.DbOpenHelper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Backups of the app database: a copy of the database file in the app's backup folder.
 */
public class RestoreDatabaseRepository {

    public static final String BACKUP_DIR = "backup";

    /** Backup taken before a logout wipes the user's data. */
    public boolean doBackupLogout() {
        return backup("logout");
    }

    /** Backup taken before a restore replaces the database. */
    public boolean doBackupPreRestore() {
        return backup("prerestore");
    }

    public static File getBackupDir(Context context) {
        return new File(context.getFilesDir(), BACKUP_DIR);
    }

    private boolean backup(String kind) {
        Context context = BoilerplateApplication.mContext;
        File database = context.getDatabasePath(DbOpenHelper.DATABASE_NAME);
        File dir = getBackupDir(context);
        if (!database.exists() || (!dir.isDirectory() && !dir.mkdirs())) {
            return false;
        }
        String stamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
        try {
            Files.copy(database.toPath(), new File(dir, kind + "_" + stamp + ".db").toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
