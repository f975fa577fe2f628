package com.quatalia.farmxtension.ui.ticket;

import com.quatalia.farmxtension.ui.base.BaseActivity;

/**
 * Screen of a part of the app that is not in this source drop; kept as a plain activity so that
 * ActivityComponent can name it.
 */
public class CustomTicketActivity extends BaseActivity {
}
