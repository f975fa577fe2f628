/*
 * Builder takes the module, the constructor wires each provider in initialize, and each accessor
 * just calls its provider. Nothing is made until a first get, and dependencies are pulled through
 * other providers. For example, the first databaseHelper() call makes the DbOpenHelper, which asks
 * the module for a Context, and later calls return that same DatabaseHelper.
 */
package com.quatalia.farmxtension.injection.component;

import android.app.Application;
import android.content.Context;

import com.quatalia.farmxtension.data.DataManager;
import com.quatalia.farmxtension.data.DataManager_Factory;
import com.quatalia.farmxtension.data.local.DatabaseHelper;
import com.quatalia.farmxtension.data.local.DbOpenHelper;
import com.quatalia.farmxtension.data.local.PreferencesHelper;
import com.quatalia.farmxtension.data.remote.BluetoothReaderService;
import com.quatalia.farmxtension.data.remote.CoffeetraceService;
import com.quatalia.farmxtension.data.remote.LoanService;
import com.quatalia.farmxtension.data.remote.WeatherService;
import com.quatalia.farmxtension.injection.module.ApplicationModule;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * ApplicationComponent, written by hand in the shape of Dagger's output: one provider per binding,
 * the @Singleton ones wrapped in DoubleCheck so that each is made once.
 */
public final class DaggerApplicationComponent implements ApplicationComponent {
  private final ApplicationModule applicationModule;

  /**
   * Unscoped: each get calls the module's provideContext again.
   */
  private Provider<Context> provideContextProvider;

  private Provider<PreferencesHelper> preferencesHelperProvider;

  private Provider<DbOpenHelper> dbOpenHelperProvider;

  private Provider<DatabaseHelper> databaseHelperProvider;

  private Provider<WeatherService> provideWeatherServiceProvider;

  private Provider<CoffeetraceService> provideCoffeetraceServiceProvider;

  private Provider<BluetoothReaderService> bluetoothReaderServiceProvider;

  private Provider<LoanService> provideLoanServiceProvider;

  private Provider<DataManager> dataManagerProvider;

  private DaggerApplicationComponent(Builder builder) {
    this.applicationModule = builder.applicationModule;
    initialize();
  }

  public static Builder builder() {
    return new Builder();
  }

  private void initialize() {
    this.provideContextProvider = applicationModule::provideContext;
    // The lambdas read the provider fields when they run, not now, so their place within this
    // method does not matter to them.
    this.preferencesHelperProvider = DoubleCheck.provider(
        () -> new PreferencesHelper(provideContextProvider.get()));
    this.dbOpenHelperProvider = DoubleCheck.provider(
        () -> new DbOpenHelper(provideContextProvider.get()));
    this.databaseHelperProvider = DoubleCheck.provider(
        () -> new DatabaseHelper(dbOpenHelperProvider.get()));
    this.provideWeatherServiceProvider = DoubleCheck.provider(applicationModule::provideWeatherService);
    this.provideCoffeetraceServiceProvider = DoubleCheck.provider(applicationModule::provideCoffeetraceService);
    // BluetoothReaderService comes from its no-argument constructor, not from the module.
    this.bluetoothReaderServiceProvider = DoubleCheck.provider(BluetoothReaderService::new);
    this.provideLoanServiceProvider = DoubleCheck.provider(applicationModule::provideLoanService);
    // The factory takes the six provider objects as they are at this moment, so each must be
    // assigned above this line; a field still unset would be passed as null.
    this.dataManagerProvider = DoubleCheck.provider(DataManager_Factory.create(
        provideWeatherServiceProvider, preferencesHelperProvider, databaseHelperProvider,
        provideCoffeetraceServiceProvider, bluetoothReaderServiceProvider, provideLoanServiceProvider));
  }

  @Override
  public Context context() {
    return provideContextProvider.get();
  }

  @Override
  public Application application() {
    // No provider here: every call goes straight to the module.
    return applicationModule.provideApplication();
  }

  @Override
  public DataManager dataManager() {
    // Returns the one DataManager built by the DoubleCheck provider, shared by every caller of
    // this component.
    return dataManagerProvider.get();
  }

  @Override
  public PreferencesHelper preferencesHelper() {
    return preferencesHelperProvider.get();
  }

  @Override
  public DatabaseHelper databaseHelper() {
    return databaseHelperProvider.get();
  }

  public static final class Builder {
    private ApplicationModule applicationModule;

    private Builder() {
    }

    public Builder applicationModule(ApplicationModule applicationModule) {
      // checkNotNull throws a NullPointerException on null, so the check in build only catches a
      // builder whose setter was never called.
      this.applicationModule = Preconditions.checkNotNull(applicationModule);
      return this;
    }

    public ApplicationComponent build() {
      if (applicationModule == null) {
        throw new IllegalStateException(ApplicationModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerApplicationComponent(this);
    }
  }
}
