package com.quatalia.farmxtension.ui.common;

import android.content.ContentValues;

import com.quatalia.farmxtension.data.local.DatabaseHelper;
import com.quatalia.farmxtension.ui.base.BasePresenter;
import com.quatalia.farmxtension.ui.base.MvpView;
import com.quatalia.farmxtension.util.AppHelper;

import javax.inject.Inject;

/**
 * Records the screens a user views (screen name and an optional detail such as the opened item)
 * in the local table ktv_tracking. Nothing is sent to a server.
 */
public class TrackingPresenter extends BasePresenter<MvpView> {

    public static final String TABLE_TRACKING = "ktv_tracking";

    private final DatabaseHelper mDatabaseHelper;

    @Inject
    public TrackingPresenter(DatabaseHelper databaseHelper) {
        mDatabaseHelper = databaseHelper;
    }

    /** Stores one screen view; detail may be null. */
    public void sendTracking(String screen, String detail) {
        ContentValues values = new ContentValues();
        values.put("screen", screen);
        values.put("detail", detail);
        values.put("user_id", AppHelper.getCurrUser());
        values.put("created", System.currentTimeMillis());
        mDatabaseHelper.getBriteDb().insert(TABLE_TRACKING, values);
    }
}
