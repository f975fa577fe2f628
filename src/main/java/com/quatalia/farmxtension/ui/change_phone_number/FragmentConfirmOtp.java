package com.quatalia.farmxtension.ui.change_phone_number;

import androidx.fragment.app.Fragment;

/**
 * Screen of a part of the app that is not in this source drop; kept as a plain fragment so that
 * ActivityComponent can name it.
 */
public class FragmentConfirmOtp extends Fragment {
}
