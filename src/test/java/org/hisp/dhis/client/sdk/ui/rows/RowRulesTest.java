package org.hisp.dhis.client.sdk.ui.rows;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.text.InputType;
import android.view.LayoutInflater;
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
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
        editText.addTextChangedListener(new NumberTextWatcherForThousand(editText));

        editText.setText("1234567");
        assertEquals("1,234,567", editText.getText().toString());
        editText.setText("-123456");
        assertEquals("-123,456", editText.getText().toString());
        editText.setText("0");
        assertEquals("0", editText.getText().toString());
        editText.setText("05");
        assertEquals("5", editText.getText().toString());
    }

    @Test
    public void recycledHeaderDoesNotKeepThePreviousDescription() {
        KtvDbHelper.getInstance().execSql("insert into DataElementFlow (uId, name, description, valueType) values"
                + " ('fxHeadTest1', 'Head', 'About the farm', 'GROUPHEADER')");
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FormSectionAdapter section = new FormSectionAdapter();
        GroupToggleHeaderRowView rowView = new GroupToggleHeaderRowView(section, section.getRowViewAdapter());
        RecyclerView.ViewHolder holder = rowView.onCreateViewHolder(LayoutInflater.from(activity), new FrameLayout(activity));

        rowView.onBindViewHolder(holder, new FormEntityGroupToggle("fxHeadTest1", "Head", "Head",
                new TrackedEntityDataValue(new Event("ev1"), "fxHeadTest1", null, null), "GROUPHEADER", null));
        holder.itemView.findViewById(R.id.txt_info).performClick();
        assertEquals("About the farm", message());

        // a header whose tag names no data element: the description of the row before must not stay
        rowView.onBindViewHolder(holder, new FormEntityGroupToggle("other", "Other", "Other", "event=ev2", "GROUPHEADER", null));
        holder.itemView.findViewById(R.id.txt_info).performClick();
        assertEquals(activity.getString(R.string.form_info_not_available), message());
    }

    private static String message() {
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        String text = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        dialog.dismiss();
        return text;
    }
}
