package com.quatalia.farmxtension.ui.forget_password.old_ui;

import com.quatalia.farmxtension.ui.base.BaseActivity;

/**
 * Screen of a part of the app that is not in this source drop; kept as a plain activity so that
 * ActivityComponent can name it.
 */
public class NewForgotPasswordActivity extends BaseActivity {
}
