/*
 * Declares the Retrofit API for the main backend together with a factory that builds its HTTP
 * stack. Creator.newService picks the base URL from the app mode. It wraps an OkHttp client with
 * Chucker, logging, a header-adding network interceptor and RetrofitUrlManager, then binds the
 * interface with scalar and Gson converters and an RxJava2 adapter. Every call but one returns an
 * Observable emitting the raw JsonObject reply; the farmer submission returns a Call that its
 * caller executes. Request bodies are passed in as ready-made JSON strings rather than objects.
 */
package com.quatalia.farmxtension.data.remote;

import android.util.Log;

import com.chuckerteam.chucker.api.ChuckerInterceptor;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.quatalia.farmxtension.BoilerplateApplication;
import com.quatalia.farmxtension.util.AppHelper;
import com.quatalia.farmxtension.util.MyGsonTypeAdapterFactory;

import io.reactivex.Observable;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import me.jessyan.retrofiturlmanager.RetrofitUrlManager;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.HeaderMap;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface CoffeetraceService {

    class Creator {
        public static CoffeetraceService newService() {
            // Only the exact, case-sensitive string live switches to the production host; every
            // other mode keeps the first URL, and a null mode would throw on equals.
            String target_env = AppHelper.appMode();
            String endpoint = "https://api.service.example:8280";
            if (target_env.equals("live")) {
                endpoint = "https://api.service.example:8281";
            }


            HttpLoggingInterceptor logging = new HttpLoggingInterceptor(message -> Log.d(HttpLoggingInterceptor.class.getSimpleName(), message));
            // the live app logs no traffic; elsewhere bodies are logged, the Authorization header never
            logging.setLevel(target_env.equals("live") ? HttpLoggingInterceptor.Level.NONE : HttpLoggingInterceptor.Level.BODY);
            logging.redactHeader("Authorization");
            OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
            // Chucker and logging are application interceptors, so they see each request before
            // the network interceptor below adds its headers, and their records lack those
            // headers.
            httpClient
                    .addInterceptor(new ChuckerInterceptor(BoilerplateApplication.mContext))
                    .addInterceptor(logging)
                    .networkInterceptors().add(chain -> {
                Request original = chain.request();

                // Request customization: add request headers
                Request.Builder requestBuilder = original.newBuilder();
                // addHeader appends rather than replaces, while Content-Type below uses header, so
                // any value already set is overwritten; only POST and PUT get it because GET calls
                // carry no body.
                requestBuilder.addHeader("Accept", "application/json");
                if (original.method().equalsIgnoreCase("post") || original.method().equalsIgnoreCase("put")) {
                    requestBuilder.header("Content-Type", "application/json");
                }

                Request request = requestBuilder.build();
                return chain.proceed(request);
            });
            // Set timeouts
            int timeout = 10;
            httpClient.connectTimeout(timeout, TimeUnit.SECONDS)
                    .writeTimeout(timeout, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS);

            // RetrofitUrlManager adds its own interceptor to the builder, which swaps a request's
            // host when the request carries a Domain-Name header, as the first getChatUserName
            // does.
            OkHttpClient client = RetrofitUrlManager.getInstance()
                    .with(httpClient)
                    .build();


            Gson gson = new GsonBuilder()
                    .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                    .registerTypeAdapterFactory(MyGsonTypeAdapterFactory.create())
                    .setDateFormat("yyyy-MM-dd HH:mm:ss")
                    .generateNonExecutableJson()
                    .create();



            // Scalars is registered first, so String @Body values go out as raw text; JsonObject
            // replies are not scalar types and fall through to the Gson converter built above.
            Retrofit retrofit =  new Retrofit.Builder()
                    .baseUrl(endpoint)
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .client(client)
                    .build();

            return retrofit.create(CoffeetraceService.class);

        }
    }

    @Headers("Accept: application/json")
    @POST("api/index.php/data_adm/sync_data/gettrainingstatus")
    Observable<JsonObject> getTrainingStatus(@Header("Authorization") String authHeader, @Body String body);

    /**
     * The relative path resolves against the URL registered under the farmretail domain name in
     * RetrofitUrlManager instead of the base URL; callers supply every other header through the
     * map.
     */
    @GET("chat")
    @Headers("Domain-Name: farmretail")
    Observable<JsonObject> getChatUserName(
            @HeaderMap Map<String, String> headers);

    /**
     * Same reply type, but the caller passes an absolute URL that Retrofit uses in place of the
     * base URL.
     */
    @GET
    Observable<JsonObject> getChatUserName( @Url String url,
                                            @HeaderMap Map<String, String> headers);

    @Headers("Content-Type: application/json")
    @POST("api/forgot-password")
    Observable<JsonObject> requestForgetPasswordJson(@Body String body);

    @Headers("Content-Type: application/json")
    @POST("api/registration-post")
    Observable<JsonObject> requestRegisterJson(@Body String body);

    @Headers("Content-Type: application/json")
    @POST("api/change-password")
    Observable<JsonObject> requestChangePasswordJson(
            @Header("Authorization") String authHeader,
            @Body String body);

    /**
     * The URL argument replaces the base URL, so this posts wherever the caller names, with the
     * given Authorization value.
     */
    @Headers({"Content-Type: application/json", "Domain-Name: "})
    @POST
    Observable<JsonObject> requestDirect(@Url String url, @Header("Authorization") String authHeader, @Body String body);

    /**
     * The value passed as lang is sent in the Authorization header, and the URL argument replaces
     * the base URL.
     */
    @Headers("Accept: application/json")
    @POST
    Observable<JsonObject> getContentCMS(@Url String url, @Header("Authorization") String lang, @Body String body);

    /**
     * This and the three library GETs below take no auth argument, and no interceptor set up in
     * Creator adds an Authorization header to them.
     */
    @Headers("Accept: application/json")
    @GET("api/fbs/coffeetrace/training/1")
    Observable<JsonObject> getTrainings();

    @Headers("Accept: application/json")
    @GET("api/fbs/coffeetrace/library/document")
    Observable<JsonObject> getManuals();

    @Headers("Accept: application/json")
    @GET("api/fbs/coffeetrace/library/video")
    Observable<JsonObject> getVideos();

    @Headers("Accept: application/json")
    @GET("api/fbs/coffeetrace/library/news")
    Observable<JsonObject> getNews();

    /** Farmer registration (JSON of FgCtFarmerRequest), run synchronously by the submit worker. */
    @POST("api/farmer/submit")
    Call<JsonObject> submitFarmerJson(@HeaderMap Map<String, String> headers, @Body String body);

}
