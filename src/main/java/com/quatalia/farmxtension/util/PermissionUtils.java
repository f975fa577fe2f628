package com.quatalia.farmxtension.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.quatalia.farmxtension.data.local.PreferencesHelper;

import java.util.ArrayList;

/**
 * Runtime permissions of a fragment: checks them, asks for the missing ones (after the rationale
 * when the system advises it) and reports the outcome to the callback. The fragment passes its
 * onRequestPermissionsResult on to {@link #onRequestPermissionsResult}.
 */
public class PermissionUtils {

    public interface PermissionResultCallback {
        void onPermissionGranted(int requestCode);

        void onPartialPermissionGranted(int requestCode, ArrayList<String> grantedPermissions);

        void onPermissionDenied(int requestCode);

        void onNeverAskAgain(int requestCode);
    }

    /** Preference prefix marking a permission that was asked for once, e.g. permission_asked_android.permission.CAMERA. */
    private static final String PREF_ASKED = "permission_asked_";

    private final Fragment mFragment;
    private final PermissionResultCallback mCallback;

    public PermissionUtils(Fragment fragment, PermissionResultCallback callback) {
        mFragment = fragment;
        mCallback = callback;
    }

    public boolean havePermission(String permission) {
        return ContextCompat.checkSelfPermission(mFragment.requireContext(), permission)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True when the permission is not granted, was asked for before and the system no longer
     * shows the request ("don't ask again", or blocked by policy).
     */
    public boolean permissionPermanentlyDenied(String permission) {
        return !havePermission(permission) && prefs().getBoolean(PREF_ASKED + permission, false)
                && !mFragment.shouldShowRequestPermissionRationale(permission);
    }

    /**
     * Reports onPermissionGranted at once when all permissions are granted; otherwise asks for the
     * missing ones, first showing the rationale when showRationale is set and the system advises it.
     */
    public void checkPermission(ArrayList<String> permissions, String rationale, int requestCode, boolean showRationale) {
        ArrayList<String> missing = new ArrayList<>();
        boolean explain = false;
        for (String permission : permissions) {
            if (!havePermission(permission)) {
                missing.add(permission);
                explain |= mFragment.shouldShowRequestPermissionRationale(permission);
            }
        }
        if (missing.isEmpty()) {
            mCallback.onPermissionGranted(requestCode);
        } else if (showRationale && explain) {
            new AlertDialog.Builder(mFragment.requireContext())
                    .setMessage(rationale)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> request(missing, requestCode))
                    .setNegativeButton(android.R.string.cancel, (dialog, which) -> mCallback.onPermissionDenied(requestCode))
                    .show();
        } else {
            request(missing, requestCode);
        }
    }

    /** The answer to a request of {@link #checkPermission}; an empty answer (request cancelled) is ignored. */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (permissions.length == 0 || grantResults.length < permissions.length) {
            return;
        }
        ArrayList<String> granted = new ArrayList<>();
        boolean neverAskAgain = false;
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                neverAskAgain |= !mFragment.shouldShowRequestPermissionRationale(permissions[i]);
            }
        }
        if (granted.size() == permissions.length) {
            mCallback.onPermissionGranted(requestCode);
        } else if (!granted.isEmpty()) {
            mCallback.onPartialPermissionGranted(requestCode, granted);
        } else if (neverAskAgain) {
            mCallback.onNeverAskAgain(requestCode);
        } else {
            mCallback.onPermissionDenied(requestCode);
        }
    }

    @SuppressWarnings("deprecation")
    private void request(ArrayList<String> permissions, int requestCode) {
        SharedPreferences.Editor editor = prefs().edit();
        for (String permission : permissions) {
            editor.putBoolean(PREF_ASKED + permission, true);
        }
        editor.apply();
        mFragment.requestPermissions(permissions.toArray(new String[0]), requestCode);
    }

    private SharedPreferences prefs() {
        return mFragment.requireContext().getSharedPreferences(PreferencesHelper.PREF_FILE_NAME, Context.MODE_PRIVATE);
    }
}
