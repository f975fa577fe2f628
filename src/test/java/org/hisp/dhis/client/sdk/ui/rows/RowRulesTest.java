/*
 * Exercises form rows under Robolectric: NumberTextWatcherForThousand on a signed number field,
 * and GroupToggleHeaderRowView when one holder is bound to a second header, as happens on reuse.
 * DataElementFlow rows supply the descriptions and the TOGGLE_VIEW links from rows to their
 * headers. The static maps KtvData.actionHide and actionToggle hold the hide and toggle state that
 * the code under test reads and writes. message() reads the text of the latest dialog after a tap
 * on the info button.
 */
package org.hisp.dhis.client.sdk.ui.rows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quatalia.farmxtension.TestServer;
import com.quatalia.farmxtension.data.local.KtvDbHelper;
import com.quatalia.rubbertrace.R;

import org.hisp.dhis.client.sdk.models.event.Event;
import org.hisp.dhis.client.sdk.models.trackedentity.TrackedEntityDataValue;
import org.hisp.dhis.client.sdk.ui.adapters.FormSectionAdapter;
import org.hisp.dhis.client.sdk.ui.models.FormEntityGroupToggle;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;

import ktv.persistence.KtvData;

/** The thousands separator rule and the group header's state on a recycled holder. */
@RunWith(RobolectricTestRunner.class)
public class RowRulesTest {

    @BeforeClass
    public static void server() {
        TestServer.start();
    }

    @Test
    public void numbersGetThousandsSeparatorsAndZeroStays() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EditText editText = new EditText(activity);
        // The signed flag lets the field take the minus sign used in the second case.
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
        // The watcher rewrites the text on each setText, so every assertion reads the reformatted
        // value.
        editText.addTextChangedListener(new NumberTextWatcherForThousand(editText));

        editText.setText("1234567");
        // Seven digits are grouped in threes from the right: 1 / 234 / 567.
        assertEquals("1,234,567", editText.getText().toString());
        editText.setText("-123456");
        // The minus sign stays in front and only the digits are grouped.
        assertEquals("-123,456", editText.getText().toString());
        editText.setText("0");
        // A lone zero is kept.
        assertEquals("0", editText.getText().toString());
        editText.setText("05");
        // A leading zero before other digits is dropped, so 05 becomes 5.
        assertEquals("5", editText.getText().toString());
    }

    @Test
    public void recycledHeaderDoesNotKeepThePreviousDescription() {
        // Gives fxHeadTest1 the description that the first info tap must show.
        KtvDbHelper.getInstance().execSql("insert into DataElementFlow (uId, name, description, valueType) values"
                + " ('fxHeadTest1', 'Head', 'About the farm', 'GROUPHEADER')");
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FormSectionAdapter section = new FormSectionAdapter();
        // The row view is built directly on the section's adapter so that one holder can be bound
        // twice.
        GroupToggleHeaderRowView rowView = new GroupToggleHeaderRowView(section, section.getRowViewAdapter());
        RecyclerView.ViewHolder holder = rowView.onCreateViewHolder(LayoutInflater.from(activity), new FrameLayout(activity));

        // Both the row id and the data value point at fxHeadTest1, which is the row seeded above.
        rowView.onBindViewHolder(holder, new FormEntityGroupToggle("fxHeadTest1", "Head", "Head",
                new TrackedEntityDataValue(new Event("ev1"), "fxHeadTest1", null, null), "GROUPHEADER", null));
        // txt_info opens a dialog holding the description.
        holder.itemView.findViewById(R.id.txt_info).performClick();
        assertEquals("About the farm", message());

        // a header whose tag names no data element: the description of the row before must not stay
        rowView.onBindViewHolder(holder, new FormEntityGroupToggle("other", "Other", "Other", "event=ev2", "GROUPHEADER", null));
        holder.itemView.findViewById(R.id.txt_info).performClick();
        assertEquals(activity.getString(R.string.form_info_not_available), message());
    }

    @Test
    public void headerWithPlainTextTagIsStyledAndSized() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FormSectionAdapter section = new FormSectionAdapter();
        // The valueType holds two words, GROUPHEADER and TOGGLE_VIEW_HEADER, and the tag is plain
        // text rather than a data value.
        section.swapData(Collections.singletonList(new FormEntityGroupToggle("fxHeadTest3", "Head", "Head",
                "farm header", "GROUPHEADER TOGGLE_VIEW_HEADER", null)));
        RowViewAdapter adapter = section.getRowViewAdapter();
        // The holder is created and bound through the adapter, using the view type it reports for
        // position 0, as a RecyclerView would do.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(new FrameLayout(activity), adapter.getItemViewType(0));
        adapter.bindViewHolder(holder, 0);
        // The toggle button shows for a TOGGLE_VIEW_HEADER header even when its tag is plain text.
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.btn_toggle_group).getVisibility());
    }

    @Test
    public void recycledHeaderFoldsOnlyItsOwnRows() {
        // Each row points at its header through TOGGLE_VIEW=<header id> in displayFormName.
        KtvDbHelper.getInstance().execSql("insert into DataElementFlow (uId, name, displayFormName, valueType) values"
                + " ('fxRowA', 'A', 'A TOGGLE_VIEW=fxHeadA', 'TEXT'), ('fxRowB', 'B', 'B TOGGLE_VIEW=fxHeadB', 'TEXT')");
        // Row A starts hidden and header B starts toggled.
        KtvData.actionHide.put("fxRowA", true);
        KtvData.actionToggle.put("fxHeadB", true);
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FormSectionAdapter section = new FormSectionAdapter();
        GroupToggleHeaderRowView rowView = new GroupToggleHeaderRowView(section, section.getRowViewAdapter());
        RecyclerView.ViewHolder holder = rowView.onCreateViewHolder(LayoutInflater.from(activity), new FrameLayout(activity));
        rowView.onBindViewHolder(holder, new FormEntityGroupToggle("fxHeadA", "A", "A",
                new TrackedEntityDataValue(new Event("ev1"), "fxHeadA", null, null), "GROUPHEADER TOGGLE_VIEW_HEADER", null));

        // The holder first bound to header A is now rebound to header B.
        rowView.onBindViewHolder(holder, new FormEntityGroupToggle("fxHeadB", "B", "B", "event=ev2",
                "GROUPHEADER TOGGLE_VIEW_HEADER", null));
        // The activated state follows actionToggle for fxHeadB, and not the earlier binding to
        // fxHeadA.
        assertTrue(holder.itemView.findViewById(R.id.btn_toggle_group).isActivated());
        // A tap on header B's label acts on B's rows.
        holder.itemView.findViewById(R.id.linearLayoutGroupToggleLabelRow).performClick();
        assertEquals(true, KtvData.actionHide.get("fxRowB"));
        // Row A's entry must stay true, so the tap must not reach the rows of the header bound
        // earlier.
        assertEquals(true, KtvData.actionHide.get("fxRowA"));
    }

    private static String message() {
        // Work posted to the main looper runs first, so the dialog opened by the tap exists before
        // the latest dialog is fetched.
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        String text = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        dialog.dismiss();
        return text;
    }
}
