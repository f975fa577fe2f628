package com.quatalia.farmxtension;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.quatalia.farmxtension.data.local.PreferencesHelper;
import com.quatalia.farmxtension.data.remote.worker.DownloadDataWorker;
import com.quatalia.farmxtension.data.remote.worker.SyncKtvSettingWorker;
import com.quatalia.farmxtension.injection.component.ApplicationComponent;
import com.quatalia.farmxtension.injection.component.DaggerApplicationComponent;
import com.quatalia.farmxtension.injection.module.ApplicationModule;
import com.quatalia.farmxtension.util.AppHelper;
import com.quatalia.farmxtension.util.BasicAuthInterceptor;

import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import me.jessyan.retrofiturlmanager.RetrofitUrlManager;

import okhttp3.OkHttpClient;

/**
 * The app: builds the component and the database, registers the KTV module, and applies the
 * start settings (server, user, mode) given as system properties.
 */
public class BoilerplateApplication extends Application implements Configuration.Provider {

    /** Base URL (scheme, host, port) that every request of the app's HTTP clients is sent to. */
    public static final String SETTING_SERVER = "farmx.server";
    /** Login id of the signed-in user (sign-in itself is not part of this app). */
    public static final String SETTING_USER = "farmx.user";
    /** Target of the app: live, devel or demo. */
    public static final String SETTING_MODE = "farmx.mode";

    public static Context mContext;

    private ApplicationComponent mApplicationComponent;

    public static BoilerplateApplication get(Context context) {
        return (BoilerplateApplication) context.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;

        String server = System.getProperty(SETTING_SERVER);
        if (!TextUtils.isEmpty(server)) {
            RetrofitUrlManager.getInstance().setGlobalDomain(server);
            // the chat calls name this domain (Domain-Name: farmretail); it is the same server
            RetrofitUrlManager.getInstance().putDomain("farmretail", server);
            // pictures too: Glide fetches through the app's client, so they come from the same server
            Glide.get(this).getRegistry().replace(GlideUrl.class, InputStream.class,
                    new OkHttpUrlLoader.Factory(getHttpClient(null)));
        }
        PreferencesHelper preferences = getPreferences();
        String user = System.getProperty(SETTING_USER);
        if (!TextUtils.isEmpty(user)) {
            preferences.put(AppHelper.PREF_USER_ID, user);
        }
        String mode = System.getProperty(SETTING_MODE);
        if (!TextUtils.isEmpty(mode)) {
            preferences.put(AppHelper.PREF_APP_MODE, mode);
        }

        // building the DataManager opens the database (its first creation also makes the KTV
        // module's tables, see DbOpenHelper), which KtvDbHelper.getInstance() needs
        getComponent().dataManager();
        // the server's settings for the signed-in user, once at each start (posted: WorkManager is
        // set up by then, also on a host that sets it up after the application)
        if (!TextUtils.isEmpty(AppHelper.getCurrUser())) {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (WorkManager.isInitialized()) {
                    DownloadDataWorker.request(KtvSettingModule.getServerUrl(), SyncKtvSettingWorker.class);
                }
            });
        }
        new KtvCustomModule().listenforAction(this);
    }

    /** WorkManager starts on first use with this configuration (no library manifest merges in its own start). */
    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }

    public ApplicationComponent getComponent() {
        if (mApplicationComponent == null) {
            mApplicationComponent = DaggerApplicationComponent.builder()
                    .applicationModule(new ApplicationModule(this))
                    .build();
        }
        return mApplicationComponent;
    }

    public PreferencesHelper getPreferences() {
        return getComponent().preferencesHelper();
    }

    /** A client for plain HTTP servers, with Basic authentication when an interceptor is given. */
    public OkHttpClient getHttpClient(BasicAuthInterceptor basicAuthInterceptor) {
        return client(basicAuthInterceptor, 60);
    }

    /** A client for HTTPS servers, with Basic authentication when an interceptor is given. */
    public OkHttpClient getHttpsClient(BasicAuthInterceptor basicAuthInterceptor) {
        return client(basicAuthInterceptor, 120);
    }

    private OkHttpClient client(BasicAuthInterceptor basicAuthInterceptor, int timeoutSeconds) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .writeTimeout(timeoutSeconds, TimeUnit.SECONDS);
        if (basicAuthInterceptor != null) {
            builder.addInterceptor(basicAuthInterceptor);
        }
        return RetrofitUrlManager.getInstance().with(builder).build();
    }
}
