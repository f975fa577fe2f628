/*
 * Dagger module that holds the Application and binds it as the Application and as the
 * @ApplicationContext Context; it also builds the three remote services through their Creator
 * factories.
 */
package com.quatalia.farmxtension.injection.module;

import android.app.Application;
import android.content.Context;

import com.quatalia.farmxtension.data.remote.CoffeetraceService;
import com.quatalia.farmxtension.data.remote.LoanService;
import com.quatalia.farmxtension.data.remote.WeatherService;
import com.quatalia.farmxtension.injection.ApplicationContext;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;

/**
 * Provides the application-level objects.
 */
@Module
public class ApplicationModule {

    protected final Application mApplication;

    public ApplicationModule(Application application) {
        mApplication = application;
    }

    @Provides
    public Application provideApplication() {
        return mApplication;
    }

    @Provides
    @ApplicationContext
    public Context provideContext() {
        return mApplication;
    }

    @Provides
    @Singleton
    public CoffeetraceService provideCoffeetraceService() {
        return CoffeetraceService.Creator.newService();
    }

    @Provides
    @Singleton
    public LoanService provideLoanService() {
        return LoanService.Creator.newLoanService();
    }

    @Provides
    @Singleton
    public WeatherService provideWeatherService() {
        return WeatherService.Creator.newWeatherService();
    }
}
