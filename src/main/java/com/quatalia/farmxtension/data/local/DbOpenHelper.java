/*
 * Builds the app database the first time it is opened. onCreate runs every SCHEMA statement and
 * inserts the rows of the metadata asset inside one transaction, so a failure leaves no half-made
 * database. It then calls DatabaseHelper.onCreate and sets a flag. onOpen sees that flag once and
 * creates the KTV module's tables through a KtvDbHelper bound to this database. Version changes go
 * to DatabaseHelper.onUpgrade.
 */
package com.quatalia.farmxtension.data.local;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quatalia.farmxtension.KtvCustomModule;
import com.quatalia.farmxtension.injection.ApplicationContext;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Creates the app database: the tables that the app's SQL reads, the program metadata shipped in
 * assets/metadata.json, and the training tables of KtvCustomModule.
 */
@Singleton
public class DbOpenHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "farmxtension.db";
    /** Flavor part (rubber = 1) times 1000 plus the build part, as DatabaseHelper.onUpgrade reads it. */
    public static final int DATABASE_VERSION = 1000 + DatabaseHelper.DATABASE_FLAVOR_VERSION;
    public static final String METADATA_ASSET = "metadata.json";
    /**
     * KtvDbHelper.insertStateDetail writes to this table, and DataManager.clearAllData empties it
     * on logout.
     */
    public static final String TABLE_STATE_DETAIL = "ktv_state_detail";

    /**
     * These statements run only when no database file exists yet; an installed database gets
     * schema changes only through onUpgrade. Metadata rows must use the table and column names
     * declared here, or their insert throws.
     */
    private static final String[] SCHEMA = {
            "CREATE TABLE EventFlow (id INTEGER PRIMARY KEY AUTOINCREMENT, uId TEXT UNIQUE, created TEXT, lastUpdated TEXT,"
                    + " status TEXT, latitude REAL, longitude REAL, program TEXT, programStage TEXT, orgUnit TEXT,"
                    + " eventDate TEXT, dueDate TEXT, createdBy TEXT, modifiedBy TEXT)",
            "CREATE TABLE StateFlow (id INTEGER PRIMARY KEY AUTOINCREMENT, eventUid TEXT, action TEXT, description TEXT)",
            "CREATE TABLE ProgramFlow (id INTEGER PRIMARY KEY AUTOINCREMENT, uId TEXT UNIQUE, name TEXT, displayName TEXT, icon TEXT,"
                    + " description TEXT)",
            "CREATE TABLE ProgramStageFlow (id INTEGER PRIMARY KEY AUTOINCREMENT, uId TEXT UNIQUE, program TEXT, name TEXT)",
            "CREATE TABLE TrackedEntityDataValueFlow (id INTEGER PRIMARY KEY AUTOINCREMENT, event TEXT, dataElement TEXT,"
                    + " storedBy TEXT, value TEXT)",
            "CREATE TABLE DataElementFlow (id INTEGER PRIMARY KEY AUTOINCREMENT, uId TEXT UNIQUE, name TEXT,"
                    + " displayFormName TEXT, description TEXT, valueType TEXT, optionSet TEXT, code TEXT)",
            // the data elements of each program stage, in form order (the event form's rows)
            "CREATE TABLE ProgramStageDataElementFlow (id INTEGER PRIMARY KEY AUTOINCREMENT, programStage TEXT,"
                    + " dataElement TEXT, sortOrder INTEGER)",
            "CREATE TABLE OptionSetFlow (id INTEGER PRIMARY KEY AUTOINCREMENT, uId TEXT UNIQUE, name TEXT)",
            "CREATE TABLE OptionFlow (id INTEGER PRIMARY KEY AUTOINCREMENT, uId TEXT, name TEXT, code TEXT, optionSet TEXT)",
            "CREATE TABLE ktv_setting (setting_key TEXT, setting_value TEXT)",
            "CREATE TABLE ktv_translation (objectuid TEXT, objectproperty TEXT, objectclass TEXT, language TEXT, value TEXT)",
            "CREATE TABLE ktv_programs (programuid TEXT, parent_uid TEXT, programorder INTEGER)",
            "CREATE TABLE ktv_summary_color (program_uid TEXT, data_element TEXT, value TEXT, color TEXT)",
            "CREATE TABLE " + TABLE_STATE_DETAIL + " (id INTEGER PRIMARY KEY AUTOINCREMENT, event_uid TEXT, action TEXT,"
                    + " title TEXT, message TEXT, created INTEGER)",
            "CREATE TABLE forecast (dt INTEGER, dt_txt TEXT, temp REAL, description TEXT, icon TEXT)",
            "CREATE TABLE ktv_tracking (id INTEGER PRIMARY KEY AUTOINCREMENT, screen TEXT, detail TEXT, user_id TEXT,"
                    + " created INTEGER)",
    };

    private final Context mContext;

    @Inject
    public DbOpenHelper(@ApplicationContext Context context) {
        // SQLiteOpenHelper opens the database lazily, on the first database request, and compares
        // the stored version with DATABASE_VERSION to choose onCreate or onUpgrade.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // If any statement or metadata insert throws, endTransaction runs without
        // setTransactionSuccessful. The whole creation is then rolled back and the exception ends
        // the open.
        db.beginTransaction();
        try {
            for (String statement : SCHEMA) {
                db.execSQL(statement);
            }
            loadMetadata(db);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // This runs after the schema and metadata are committed, outside the transaction above.
        DatabaseHelper.onCreate(db);
        // SQLiteOpenHelper calls onOpen after onCreate on this same instance, so the flag is still
        // set when onOpen reads it.
        mCreated = true;
    }

    /** Set by onCreate: the KTV module's tables are made in onOpen, after the creating transaction. */
    private boolean mCreated;

    @Override
    public void onOpen(SQLiteDatabase db) {
        // The flag is cleared on first use, so later opens skip this. A database that already
        // existed at start never sets it, so the module tables are made only at creation.
        if (mCreated) {
            mCreated = false;
            // KtvCustomModule works through KtvDbHelper.getInstance(): give it this database. Its
            // createTable first clears the tables in a transaction of its own, which fails while
            // they do not exist; inside onCreate's transaction that would roll the creation back.
            new KtvDbHelper(db);
            new KtvCustomModule().createTable();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        DatabaseHelper.onUpgrade(db, oldVersion, newVersion);
    }

    /** Inserts every row of assets/metadata.json: {"Table": [{"column": value, ...}, ...], ...}. */
    private void loadMetadata(SQLiteDatabase db) {
        // A missing or unreadable asset becomes an IllegalStateException, which aborts onCreate
        // and rolls the creation back.
        try (Reader reader = new InputStreamReader(mContext.getAssets().open(METADATA_ASSET), StandardCharsets.UTF_8)) {
            JsonObject tables = JsonParser.parseReader(reader).getAsJsonObject();
            for (Map.Entry<String, JsonElement> table : tables.entrySet()) {
                // Each table's value must be an array of objects; any other shape throws and rolls
                // back.
                for (JsonElement row : table.getValue().getAsJsonArray()) {
                    ContentValues values = new ContentValues();
                    for (Map.Entry<String, JsonElement> cell : row.getAsJsonObject().entrySet()) {
                        // Every value is stored as text, and JSON null becomes SQL NULL. For
                        // example, "sortOrder": 3 is stored as "3", and the INTEGER affinity of
                        // sortOrder turns it back into 3. A nested object or array makes
                        // getAsString throw.
                        values.put(cell.getKey(), cell.getValue().isJsonNull() ? null : cell.getValue().getAsString());
                    }
                    // A duplicate value in a UNIQUE column, such as a repeated uId in ProgramFlow,
                    // throws here and rolls back the whole creation.
                    db.insertOrThrow(table.getKey(), null, values);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + METADATA_ASSET, e);
        }
    }
}
