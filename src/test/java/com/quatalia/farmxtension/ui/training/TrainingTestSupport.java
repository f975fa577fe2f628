/*
 * Gives the training tests one setup, teardown and polling helper. setUp marks the app online,
 * grants storage reading, initialises the test work, idles the main looper, then seeds two
 * completed SME events. tearDown closes the test work. waitFor drives the main looper until a
 * condition holds.
 */
package com.quatalia.farmxtension.ui.training;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import com.quatalia.farmxtension.TestWork;
import com.quatalia.farmxtension.data.local.KtvDbHelper;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** What the training tests share: a connected phone, synchronous work, the SMEs of the trainings. */
final class TrainingTestSupport {

    /**
     * Only static helpers, so no instances.
     */
    private TrainingTestSupport() {
    }

    static void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        TestWork.online(app);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        TestWork.init(app);
        shadowOf(Looper.getMainLooper()).idle(); // the settings download of the app's start
        KtvDbHelper db = KtvDbHelper.getInstance();
        // The download test later expects this first uid, SmeMaju0001, on its training event.
        sme(db, "evSmeMaju1", "SmeMaju0001", "Koperasi Maju");
        sme(db, "evSmeSjht1", "SmeSjhtr001", "Koperasi Sejahtera");
    }

    static void tearDown() {
        TestWork.close(RuntimeEnvironment.getApplication());
    }

    /**
     * Adds one COMPLETED event of a fixed program with an empty stage, then stores the uid and the
     * name as two data values in one insert; the arguments event, uid, event, name fill its four
     * placeholders in order.
     */
    private static void sme(KtvDbHelper db, String event, String uid, String name) {
        db.execSql("insert into EventFlow (uId, status, program, programStage) values (?, 'COMPLETED', 'vFurzwwsv0Z', '')", event);
        db.execSql("insert into TrackedEntityDataValueFlow (event, dataElement, value) values (?, 'jU6z5gS32p1', ?), (?, 'AOQpIP0yNP6', ?)",
                event, uid, event, name);
    }

    /** Runs the main looper until the condition holds (background loaders and requests finish meanwhile). */
    static void waitFor(String what, BooleanSupplier condition) {
        // The deadline is wall-clock: with 20 ms sleeps that is at most about 750 passes before
        // fail throws, so a timeout never returns normally.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Rethrown unchecked so callers need no throws clause.
                throw new IllegalStateException(e);
            }
        }
        fail("timed out waiting for " + what);
    }
}
