/*
 * Declares the Retrofit API for the lending service: lookup lists and banks, loan packages by
 * district, loan applications listed by field agent or fetched by id, and insert or resubmit of
 * applications. Creator.newLoanService builds the same stack as the main service: a base URL
 * chosen by app mode, and an OkHttp client with Chucker, mode-dependent body logging, a
 * header-adding network interceptor and RetrofitUrlManager. It then adds scalar and Gson
 * converters and an RxJava2 adapter. Every call returns an Observable of the raw JsonObject reply,
 * and bodies arrive as prepared JSON strings.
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

import java.util.concurrent.TimeUnit;

import me.jessyan.retrofiturlmanager.RetrofitUrlManager;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface LoanService {

    class Creator {
        public static LoanService newLoanService() {
            String target_env = AppHelper.appMode();
            String endpoint = "https://devel.lending-api.example/";
            // Only the exact string live selects the production host; every other mode uses the
            // development host.
            if (target_env.equals("live")) {
                endpoint = "https://lending-api.example/";
            }

            HttpLoggingInterceptor logging = new HttpLoggingInterceptor(message -> Log.d(HttpLoggingInterceptor.class.getSimpleName(), message));
            // the live app logs no traffic; elsewhere bodies are logged, the Authorization header never
            logging.setLevel(target_env.equals("live") ? HttpLoggingInterceptor.Level.NONE : HttpLoggingInterceptor.Level.BODY);
            logging.redactHeader("Authorization");
            OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
            // As in the main service, Chucker and logging run before this network interceptor, so
            // they record requests without the headers it adds.
            httpClient
                    .addInterceptor(new ChuckerInterceptor(BoilerplateApplication.mContext))
                    .addInterceptor(logging)
                    .networkInterceptors().add(chain -> {
                Request original = chain.request();
                Request.Builder requestBuilder = original.newBuilder();
                requestBuilder.addHeader("Accept", "application/json");
                // Method names are compared case-insensitively, so the insert (POST) and update
                // (PUT) calls both get the JSON Content-Type forced.
                if (original.method().equalsIgnoreCase("post") || original.method().equalsIgnoreCase("put")) {
                    requestBuilder.header("Content-Type", "application/json");
                }
                Request request = requestBuilder.build();
                return chain.proceed(request);
            });
            // The timeout variable governs connect only; writes may take 200 seconds and reads
            // 700, against 10 and 30 in the main service.
            int timeout = 10;
            httpClient.connectTimeout(timeout, TimeUnit.SECONDS)
                    .writeTimeout(200, TimeUnit.SECONDS)
                    .readTimeout(700, TimeUnit.SECONDS);

            OkHttpClient client = RetrofitUrlManager.getInstance()
                    .with(httpClient)
                    .build();


            Gson gson = new GsonBuilder()
                    .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                    .registerTypeAdapterFactory(MyGsonTypeAdapterFactory.create())
                    .setDateFormat("yyyy-MM-dd HH:mm:ss")
                    .generateNonExecutableJson()
                    .create();

            // Scalars comes first so String bodies are sent verbatim; JsonObject replies fall
            // through to the Gson converter.
            Retrofit retrofit =  new Retrofit.Builder()
                    .baseUrl(endpoint)
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .client(client)
                    .build();

            return retrofit.create(LoanService.class);

        }
    }

    @GET("v1/ktv/listOfValue/loan")
    Observable<JsonObject> requestListOfValue();

    @GET("v1/ktv/listOfValue/listOfBank")
    Observable<JsonObject> requestListOfBank();

    /**
     * fieldAgent is sent as a query parameter, and Retrofit leaves the parameter out when the
     * value is null.
     */
    @GET("v1/ktv/loanApplication/list")
    Observable<JsonObject> requestListLoan(@Query("fieldAgent") String fieldAgent);

    @GET("v1/ktv/loanApplication/statusList")
    Observable<JsonObject> requestListLoanStatus(@Query("fieldAgent") String fieldAgent);

    @GET("v1/ktv/loanApplication/package")
    Observable<JsonObject> requestLoanPackage(@Query("districtId") String districtId);

    @Headers("Content-Type: application/json")
    @POST("v1/ktv/loanApplication/insert")
    Observable<JsonObject> addLoanApplication(@Body String args);

    /**
     * Retrofit URL-encodes the id into the path, so a slash inside it is escaped rather than
     * adding a path segment.
     */
    @GET("v1/ktv/loanApplication/{id_loan}")
    Observable<JsonObject> requestDetailLoan(@Path("id_loan") String idLoan);

    @GET("v1/ktv/loanApplication/{id_loan}/status")
    Observable<JsonObject> requestLoanStatus(@Path("id_loan") String idLoan);

    /**
     * Resubmission uses PUT, which the network interceptor also treats as a request with a JSON
     * body.
     */
    @Headers("Content-Type: application/json")
    @PUT("v1/ktv/loanApplication/update")
    Observable<JsonObject> reSubmitLoanApplication(@Body String args);

}
