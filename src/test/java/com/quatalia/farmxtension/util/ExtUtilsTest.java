/*
 * Calls the Kotlin helpers in ExtUtils from Java through their ExtUtilsKt facade, under
 * Robolectric, with TestServer started once before either test. One test parses a JSON object with
 * a decimal, a null, an empty string and a name. The other seeds StateFlow rows in several states
 * and checks which events count as not yet synced.
 */
package com.quatalia.farmxtension.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quatalia.farmxtension.TestServer;
import com.quatalia.farmxtension.data.local.KtvDbHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The null-safe JSON helpers give "0" for missing, null and empty values; checkStateFlow reads StateFlow. */
@RunWith(RobolectricTestRunner.class)
public class ExtUtilsTest {

    @BeforeClass
    public static void server() {
        TestServer.start();
    }

    @Test
    public void jsonHelpersGiveZeroForMissingNullAndEmpty() {
        JsonObject json = JsonParser.parseString("{\"price\":\"12.75\",\"none\":null,\"empty\":\"\",\"name\":\"Siti\"}")
                .getAsJsonObject();

        // The decimal string 12.75 gives "12", which is the part before the point and not a
        // rounded 13.
        assertEquals("12", ExtUtilsKt.checkNullObjectIntSplit(json, "price"));
        assertEquals("Siti", ExtUtilsKt.checkNullObjectString(json, "name"));
        // An absent key, a JSON null and an empty string are each checked, with the key as the
        // assertion message so a failure names its case.
        for (String key : new String[]{"missing", "none", "empty"}) {
            assertEquals(key, "0", ExtUtilsKt.checkNullObjectIntSplit(json, key));
            assertEquals(key, "0", ExtUtilsKt.checkNullObjectString(json, key));
        }
        // checkIsNullIntJob returns an int, so a missing key gives 0 rather than "0".
        assertEquals(0, ExtUtilsKt.checkIsNullIntJob(json, "missing"));
        assertEquals(12, ExtUtilsKt.checkIsNullInt("12.75"));
        // The literal text "null" is treated as a missing value.
        assertEquals("0", ExtUtilsKt.checkIsNullString("null"));
    }

    @Test
    public void checkStateFlowIsTrueOnlyForUnsentEvents() {
        KtvDbHelper db = KtvDbHelper.getInstance();
        // Each id names the state its row holds; evNone gets no row at all.
        db.execSql("insert into StateFlow (eventUid, action) values ('evToPost', 'TO_POST'), ('evError', 'ERROR'),"
                + " ('evSynced', 'SYNCED'), ('evSending', 'IN_PROCESS')");

        assertTrue(ExtUtilsKt.checkStateFlow("evToPost"));
        assertTrue(ExtUtilsKt.checkStateFlow("evError"));
        assertFalse(ExtUtilsKt.checkStateFlow("evSynced"));
        // IN_PROCESS gives false as SYNCED does, so only TO_POST and ERROR give true.
        assertFalse(ExtUtilsKt.checkStateFlow("evSending"));
        // An event with no StateFlow row gives false rather than failing.
        assertFalse(ExtUtilsKt.checkStateFlow("evNone"));
    }
}
