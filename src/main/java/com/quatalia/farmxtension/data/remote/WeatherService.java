/*
 * Retrofit interface that asks OpenWeatherMap for current weather and the forecast at a latitude
 * and longitude. Creator builds the implementation: Gson turns each answer into a JsonObject, and
 * RxJava2 hands it out as an Observable.
 */
package com.quatalia.farmxtension.data.remote;

import com.google.gson.JsonObject;

import io.reactivex.Observable;

import okhttp3.OkHttpClient;

import me.jessyan.retrofiturlmanager.RetrofitUrlManager;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Current weather for a position: {"main":{"temp"},"weather":[{"description","icon"}],"name"}.
 */
public interface WeatherService {

    String ENDPOINT = "https://api.openweathermap.org/";

    /**
     * units=metric is fixed in the path, so temperatures come back in degrees Celsius; lat and lon
     * are added as query parameters.
     */
    @GET("data/2.5/weather?units=metric")
    Observable<JsonObject> getWeatherByLatLon(@Query("lat") String lat, @Query("lon") String lon);

    /** Forecast in 3-hour steps: {"list":[{"dt","dt_txt","main":{"temp"},"weather":[{"description","icon"}]}]}. */
    @GET("data/2.5/forecast?units=metric")
    Observable<JsonObject> getForecastByLatLon(@Query("lat") String lat, @Query("lon") String lon);

    class Creator {
        public static WeatherService newWeatherService() {
            // The OkHttp builder goes through RetrofitUrlManager so the base URL can be changed
            // while the app runs; ENDPOINT is only the default. Each call builds a new client and
            // service.
            OkHttpClient client = RetrofitUrlManager.getInstance().with(new OkHttpClient.Builder()).build();
            return new Retrofit.Builder()
                    .baseUrl(ENDPOINT)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .client(client)
                    .build()
                    .create(WeatherService.class);
        }
    }
}
