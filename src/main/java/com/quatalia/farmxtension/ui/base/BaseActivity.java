/*
 * Gives each screen a Dagger ActivityComponent whose parent ConfigPersistentComponent survives
 * configuration changes, and adds CAMERA grant forwarding, toolbar, error dialog and up-button
 * helpers. onCreate looks the parent up in a static map by activity id, onSaveInstanceState keeps
 * the id, and onDestroy drops the map entry unless the activity is being recreated.
 * activityComponent() returns null until onCreate has run.
 */
package com.quatalia.farmxtension.ui.base;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.quatalia.farmxtension.BoilerplateApplication;
import com.quatalia.farmxtension.R;
import com.quatalia.farmxtension.injection.component.ActivityComponent;
import com.quatalia.farmxtension.injection.component.ConfigPersistentComponent;
import com.quatalia.farmxtension.injection.component.DaggerConfigPersistentComponent;
import com.quatalia.farmxtension.injection.module.ActivityModule;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import ktv.persistence.CameraPermissionEvent;
import ktv.persistence.RxBus;

/**
 * Abstract activity that every other Activity in this application must extend. It handles
 * creation of Dagger components and makes sure that instances of ConfigPersistentComponent survive
 * across configuration changes.
 */
public class BaseActivity extends AppCompatActivity {

    private static final String KEY_ACTIVITY_ID = "KEY_ACTIVITY_ID";
    private static final AtomicLong NEXT_ID = new AtomicLong(0);
    /**
     * The map is static, so its entries outlive the activity object that a configuration change
     * recreates; it is keyed by activity id.
     */
    private static final Map<Long, ConfigPersistentComponent> sComponentsMap = new HashMap<>();

    private ActivityComponent mActivityComponent;
    private long mActivityId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Create the ActivityComponent and reuses cached ConfigPersistentComponent if this is
        // being called after a configuration change.
        mActivityId = savedInstanceState != null
                ? savedInstanceState.getLong(KEY_ACTIVITY_ID) : NEXT_ID.getAndIncrement();
        // A new activity takes the next counter value (0, then 1, and so on); a recreated one
        // reads its saved id and reuses the component stored under it. If the saved id has no
        // entry, as after a process restart, a new component is built for it.
        ConfigPersistentComponent configPersistentComponent = sComponentsMap.get(mActivityId);
        if (configPersistentComponent == null) {
            configPersistentComponent = DaggerConfigPersistentComponent.builder()
                    .applicationComponent(BoilerplateApplication.get(this).getComponent())
                    .build();
            sComponentsMap.put(mActivityId, configPersistentComponent);
        }
        // A new ActivityComponent is made on every onCreate because it holds this activity
        // instance, while its parent may be reused.
        mActivityComponent = configPersistentComponent.activityComponent(new ActivityModule(this));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(KEY_ACTIVITY_ID, mActivityId);
    }

    @Override
    protected void onDestroy() {
        // During a configuration change the entry stays for the new instance; otherwise it is
        // removed so the component can be collected.
        if (!isChangingConfigurations()) {
            sComponentsMap.remove(mActivityId);
        }
        super.onDestroy();
    }

    /** A CAMERA grant is told on the RxBus, for a capture that waits for it. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The loop is bounded by both arrays, so unequal lengths cannot overrun; one event is sent
        // for each granted CAMERA entry and none for a denial.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (Manifest.permission.CAMERA.equals(permissions[i])
                    && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                RxBus.getRxBus().send(new CameraPermissionEvent());
            }
        }
    }

    public ActivityComponent activityComponent() {
        return mActivityComponent;
    }

    /** Uses the layout's R.id.toolbar as the action bar, with the given title and an up button. */
    public void initToolbar(String title) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        // Layouts without R.id.toolbar keep whatever action bar the theme gives; setToolbarTitle
        // then uses setTitle if there is none.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setToolbarTitle(title);
    }

    public void setToolbarTitle(String title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        } else {
            setTitle(title);
        }
    }

    public void showError(String message) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up button closes this screen instead of navigating to a declared parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
