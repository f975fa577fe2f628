package ktv.persistence;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

/**
 * Starts a barcode scanner app through its public SCAN intent and reads the scanned text from the
 * result.
 */
public class IntentIntegrator {

    public static final int REQUEST_CODE = 0x0000c0de;
    private static final String ACTION_SCAN = "com.google.zxing.client.android.SCAN";
    private static final String EXTRA_RESULT = "SCAN_RESULT";

    private final Activity activity;

    public IntentIntegrator(Activity activity) {
        this.activity = activity;
    }

    /** Returns false when no scanner app is installed. */
    public boolean initiateScan() {
        Intent intent = new Intent(ACTION_SCAN);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            activity.startActivityForResult(intent, REQUEST_CODE);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /** The scanned text of a scan result, or null for another request, a cancel or no data. */
    public static String parseActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode != REQUEST_CODE || resultCode != Activity.RESULT_OK || intent == null) {
            return null;
        }
        return intent.getStringExtra(EXTRA_RESULT);
    }
}
