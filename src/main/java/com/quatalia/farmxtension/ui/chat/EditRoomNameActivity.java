package com.quatalia.farmxtension.ui.chat;

import com.quatalia.farmxtension.ui.base.BaseActivity;

/**
 * Screen of a part of the app that is not in this source drop; kept as a plain activity so that
 * ActivityComponent can name it.
 */
public class EditRoomNameActivity extends BaseActivity {
}
