/*
 * Builds the upload body for a stored event and starts its upload. getPayload reads event, state
 * and data-value rows through KtvDbHelper and has SQLite assemble the JSON text in one query. It
 * chooses between a whole chain of linked events and the single event. sync hands the event uid
 * and a configured upload URL to UploadDataWorker and returns the work id it gets back. One shared
 * instance is handed out by getInstance.
 */
package com.quatalia.farmxtension;

import android.util.Log;

import com.quatalia.farmxtension.data.local.KtvDbHelper;
import com.quatalia.farmxtension.data.remote.worker.SyncKtvUploadEventWorker;
import com.quatalia.farmxtension.data.remote.worker.UploadDataWorker;
import com.quatalia.farmxtension.ui.questioner.SyncEvent;

import java.util.UUID;

public class KtvSyncEvent implements SyncEvent {

    private static KtvSyncEvent INSTANCE;

    /**
     * Created on the first call; later calls return the same object.
     */
    public static KtvSyncEvent getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new KtvSyncEvent();
        }
        return INSTANCE;
    }

    // Doubles single quotes so the value stays inside an SQL string literal
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    @Override
    public String getPayload(String eventUid) {

        // The escaped uid is spliced into every query below. A null uid stays null, and Java
        // concatenation then writes the text null into the SQL.
        String safeUid = escapeSql(eventUid);

        // Matches only when one of the event's data values equals the event's own uid. The branch
        // below depends on this result.
        String selfLinkQuery = "select event from TrackedEntityDataValueFlow where event = '" + safeUid + "' and value = '" + safeUid + "'";

        String event = KtvDbHelper.getInstance().getValue(selfLinkQuery);
        // A non-empty result means the self-link exists and the payload spans linked events.
        // Otherwise only this event is sent.
        if (event.length() > 0) {
            // Selection goes in two steps: first the events holding a value equal to the uid, then
            // every event holding a value equal to any of those. Example: A stores A, B stores A,
            // C stores B. Step one gives A and B, and step two gives A, B and C, sent ordered by
            // created time if COMPLETED. The left join to StateFlow acts as an inner join, since a
            // NULL action fails NOT IN. Events with no state row are left out, as are SYNCED and
            // TO_DELETE ones.
            String linkedEventsQuery = "select '{ \"events\": [' || group_concat(\n" +
                    "'{ \"coordinate\": { \"latitude\": 0, \"longitude\": 0}, ' ||\n" +
                    "'\"created\": \"' || t1.eventDate || '\", ' ||\n" +
                    "'\"eventDate\": \"' || t1.eventDate || '\", ' ||\n" +
                    "'\"lastUpdated\": \"' || IFNULL(t1.lastUpdated, '') || '\", ' ||\n" +
                    "'\"orgUnit\": \"' || t1.orgUnit || '\", ' ||\n" +
                    "'\"program\": \"' || t1.program || '\", ' ||\n" +
                    "'\"programName\": \"' || t1.programName || '\", ' ||\n" +
                    "'\"programStage\": \"' || t1.programStage || '\", ' ||\n" +
                    "'\"status\": \"' || t1.status || '\", ' ||\n" +
                    "'\"action\": \"' || t1.action || '\", ' ||\n" +
                    "'\"event\": \"' || t1.uid || '\", ' ||\n" +
                    "(select '\"dataValues\": [ ' || group_concat('{\"dataElement\": \"' || TrackedEntityDataValueFlow.dataElement || '\", ' ||\n" +
                    "\t   '\"fieldName\": \"' || DataElementFlow.name || '\", ' ||\n" +
                    "\t   '\"storedBy\": \"' || TrackedEntityDataValueFlow.storedBy || '\", ' ||\n" +
                    "\t   '\"value\": \"' || \n" +
                    "\t CASE WHEN TrackedEntityDataValueFlow.value <> \"\" THEN \n" +
                    "\t       CASE WHEN DataElementFlow.valueType == \"TIME\" THEN \n" +
                    "\t\t  replace(TrackedEntityDataValueFlow.value, '\"', '\\\"')\n" +
                    "\t\t       ELSE \n" +
                    "\t\t           replace(TrackedEntityDataValueFlow.value, '\"', '\\\"')  \n" +
                    "\t\t     END " +
                    "         WHEN DataElementFlow.valueType == \"INTEGER\" THEN \n" +
                    "\t        '0' \n" +
                    "          WHEN DataElementFlow.valueType == \"NUMBER\" THEN \n" +
                    "\t        '0' \n" +
                    "          WHEN DataElementFlow.valueType == \"TIME\" THEN \n" +
                    "\t        '0' \n" +
                    "          WHEN DataElementFlow.valueType == \"TRUE_ONLY\" THEN \n" +
                    "\t        'false' \n" +
                    "\t     ELSE \n" +
                    "\t        '-'  \n" +
                    "\t     END \n" +
                    "\t || '\"} ') || ']' from TrackedEntityDataValueFlow \n" +
                    "\t   left join DataElementFlow on DataElementFlow.uid = TrackedEntityDataValueFlow.dataElement \n" +
                    "\t   where TrackedEntityDataValueFlow.event = t1.uid group by event) || '}'\n" +
                    "\t   ) || '] }'\n" +
                    "\t   \n" +
                    "from (\n" +
                    "select EventFlow.created, StateFlow.action, EventFlow.lastUpdated, EventFlow.eventDate, EventFlow.orgUnit, EventFlow.program, ProgramFlow.name programName, EventFlow.programStage, EventFlow.status, EventFlow.uid, StateFlow.\"action\"  from EventFlow\n" +
                    "left join StateFlow on StateFlow.eventUid = eventFlow.uid\n" +
                    "left join ProgramFlow on ProgramFlow.uid = eventFlow.program\n" +
                    "where stateflow.\"action\" NOT IN ('SYNCED', 'TO_DELETE') and eventflow.status = 'COMPLETED' and EventFlow.uid in (\n" +
                    "select distinct event from TrackedEntityDataValueFlow where TrackedEntityDataValueFlow.value in (select distinct event from TrackedEntityDataValueFlow where TrackedEntityDataValueFlow.value = '" + safeUid + "')\n" +
                    ") order by EventFlow.created asc) t1 ";

            // Each event object gets fixed 0,0 coordinates, "created" filled from eventDate, and
            // an empty string for a missing lastUpdated. Objects are joined with group_concat's
            // default comma, which gives valid array separators. When nothing qualifies,
            // group_concat yields NULL and the whole concatenation is NULL.
            return KtvDbHelper.getInstance().getValue(linkedEventsQuery);

        } else {

            // Same JSON shape for one event, with the same COMPLETED and action filters. Empty or
            // NULL values fall back by type: INTEGER and NUMBER give "0", TRUE_ONLY gives "false",
            // and others give "-". Unlike the linked query, an empty TIME value gives "-" here
            // rather than "0". Non-empty values have each double quote prefixed with a backslash.
            String singleEventQuery = "\n" +
                    "select '{ \"events\": [' || group_concat(\n" +
                    "'{ \"coordinate\": { \"latitude\": 0, \"longitude\": 0}, ' ||\n" +
                    "'\"created\": \"' || t1.eventDate || '\", ' ||\n" +
                    "'\"eventDate\": \"' || t1.eventDate || '\", ' ||\n" +
                    "'\"lastUpdated\": \"' || IFNULL(t1.lastUpdated, '') || '\", ' ||\n" +
                    "'\"orgUnit\": \"' || t1.orgUnit || '\", ' ||\n" +
                    "'\"program\": \"' || t1.program || '\", ' ||\n" +
                    "'\"programName\": \"' || t1.programName || '\", ' ||\n" +
                    "'\"programStage\": \"' || t1.programStage || '\", ' ||\n" +
                    "'\"status\": \"' || t1.status || '\", ' ||\n" +
                    "'\"action\": \"' || t1.action || '\", ' ||\n" +
                    "'\"event\": \"' || t1.uid || '\", ' ||\n" +
                    "(select '\"dataValues\": [ ' || group_concat('{\"dataElement\": \"' || TrackedEntityDataValueFlow.dataElement || '\", ' ||\n" +
                    "\t   '\"fieldName\": \"' || DataElementFlow.name || '\", ' ||\n" +
                    "\t   '\"storedBy\": \"' || TrackedEntityDataValueFlow.storedBy || '\", ' ||\n" +
                    "\t   '\"value\": \"' || \n" +
                    "\t CASE WHEN TrackedEntityDataValueFlow.value <> \"\" THEN \n" +
                    "\t   replace(TrackedEntityDataValueFlow.value, '\"', '\\\"')\n" +
                    "         WHEN DataElementFlow.valueType == \"INTEGER\" THEN \n" +
                    "\t        '0' \n" +
                    "          WHEN DataElementFlow.valueType == \"NUMBER\" THEN \n" +
                    "\t        '0' \n" +
                    "          WHEN DataElementFlow.valueType == \"TRUE_ONLY\" THEN \n" +
                    "\t        'false' \n" +
                    "\t     ELSE \n" +
                    "\t        '-'  \n" +
                    "\t     END \n" +
                    "\t || '\"} ') || ']' from TrackedEntityDataValueFlow \n" +
                    "\t   left join DataElementFlow on DataElementFlow.uid = TrackedEntityDataValueFlow.dataElement \n" +
                    "\t   where TrackedEntityDataValueFlow.event = t1.uid group by event) || '}'\n" +
                    "\t   ) || '] }'\n" +
                    "\t   \n" +
                    "from (\n" +
                    "select EventFlow.created, StateFlow.action, EventFlow.lastUpdated, EventFlow.eventDate, EventFlow.orgUnit, EventFlow.program, ProgramFlow.name programName, EventFlow.programStage, EventFlow.status, EventFlow.uid, StateFlow.\"action\" from EventFlow\n" +
                    "left join StateFlow on StateFlow.eventUid = eventFlow.uid\n" +
                    "left join ProgramFlow on ProgramFlow.uid = eventFlow.program\n" +
                    "where stateflow.\"action\" NOT IN ('SYNCED', 'TO_DELETE') and eventflow.status = 'COMPLETED'  and eventflow.uid = '" + safeUid + "') t1 ";

            // If the event is not COMPLETED, is SYNCED or TO_DELETE, or has no state row, no row
            // qualifies and the SQL result is NULL.
            return KtvDbHelper.getInstance().getValue(singleEventQuery);
        }
    }

    @Override
    public UUID sync(String eventUid) {

        // Logged at error level under a fixed tag on every call.
        Log.e("COFFEE", "SYNC EVENT: " + eventUid);

        // The upload URL is read from the stored setting sync_upload_event_url on each call. The
        // returned UUID is whatever UploadDataWorker.request gives back for this event.
        return UploadDataWorker.request(KtvDbHelper.getKtvSetting("sync_upload_event_url"), SyncKtvUploadEventWorker.class, eventUid);

    }
}
