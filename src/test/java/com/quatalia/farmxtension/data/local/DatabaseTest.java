/*
 * Checks the database as the app creates it, the upgrade step for the training state table, and
 * how KtvDbHelper reads single values and runs batches of SQL. Three tests share the singleton
 * helper on the application's database; the upgrade test builds its own in-memory database, so the
 * app's copy is left untouched.
 */
package com.quatalia.farmxtension.data.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.quatalia.farmxtension.TestServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The database as the app creates it, its upgrade rule and the SQL helper's contract. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    @BeforeClass
    public static void server() {
        TestServer.start();
    }

    @Test
    public void createdDatabaseHasTablesAndMetadata() {
        KtvDbHelper db = KtvDbHelper.getInstance();
        for (String table : new String[]{"EventFlow", "StateFlow", "ProgramFlow", "TrackedEntityDataValueFlow",
                "DataElementFlow", "OptionSetFlow", "OptionFlow", "ktv_setting", "ktv_translation", "ktv_programs",
                "ktv_summary_color", DbOpenHelper.TABLE_STATE_DETAIL, "forecast", "ktv_farmer_training",
                "ktv_training_participant", "ktv_training_attendance_file", "ktv_training_attendance",
                "ktv_training_date", "ktv_training_state"}) {
            // getValue returns the matched name, and an absent table gives the empty text, so the
            // mismatch is reported under that table's name.
            assertEquals(table, table, db.getValue(
                    "select name from sqlite_master where type = 'table' and name = '" + table + "'"));
        }
        // The program metadata is filled at creation, not only declared: a program uid resolves to
        // its name and ProgramFlow has rows.
        assertEquals("Training", KtvDbHelper.getUidtoName("hx7W90MiJIM"));
        assertTrue(Integer.parseInt(db.getValue("select count(*) from ProgramFlow")) > 0);
    }

    @Test
    public void upgradeAddsTimestampOnlyForBuild22OrLower() {
        // The expectation: an old version of 1022 or of 22 gets a timestamp column, while 1023
        // gets none.
        assertEquals(1, timestampColumns(1022));
        assertEquals(0, timestampColumns(1023));
        assertEquals(1, timestampColumns(22));
    }

    private static int timestampColumns(int oldVersion) {
        // A null path gives an in-memory database that holds only the one table the upgrade
        // touches.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE ktv_training_state (training_id INTEGER, status TEXT)");
        DatabaseHelper.onUpgrade(db, oldVersion, DbOpenHelper.DATABASE_VERSION);
        int count = new KtvDbHelper(db).getValue(
                "select count(*) from pragma_table_info('ktv_training_state') where name = 'timestamp'").equals("1") ? 1 : 0;
        db.close();
        return count;
    }

    @Test
    public void getValueGivesEmptyTextForNoRowAndNull() {
        KtvDbHelper db = KtvDbHelper.getInstance();
        // A query with no row and a row whose value is null both come back as the empty text, so
        // callers cannot tell them apart.
        assertEquals("", db.getValue("select setting_value from ktv_setting where setting_key = 'none'"));
        assertEquals("", db.getValue("select null"));
    }

    @Test
    public void multiSqlKeepsSemicolonsInsideQuotesAndSettingsReload() {
        KtvDbHelper db = KtvDbHelper.getInstance();
        // One value holds a semicolon inside quotes and another an escaped quote, so the batch has
        // to be split only on semicolons outside quotes.
        db.execMultiSql("delete from ktv_setting; insert into ktv_setting values ('a', 'x;y'); "
                + "insert into ktv_setting values ('b', 'it''s');");
        // getKtvSetting reads what loadKtvSetting cached, so the reload must come first; an
        // unknown key gives the empty text.
        db.loadKtvSetting();
        assertEquals("x;y", KtvDbHelper.getKtvSetting("a"));
        assertEquals("it's", KtvDbHelper.getKtvSetting("b"));
        assertEquals("", KtvDbHelper.getKtvSetting("missing"));
        db.closeDb();
        // After closeDb, execSql2 still answers with both rows, so the helper can be used again
        // after closing.
        assertEquals(2, db.execSql2("select * from ktv_setting").size());
    }
}
