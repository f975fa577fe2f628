package com.quatalia.farmxtension.data.local;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.hisp.dhis.client.sdk.ui.models.Picker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Plain SQL access to the app database for the screens and workers. One instance is shared; it is
 * made by DatabaseHelper (and by DbOpenHelper while the database is created).
 */
public class KtvDbHelper {

    private static KtvDbHelper sInstance;

    /** Cache of ktv_setting, filled by loadKtvSetting(). */
    private static final HashMap<String, String> sSettings = new HashMap<>();

    private final SQLiteDatabase mDb;

    public KtvDbHelper(SQLiteDatabase database) {
        mDb = database;
        sInstance = this;
        loadKtvSetting();
    }

    public static KtvDbHelper getInstance() {
        return sInstance;
    }

    /** First column of the first row, or "" when there is no row or the value is NULL. */
    public String getValue(String sql) {
        try (Cursor cursor = mDb.rawQuery(sql, null)) {
            if (cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getString(0);
            }
        }
        return "";
    }

    /** Runs one statement. */
    public void execSql(String sql) {
        mDb.execSQL(sql);
    }

    /** Runs one or more statements separated by ';', in one transaction. */
    public void execMultiSql(String sql) {
        mDb.beginTransaction();
        try {
            for (String statement : splitStatements(sql)) {
                mDb.execSQL(statement);
            }
            mDb.setTransactionSuccessful();
        } finally {
            mDb.endTransaction();
        }
    }

    /** All rows, each a HashMap from column name (or alias) to its text value (null for NULL); args fill the ? parameters. */
    public ArrayList execSql2(String sql, String... args) {
        ArrayList<HashMap<String, String>> rows = new ArrayList<>();
        try (Cursor cursor = mDb.rawQuery(sql, args)) {
            String[] columns = cursor.getColumnNames();
            while (cursor.moveToNext()) {
                HashMap<String, String> row = new HashMap<>();
                for (int i = 0; i < columns.length; i++) {
                    row.put(columns[i], cursor.isNull(i) ? null : cursor.getString(i));
                }
                rows.add(row);
            }
        }
        return rows;
    }

    /**
     * Kept for the callers that close after their queries. The database is shared with SqlBrite and
     * every query above closes its own cursor, so there is nothing to close and the next caller
     * keeps working.
     */
    public void closeDb() {
    }

    /** Appends a row to the state history of an event. */
    public void insertStateDetail(String eventUid, String action, String title, String message) {
        ContentValues values = new ContentValues();
        values.put("event_uid", eventUid);
        values.put("action", action);
        values.put("title", title);
        values.put("message", message);
        values.put("created", System.currentTimeMillis());
        mDb.insert(DbOpenHelper.TABLE_STATE_DETAIL, null, values);
    }

    public void loadKtvSetting() {
        HashMap<String, String> settings = new HashMap<>();
        try (Cursor cursor = mDb.rawQuery("select setting_key, setting_value from ktv_setting", null)) {
            while (cursor.moveToNext()) {
                settings.put(cursor.getString(0), cursor.getString(1));
            }
        } catch (Exception e) {
            // no settings table yet: the cache stays empty
        }
        synchronized (sSettings) {
            sSettings.clear();
            sSettings.putAll(settings);
        }
    }

    /** A cached ktv_setting value, "" when the key is unknown. */
    public static String getKtvSetting(String key) {
        synchronized (sSettings) {
            String value = sSettings.get(key);
            return value == null ? "" : value;
        }
    }

    /** Display name of a program, data element, option set or option uid; the uid when unknown. */
    public static String getUidtoName(String uid) {
        String name = sInstance.lookUp("select coalesce(displayName, name) from ProgramFlow where uId = ?1 union all "
                + "select coalesce(displayFormName, name) from DataElementFlow where uId = ?1 union all "
                + "select name from OptionSetFlow where uId = ?1 union all "
                + "select name from OptionFlow where uId = ?1", uid);
        return name.length() == 0 ? uid : name;
    }

    /** Description of a data element or program uid, "" when there is none. */
    public static String getUidtoDesc(String uid) {
        return sInstance.lookUp("select description from DataElementFlow where uId = ?1 union all "
                + "select description from ProgramFlow where uId = ?1", uid);
    }

    /**
     * The program tree of the menus: the programs of ktv_programs (server setting program_conf) in
     * their order, each under its parent when the parent is listed too; all programs by name when
     * no setting was received yet. Description and hint (icon file name) come from ProgramFlow.
     */
    public Picker getKtvProgram() {
        Picker root = Picker.create("ktv_program");
        String sql = "select p.uId, p.name, p.description, p.icon, k.parent_uid from ktv_programs k"
                + " join ProgramFlow p on p.uId = k.programuid order by k.programorder";
        if (getValue("select count(*) from ktv_programs").equals("0")) {
            sql = "select uId, name, description, icon, null from ProgramFlow order by name";
        }
        List<Picker> programs = new ArrayList<>();
        List<String> parentIds = new ArrayList<>();
        HashMap<String, Picker> byId = new HashMap<>();
        try (Cursor cursor = mDb.rawQuery(sql, null)) {
            while (cursor.moveToNext()) {
                Picker program = Picker.create(cursor.getString(0), cursor.getString(1), root);
                program.setDescription(cursor.getString(2));
                program.setHint(cursor.getString(3));
                programs.add(program);
                parentIds.add(cursor.getString(4));
                byId.put(program.getId(), program);
            }
        }
        for (int i = 0; i < programs.size(); i++) {
            Picker parent = parentIds.get(i) == null ? null : byId.get(parentIds.get(i));
            (parent == null || parent == programs.get(i) ? root : parent).addChild(programs.get(i));
        }
        return root;
    }

    /** Runs one statement with the values of its ? parameters. */
    public void execSql(String sql, Object... args) {
        mDb.execSQL(sql, args);
    }

    /**
     * Saves the value of (event, data element): updates its TrackedEntityDataValueFlow row, or adds
     * one (storedBy from the tag, a TrackedEntityDataValue) when there is none, and marks a synced
     * event TO_UPDATE so that the change is uploaded.
     */
    public void updateTrackedEntitiyDataValue(Object tag, String value, String eventUid, String dataElementUid) {
        ContentValues values = new ContentValues();
        values.put("value", value);
        int updated = mDb.update("TrackedEntityDataValueFlow", values, "event = ? and dataElement = ?",
                new String[]{eventUid, dataElementUid});
        if (updated == 0) {
            values.put("event", eventUid);
            values.put("dataElement", dataElementUid);
            if (tag instanceof org.hisp.dhis.client.sdk.models.trackedentity.TrackedEntityDataValue) {
                values.put("storedBy", ((org.hisp.dhis.client.sdk.models.trackedentity.TrackedEntityDataValue) tag).getStoredBy());
            }
            mDb.insert("TrackedEntityDataValueFlow", null, values);
        }
        mDb.execSQL("update StateFlow set action = 'TO_UPDATE' where eventUid = ? and action = 'SYNCED'", new Object[]{eventUid});
    }

    private String lookUp(String sql, String uid) {
        try (Cursor cursor = mDb.rawQuery(sql, new String[]{uid})) {
            while (cursor.moveToNext()) {
                if (!cursor.isNull(0) && cursor.getString(0).length() > 0) {
                    return cursor.getString(0);
                }
            }
        }
        return "";
    }

    /** Splits a script on ';' outside quotes and drops empty statements. */
    static List<String> splitStatements(String sql) {
        List<String> statements = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        char quote = 0;
        for (char c : sql.toCharArray()) {
            if (quote != 0) {
                if (c == quote) {
                    quote = 0;
                }
            } else if (c == '\'' || c == '"' || c == '`') {
                quote = c;
            } else if (c == ';') {
                addStatement(statements, current);
                continue;
            }
            current.append(c);
        }
        addStatement(statements, current);
        return statements;
    }

    private static void addStatement(List<String> statements, StringBuilder current) {
        String statement = current.toString().trim();
        if (statement.length() > 0) {
            statements.add(statement);
        }
        current.setLength(0);
    }
}
