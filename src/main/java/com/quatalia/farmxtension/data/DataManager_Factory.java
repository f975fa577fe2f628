/*
 * Builds DataManager objects for Dagger from six providers: weather, preferences, database,
 * coffeetrace, Bluetooth reader and loan services. The constructor, or the static create method,
 * stores the providers. Each get() call passes them to provideInstance, which pulls one value from
 * every provider and passes them to the DataManager constructor in a fixed order. newDataManager
 * serves callers that already hold the six dependencies and need no providers.
 */
package com.quatalia.farmxtension.data;

import com.quatalia.farmxtension.data.local.DatabaseHelper;
import com.quatalia.farmxtension.data.local.PreferencesHelper;
import com.quatalia.farmxtension.data.remote.BluetoothReaderService;
import com.quatalia.farmxtension.data.remote.CoffeetraceService;
import com.quatalia.farmxtension.data.remote.LoanService;
import com.quatalia.farmxtension.data.remote.WeatherService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DataManager_Factory implements Factory<DataManager> {
  private final Provider<WeatherService> weatherServiceProvider;

  private final Provider<PreferencesHelper> preferencesHelperProvider;

  private final Provider<DatabaseHelper> databaseHelperProvider;

  private final Provider<CoffeetraceService> coffeetraceServiceProvider;

  private final Provider<BluetoothReaderService> btServiceProvider;

  private final Provider<LoanService> loanServiceProvider;

  public DataManager_Factory(
      Provider<WeatherService> weatherServiceProvider,
      Provider<PreferencesHelper> preferencesHelperProvider,
      Provider<DatabaseHelper> databaseHelperProvider,
      Provider<CoffeetraceService> coffeetraceServiceProvider,
      Provider<BluetoothReaderService> btServiceProvider,
      Provider<LoanService> loanServiceProvider) {
    this.weatherServiceProvider = weatherServiceProvider;
    this.preferencesHelperProvider = preferencesHelperProvider;
    this.databaseHelperProvider = databaseHelperProvider;
    this.coffeetraceServiceProvider = coffeetraceServiceProvider;
    this.btServiceProvider = btServiceProvider;
    this.loanServiceProvider = loanServiceProvider;
  }

  @Override
  public DataManager get() {
    // Each call constructs a new DataManager. Whether the dependencies inside it are shared
    // between calls depends on the scoping of each provider, not on this class.
    return provideInstance(weatherServiceProvider, preferencesHelperProvider, databaseHelperProvider, coffeetraceServiceProvider, btServiceProvider, loanServiceProvider);
  }

  public static DataManager_Factory create(
      Provider<WeatherService> weatherServiceProvider,
      Provider<PreferencesHelper> preferencesHelperProvider,
      Provider<DatabaseHelper> databaseHelperProvider,
      Provider<CoffeetraceService> coffeetraceServiceProvider,
      Provider<BluetoothReaderService> btServiceProvider,
      Provider<LoanService> loanServiceProvider) {
    // Equivalent to calling the constructor with the same six providers in the same order.
    return new DataManager_Factory(weatherServiceProvider, preferencesHelperProvider, databaseHelperProvider, coffeetraceServiceProvider, btServiceProvider, loanServiceProvider);
  }

  public static DataManager newDataManager(
      WeatherService weatherService,
      PreferencesHelper preferencesHelper,
      DatabaseHelper databaseHelper,
      CoffeetraceService coffeetraceService,
      BluetoothReaderService btService,
      LoanService loanService) {
    // The arguments go straight through, so their order must match the DataManager constructor's
    // parameter order.
    return new DataManager(weatherService, preferencesHelper, databaseHelper, coffeetraceService, btService, loanService);
  }

  public static DataManager provideInstance(
      Provider<WeatherService> weatherServiceProvider,
      Provider<PreferencesHelper> preferencesHelperProvider,
      Provider<DatabaseHelper> databaseHelperProvider,
      Provider<CoffeetraceService> coffeetraceServiceProvider,
      Provider<BluetoothReaderService> btServiceProvider,
      Provider<LoanService> loanServiceProvider) {
    // Java evaluates arguments left to right, so the providers are read in parameter order. Any
    // side effects of building a dependency, such as the database helper opening its database,
    // happen in that order.
    return new DataManager(weatherServiceProvider.get(), preferencesHelperProvider.get(), databaseHelperProvider.get(), coffeetraceServiceProvider.get(), btServiceProvider.get(), loanServiceProvider.get());
  }
}
