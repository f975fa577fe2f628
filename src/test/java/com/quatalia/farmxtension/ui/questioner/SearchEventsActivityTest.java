/*
 * Robolectric test of the event picker as the training detail screen uses it. Farmers are seeded
 * as COMPLETED events with a name and an sme value, and the activity is started for the program
 * with an excluded uid and an sme value. The list's adapter items are "name - sme" strings; typing
 * in the search field narrows them, while checks made under one filter survive clearing it. On
 * done, the picked uids come back as one SearchEventPicker on the RxBus and the activity finishes.
 */
package com.quatalia.farmxtension.ui.questioner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import com.quatalia.farmxtension.R;
import com.quatalia.farmxtension.TestServer;
import com.quatalia.farmxtension.data.local.KtvDbHelper;

import org.hisp.dhis.client.sdk.ui.models.SearchEventPicker;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import ktv.persistence.RxBus;
import rx.Subscription;

/** Picking farmers as the training detail screen does. */
@RunWith(RobolectricTestRunner.class)
public class SearchEventsActivityTest {

    @BeforeClass
    public static void server() {
        TestServer.start();
    }

    @Test
    public void searchLeavesOutExcludedUidsAndReturnsThePickedOnes() {
        // Three farmers share sme-1 and one has sme-2, so the sme value is what drops evF04.
        farmer("evF01", "Ani", "sme-1");
        farmer("evF02", "Budi", "sme-1");
        farmer("evF03", "Citra", "sme-1");
        farmer("evF04", "Dewi", "sme-2");
        List<Object> bus = new ArrayList<>();
        Subscription subscription = RxBus.getRxBus().toObserverable().subscribe(bus::add);

        // With evF01 and "sme-1" among the arguments, evF01 and the sme-2 farmer are left out,
        // leaving 2 items.
        Intent intent = SearchEventsActivity.getStartIntent(RuntimeEnvironment.getApplication(),
                "QxauNvjcpBw", "", "evF01", "sme-1");
        SearchEventsActivity activity = Robolectric.buildActivity(SearchEventsActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.search_events_list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Budi - sme-1", list.getAdapter().getItem(0));
        assertEquals("Citra - sme-1", list.getAdapter().getItem(1));

        // Checks Budi, at position 0 of the unfiltered list.
        list.performItemClick(list.getChildAt(0), 0, 0);
        ((EditText) activity.findViewById(R.id.search_events_text)).setText("cit");
        assertEquals(1, list.getAdapter().getCount());
        // Position 0 now means Citra, since positions follow the filtered list.
        list.performItemClick(list.getChildAt(0), 0, 0);
        ((EditText) activity.findViewById(R.id.search_events_text)).setText("");
        // With the filter cleared, Budi is back at position 0 and still checked.
        assertTrue(list.isItemChecked(0));

        activity.findViewById(R.id.btn_search_events_done).performClick();
        ShadowLooper.idleMainLooper();
        subscription.unsubscribe();
        assertEquals(1, bus.size());
        // Both picked uids come back joined by '$' in list order, evF02 before evF03.
        assertEquals("evF02$evF03", ((SearchEventPicker) bus.get(0)).getSelectedUid());
        assertTrue(activity.isFinishing());
    }

    private static void farmer(String uid, String name, String sme) {
        KtvDbHelper db = KtvDbHelper.getInstance();
        db.execSql("insert into EventFlow (uId, status, program, programStage) values (?, 'COMPLETED', 'QxauNvjcpBw', 'fxFarmerReg')", uid);
        db.execSql("insert into TrackedEntityDataValueFlow (event, dataElement, value) values (?, 'hgRo1qiF4rQ', ?), (?, 'fxFarmerSme', ?)",
                uid, name, uid, sme);
    }
}
