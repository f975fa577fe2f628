package com.quatalia.farmxtension.ui.chat_history;

import androidx.fragment.app.Fragment;

/**
 * Screen of a part of the app that is not in this source drop; kept as a plain fragment so that
 * ActivityComponent can name it.
 */
public class ChatHistoryFragment extends Fragment {
}
