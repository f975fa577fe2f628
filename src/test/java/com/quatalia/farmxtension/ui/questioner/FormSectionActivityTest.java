/*
 * Robolectric tests of the event form, started either with a new-event intent for a program or
 * with an open-event intent for an event uid. Events and their values are seeded straight into the
 * local database through KtvDbHelper by the farmer and family helpers. Rows are read only after
 * layout(), which drains the main looper and forces a tall measure and layout so every row is
 * bound and can be found by adapter position. Results are checked with SQL against EventFlow,
 * StateFlow and TrackedEntityDataValueFlow, and through objects published on the RxBus. KtvData's
 * toggle and hide collections are class-level and outlive an activity, so they are cleared before
 * each test.
 */
package com.quatalia.farmxtension.ui.questioner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.quatalia.farmxtension.R;
import com.quatalia.farmxtension.TestServer;
import com.quatalia.farmxtension.data.local.KtvDbHelper;

import org.hisp.dhis.client.sdk.ui.models.NewEventPicker;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import ktv.persistence.KtvData;
import ktv.persistence.RxBus;
import rx.Subscription;

/** The event form on the farmer registration program (metadata.json, stage fxFarmerReg). */
@RunWith(RobolectricTestRunner.class)
public class FormSectionActivityTest {

    /**
     * Program uid used both by the new-event intents and by the EventFlow rows that farmer()
     * seeds.
     */
    private static final String FARMER_PROGRAM = "QxauNvjcpBw";

    @BeforeClass
    public static void server() {
        TestServer.start();
    }

    /**
     * A group opened in one test would otherwise stay open in the next, since KtvData.actionToggle
     * is reached as a class field, not through the activity.
     */
    @Before
    public void foldedGroups() {
        KtvData.actionToggle.clear();
        KtvData.actionHide.clear();
    }

    @Test
    public void newEventIsSavedWithTwoValuesAndReported() {
        List<Object> bus = new ArrayList<>();
        // The subscription is made before the activity starts so the object published on save is
        // collected; bus::add keeps every published object in order.
        Subscription subscription = RxBus.getRxBus().toObserverable().subscribe(bus::add);
        FormSectionActivity activity = Robolectric.buildActivity(FormSectionActivity.class,
                FormSectionActivity.getNewMainEventIntent(context(), FARMER_PROGRAM)).setup().get();
        RecyclerView rows = layout(activity);

        ((EditText) row(rows, 0).findViewById(R.id.edittext_row_edittext)).setText("Budi Santoso");
        ((EditText) row(rows, 1).findViewById(R.id.edittext_row_edittext)).setText("F0012");
        // One click stores the event, its state and its values, publishes to the bus and finishes
        // the activity, all checked below.
        activity.findViewById(R.id.btn_form_save).performClick();
        // Unsubscribing before the asserts keeps later publications out of the list, so the size
        // check counts only what the save sent.
        subscription.unsubscribe();

        assertEquals(1, bus.size());
        String uid = ((NewEventPicker) bus.get(0)).getEvent();
        KtvDbHelper db = KtvDbHelper.getInstance();
        // Program, stage and status are joined with '|' in SQL, so one query checks three columns.
        assertEquals(FARMER_PROGRAM + "|fxFarmerReg|ACTIVE",
                db.getValue("select program || '|' || programStage || '|' || status from EventFlow where uId = '" + uid + "'"));
        // A new event is queued as TO_POST.
        assertEquals("TO_POST", db.getValue("select action from StateFlow where eventUid = '" + uid + "'"));
        assertEquals("Budi Santoso", value(uid, "hgRo1qiF4rQ"));
        assertEquals("F0012", value(uid, "WSgxCBozxdW"));
        // count(*) comes back as the text "2": only the two typed fields produced value rows.
        assertEquals("2", db.getValue("select count(*) from TrackedEntityDataValueFlow where event = '" + uid + "'"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void reopenedEventShowsItsValuesAndIsSavedForUpdate() {
        KtvDbHelper db = KtvDbHelper.getInstance();
        farmer("evFarmer001", "Siti", "");
        db.execSql("insert into TrackedEntityDataValueFlow (event, dataElement, value) values ('evFarmer001', 'fxTreeCount', '1234567')");
        // Opens the group whose rows include positions 4 and 5; with the collections cleared,
        // groupHeaderFoldsItsRows shows row 4 at height 0 while folded.
        KtvData.actionToggle.put("fxFarmHeadr", true);

        FormSectionActivity activity = Robolectric.buildActivity(FormSectionActivity.class,
                FormSectionActivity.getOpenEventIntent(context(), "evFarmer001")).setup().get();
        RecyclerView rows = layout(activity);

        assertEquals("Siti", ((EditText) row(rows, 0).findViewById(R.id.edittext_row_edittext)).getText().toString());
        EditText trees = row(rows, 5).findViewById(R.id.edittext_row_edittext);
        // The stored "1234567" is shown with thousands separators, while saving 2500 below stores
        // the plain digits.
        assertEquals("1,234,567", trees.getText().toString());

        trees.setText("2500");
        EditText size = row(rows, 4).findViewById(R.id.edittext_row_edittext);
        // getEvents turns each character into the down and up key events of the virtual keyboard
        // map.
        for (KeyEvent key : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents("12.5".toCharArray())) {
            size.dispatchKeyEvent(key); // typed, so the field's key listener decides what it takes
        }
        activity.findViewById(R.id.btn_form_save).performClick();
        assertEquals("2500", value("evFarmer001", "fxTreeCount"));
        // The decimal point got through the key listener, so "12.5" is stored whole.
        assertEquals("12.5", value("evFarmer001", "fxFarmSizeH"));
        // The untouched name is saved again along with the edited fields.
        assertEquals("Siti", value("evFarmer001", "hgRo1qiF4rQ"));
        // A SYNCED event that is saved again becomes TO_UPDATE.
        assertEquals("TO_UPDATE", db.getValue("select action from StateFlow where eventUid = 'evFarmer001'"));
    }

    @Test
    public void groupHeaderFoldsItsRows() {
        FormSectionActivity activity = Robolectric.buildActivity(FormSectionActivity.class,
                FormSectionActivity.getNewMainEventIntent(context(), FARMER_PROGRAM)).setup().get();
        RecyclerView rows = layout(activity);
        // In a new event the group starts folded, so its row is bound with a height of 0 in its
        // layout params.
        assertEquals(0, row(rows, 4).getLayoutParams().height);

        // Clicking the header opens the group; layout() must run again so the rows are re-laid out
        // before their heights are read.
        row(rows, 3).findViewById(R.id.linearLayoutGroupToggleLabelRow).performClick();
        rows = layout(activity);
        assertTrue(row(rows, 4).getHeight() > 0);
        assertTrue(row(rows, 5).getHeight() > 0);

        // A second click folds the group again, so the toggle flips state on each click.
        row(rows, 3).findViewById(R.id.linearLayoutGroupToggleLabelRow).performClick();
        rows = layout(activity);
        assertEquals(0, row(rows, 4).getHeight());
        assertEquals(0, row(rows, 5).getHeight());
    }

    @Test
    public void removingLinkedEventUpdatesTheValue() {
        // Two family events in another program and stage, both SYNCED, that the farmer's link
        // value can point to.
        family("evFamily001", "Ani", "SYNCED");
        family("evFamily002", "Rudi", "SYNCED");
        // The link value holds the two family uids joined by '$'.
        farmer("evFarmer002", "Siti", "evFamily001$evFamily002");

        FormSectionActivity activity = Robolectric.buildActivity(FormSectionActivity.class,
                FormSectionActivity.getOpenEventIntent(context(), "evFarmer002")).setup().get();
        RecyclerView rows = layout(activity);
        // Row 7 lists the linked events, one child view per uid in the value.
        LinearLayout linked = row(rows, 7).findViewById(R.id.search_event_list);
        assertEquals(2, linked.getChildCount());
        // Each label is the family event's two seeded values joined by " - ", e.g. "Ani" and
        // "farmer-1".
        assertEquals("Ani - farmer-1",
                ((TextView) linked.getChildAt(0).findViewById(R.id.search_event_item_label)).getText().toString());

        // Removing a linked event rewrites the value to the remaining uid and marks the event
        // TO_UPDATE at once, with no save click.
        linked.getChildAt(0).findViewById(R.id.search_event_item_remove).performClick();
        assertEquals("evFamily002", value("evFarmer002", "fxFamilyLnk"));
        assertEquals(1, linked.getChildCount());
        assertEquals("TO_UPDATE", KtvDbHelper.getInstance().getValue("select action from StateFlow where eventUid = 'evFarmer002'"));

        linked.getChildAt(0).findViewById(R.id.search_event_item_remove).performClick();
        // After the last removal the value reads as an empty string and the list has no children.
        assertEquals("", value("evFarmer002", "fxFamilyLnk"));
        assertEquals(0, linked.getChildCount());
    }

    @Test
    public void stateInfoShowsTheStoredFailureText() {
        family("evFamily003", "Ani", "ERROR");
        // The stored failure text carries HTML markup.
        KtvDbHelper.getInstance().execSql("update StateFlow set description = 'Upload failed: <b>HTTP 500</b>' where eventUid = 'evFamily003'");
        farmer("evFarmer003", "Siti", "evFamily003");

        FormSectionActivity activity = Robolectric.buildActivity(FormSectionActivity.class,
                FormSectionActivity.getOpenEventIntent(context(), "evFarmer003")).setup().get();
        RecyclerView rows = layout(activity);
        TextView state = ((LinearLayout) row(rows, 7).findViewById(R.id.search_event_list)).getChildAt(0)
                .findViewById(R.id.search_event_item_state);
        // The state label shows the linked event's StateFlow action.
        assertEquals("ERROR", state.getText().toString());

        state.performClick();
        // The dialog is shown through the main looper, so it must be drained before ShadowDialog
        // is asked.
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The markup is rendered, not shown as text: the message reads without the <b> tags.
        assertEquals("Upload failed: HTTP 500",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    private static RecyclerView layout(FormSectionActivity activity) {
        ShadowLooper.idleMainLooper();
        RecyclerView rows = activity.findViewById(R.id.rv_form_rows);
        // A 10000 px exact height is taller than all rows, so the RecyclerView binds every
        // position; a short height would leave later rows unbound and row() would throw.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 10000);
        return rows;
    }

    private static View row(RecyclerView rows, int position) {
        // findViewHolderForAdapterPosition returns null for a position that is not bound, so
        // callers must call layout() first.
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String value(String event, String dataElement) {
        // Returns the single value stored for this event and data element.
        return KtvDbHelper.getInstance().getValue("select value from TrackedEntityDataValueFlow where event = '" + event
                + "' and dataElement = '" + dataElement + "'");
    }

    private static void farmer(String uid, String name, String family) {
        KtvDbHelper db = KtvDbHelper.getInstance();
        // A farmer is an ACTIVE event of the farmer program at stage fxFarmerReg, SYNCED, with a
        // name value.
        db.execSql("insert into EventFlow (uId, status, program, programStage) values (?, 'ACTIVE', ?, 'fxFarmerReg')", uid, FARMER_PROGRAM);
        db.execSql("insert into StateFlow (eventUid, action) values (?, 'SYNCED')", uid);
        db.execSql("insert into TrackedEntityDataValueFlow (event, dataElement, value) values (?, 'hgRo1qiF4rQ', ?)", uid, name);
        // An empty family argument skips the link row entirely.
        if (family.length() > 0) {
            db.execSql("insert into TrackedEntityDataValueFlow (event, dataElement, value) values (?, 'fxFamilyLnk', ?)", uid, family);
        }
    }

    private static void family(String uid, String name, String state) {
        KtvDbHelper db = KtvDbHelper.getInstance();
        // A family is a COMPLETED event in another program and stage, whose StateFlow action is
        // the given state.
        db.execSql("insert into EventFlow (uId, status, program, programStage) values (?, 'COMPLETED', 'Ks2MagVIsGY', 'fxFamilyStg')", uid);
        db.execSql("insert into StateFlow (eventUid, action) values (?, ?)", uid, state);
        // Two value rows go in through one multi-row VALUES, so the uid is bound twice.
        db.execSql("insert into TrackedEntityDataValueFlow (event, dataElement, value) values (?, 'Ksjqr5rvOT2', ?), (?, 'UaGtgyPm2MH', 'farmer-1')", uid, name, uid);
    }
}
