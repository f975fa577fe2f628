package com.quatalia.farmxtension.ui.forget_password.new_ui;

import androidx.fragment.app.Fragment;

/**
 * Screen of a part of the app that is not in this source drop; kept as a plain fragment so that
 * ActivityComponent can name it.
 */
public class FragmentResetPassword extends Fragment {
}
