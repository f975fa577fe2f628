/*
 * Drives the filterable picker in a Robolectric activity. DialogFactory opens it with row maps
 * keyed by name and code, and the test types a search term and checks that the list shrinks. It
 * then taps the one remaining row and checks the Picker handed to the callback.
 */
package org.hisp.dhis.client.sdk.ui.rows;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.quatalia.farmxtension.R;
import com.quatalia.farmxtension.TestServer;
import com.quatalia.farmxtension.util.DialogFactory;

import org.hisp.dhis.client.sdk.ui.fragments.FilterableDialogFragment;
import org.hisp.dhis.client.sdk.ui.models.Picker;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** The searchable picker that the training filter opens with rows of {name, code}. */
@RunWith(RobolectricTestRunner.class)
public class FilterablePickerTest {

    @BeforeClass
    public static void server() {
        TestServer.start();
    }

    @Test
    public void typedTextNarrowsTheRowsAndTheTappedOneIsReturned() {
        // setup() takes the activity through to resumed, so its fragment manager can show a
        // dialog.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<HashMap> rows = new ArrayList<>();
        rows.add(row("Lampung-Lampung Barat", "1401"));
        rows.add(row("Bengkulu-Bengkulu Utara", "1402"));
        List<Picker> picked = new ArrayList<>();

        DialogFactory.showFilterableDialogFragment(activity.getSupportFragmentManager(), "Location", rows, picked::add);
        // Showing a DialogFragment commits a transaction that runs on the main looper, so the
        // looper is drained before the fragment is looked up by its tag.
        ShadowLooper.idleMainLooper();
        FilterableDialogFragment dialog = (FilterableDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(FilterableDialogFragment.TAG);
        ListView list = dialog.getDialog().findViewById(R.id.filterable_list);
        assertEquals(2, list.getAdapter().getCount());

        ((EditText) dialog.getDialog().findViewById(R.id.filterable_search)).setText("bengkulu");
        // The lower-case term "bengkulu" still keeps the Bengkulu row, so matching ignores case.
        assertEquals(1, list.getAdapter().getCount());
        // Position 0 counts within the filtered list, so it is the Bengkulu row and not the first
        // row passed in.
        list.performItemClick(null, 0, 0);

        assertEquals(1, picked.size());
        assertEquals("Bengkulu-Bengkulu Utara", picked.get(0).getName());
        // The row's code becomes the Picker's id and its name the Picker's name.
        assertEquals("1402", picked.get(0).getId());
    }

    /**
     * Builds one row with the two keys the picker is given here.
     */
    private static HashMap<String, String> row(String name, String code) {
        HashMap<String, String> row = new HashMap<>();
        row.put("name", name);
        row.put("code", code);
        return row;
    }
}
