/*
 * Runs BackupDataWorker through the synchronous WorkManager from TestWork and inspects the backup
 * folder that RestoreDatabaseRepository names. Each test gets a fresh WorkManager in setUp and has
 * it closed in tearDown, so work from one test never reaches the next.
 */
package com.quatalia.farmxtension.data.remote.worker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.work.WorkInfo;

import com.quatalia.farmxtension.TestServer;
import com.quatalia.farmxtension.TestWork;
import com.quatalia.farmxtension.ui.restore.RestoreDatabaseRepository;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.UUID;

/** The backup worker copies the database file, named after the backup type, or fails. */
@RunWith(RobolectricTestRunner.class)
public class BackupDataWorkerTest {

    private Context context;

    @BeforeClass
    public static void server() {
        TestServer.start();
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        TestWork.init(context);
    }

    @After
    public void tearDown() {
        TestWork.close(context);
    }

    @Test
    public void eachTypeWritesItsBackupCopy() throws Exception {
        // A LOGOUT run and an AUTO run each leave one file in the backup folder.
        assertEquals(WorkInfo.State.SUCCEEDED, run(BackupDataWorker.BACKUP_TYPE.LOGOUT));
        assertEquals(WorkInfo.State.SUCCEEDED, run(BackupDataWorker.BACKUP_TYPE.AUTO));

        String[] names = RestoreDatabaseRepository.getBackupDir(context).list();
        assertEquals(2, names.length);
        File database = context.getDatabasePath(com.quatalia.farmxtension.data.local.DbOpenHelper.DATABASE_NAME);
        for (String name : names) {
            // Names are logout_ or prerestore_ plus fourteen digits and .db; each size equals the
            // live database file, so every file is a whole copy.
            assertTrue(name, name.matches("(logout|prerestore)_\\d{14}\\.db"));
            assertEquals(database.length(), new File(RestoreDatabaseRepository.getBackupDir(context), name).length());
        }
    }

    @Test
    public void backupFailsWhenItCannotWriteTheCopy() throws Exception {
        // a plain file where the backup folder belongs
        File dir = RestoreDatabaseRepository.getBackupDir(context);
        // createNewFile returns true only when nothing existed at that path, so the worker now
        // meets a plain file where it needs a folder.
        assertTrue(dir.createNewFile());

        assertEquals(WorkInfo.State.FAILED, run(BackupDataWorker.BACKUP_TYPE.AUTO));
    }

    private WorkInfo.State run(BackupDataWorker.BACKUP_TYPE type) throws Exception {
        // backupData enqueues the work and returns its id; with TestWork's direct executors the
        // work has already run when its info is read.
        UUID id = BackupDataWorker.backupData("backup-test", type);
        return WorkerTests.info(context, id).getState();
    }
}
