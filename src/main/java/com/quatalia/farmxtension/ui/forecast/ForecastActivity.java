/*
 * Shows weather forecast rows from the DataManager and asks the weather service for a new forecast
 * of the saved position. onCreate subscribes to getForecast, and each emission rebuilds the list
 * in showForecast on the main thread. When the latlon preference is set, onCreate also starts a
 * request on the io scheduler whose results it ignores. onDestroy disposes both subscriptions.
 */
package com.quatalia.farmxtension.ui.forecast;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quatalia.farmxtension.BoilerplateApplication;
import com.quatalia.farmxtension.R;
import com.quatalia.farmxtension.data.DataManager;
import com.quatalia.farmxtension.data.model.weather.Forecast;
import com.quatalia.farmxtension.ui.base.BaseActivity;
import com.quatalia.farmxtension.util.RxUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * The weather forecast of the stored position (pref "latlon", which the dashboard's weather card
 * writes): the morning and afternoon steps of the forecast table, refreshed from the weather
 * service when the screen opens.
 */
public class ForecastActivity extends BaseActivity {

    private Disposable mForecastDisposable;
    private Disposable mRequestDisposable;

    public static Intent getStartIntent(Context context) {
        return new Intent(context, ForecastActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forecast);
        initToolbar(getString(R.string.forecast_title));

        DataManager dataManager = BoilerplateApplication.get(this).getComponent().dataManager();
        // Errors on either stream are only printed, and the screen keeps the rows it last drew.
        mForecastDisposable = dataManager.getForecast()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showForecast, Throwable::printStackTrace);

        String latLon = BoilerplateApplication.get(this).getPreferences().getString("latlon", "NONE");
        // "NONE" is the default for an unset preference, so no request runs then; a value such as
        // "-6.2;106.8" splits into latitude "-6.2" and longitude "106.8".
        if (!"NONE".equalsIgnoreCase(latLon)) {
            String[] parts = latLon.split(";");
            mRequestDisposable = dataManager.requestForecastByLatLon(parts[0], parts[1])
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(rows -> { }, Throwable::printStackTrace);
        }
    }

    private void showForecast(List<Forecast> forecast) {
        LinearLayout list = findViewById(R.id.list_forecast);
        // Rows from an earlier emission are removed first, so each emission replaces the list
        // rather than adding to it.
        list.removeAllViews();
        // An empty list shows only the empty-state text.
        findViewById(R.id.tv_forecast_empty).setVisibility(forecast.isEmpty() ? View.VISIBLE : View.GONE);
        for (Forecast step : forecast) {
            // Any dayPart other than "morning" gets the noon label; the temperature keeps one
            // decimal in the default locale, so 23.46 becomes "23.5" before the degree unit.
            View row = getLayoutInflater().inflate(R.layout.row_forecast, list, false);
            ((TextView) row.findViewById(R.id.tv_forecast_time)).setText(step.dtLocal);
            ((TextView) row.findViewById(R.id.tv_forecast_day_part)).setText(
                    "morning".equals(step.dayPart) ? R.string.forecast_morning : R.string.forecast_noon);
            ((TextView) row.findViewById(R.id.tv_forecast_temp)).setText(
                    String.format("%.1f%s", step.temp, getString(R.string.dashboard_lbl_degree_unit)));
            ((TextView) row.findViewById(R.id.tv_forecast_description)).setText(step.description);
            list.addView(row);
        }
    }

    @Override
    protected void onDestroy() {
        // Disposing ends both streams so that neither one delivers to this destroyed activity.
        RxUtil.dispose(mForecastDisposable);
        RxUtil.dispose(mRequestDisposable);
        super.onDestroy();
    }
}
