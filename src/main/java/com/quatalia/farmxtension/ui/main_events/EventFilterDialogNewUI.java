package com.quatalia.farmxtension.ui.main_events;

import androidx.fragment.app.DialogFragment;

import java.util.List;

/**
 * Filter and sort dialog of the event lists. Only its callback is used in this source drop.
 */
public class EventFilterDialogNewUI extends DialogFragment {

    /** Called with the chosen filter values and sort order when the user applies the dialog. */
    public interface OnFilterAppliedListener {
        void onFilterApplied(List<String> filter, List<String> sort);
    }
}
