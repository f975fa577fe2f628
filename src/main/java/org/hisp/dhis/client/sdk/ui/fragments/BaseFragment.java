package org.hisp.dhis.client.sdk.ui.fragments;

import androidx.fragment.app.Fragment;

/**
 * Base of the app's fragments: the host activity offers Back to the current fragment first.
 */
public class BaseFragment extends Fragment {

    /** @return true when the fragment handled Back itself. */
    public boolean onBackPressed() {
        return false;
    }
}
