/*
 * Declares the app-wide injection graph built from ApplicationModule, and the objects it hands to
 * dependent components such as ConfigPersistentComponent.
 */
package com.quatalia.farmxtension.injection.component;

import android.app.Application;
import android.content.Context;

import com.quatalia.farmxtension.data.DataManager;
import com.quatalia.farmxtension.data.local.DatabaseHelper;
import com.quatalia.farmxtension.data.local.PreferencesHelper;
import com.quatalia.farmxtension.injection.ApplicationContext;
import com.quatalia.farmxtension.injection.module.ApplicationModule;

import javax.inject.Singleton;

import dagger.Component;

@Singleton
@Component(modules = ApplicationModule.class)
public interface ApplicationComponent {

    /**
     * The qualifier keeps this Context apart from an activity's Context binding.
     */
    @ApplicationContext
    Context context();

    Application application();

    DataManager dataManager();

    PreferencesHelper preferencesHelper();

    DatabaseHelper databaseHelper();
}
