package com.quatalia.farmxtension.util;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Priority;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.HttpException;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.module.GlideModule;
import com.quatalia.farmxtension.BoilerplateApplication;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Glide's network images (news and manual pictures, the weather icon, the user photo) are fetched
 * through the app's OkHttp client, so like every other request of the app they go to the server
 * that the server setting (RetrofitUrlManager's global domain) names. Registered in the manifest
 * as a GlideModule.
 */
public class GlideHttpModule implements GlideModule {

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        OkHttpClient client = BoilerplateApplication.get(context).getHttpClient(null);
        registry.replace(GlideUrl.class, InputStream.class, new ModelLoaderFactory<GlideUrl, InputStream>() {
            @NonNull
            @Override
            public ModelLoader<GlideUrl, InputStream> build(@NonNull MultiModelLoaderFactory factory) {
                return new Loader(client);
            }

            @Override
            public void teardown() {
            }
        });
    }

    static class Loader implements ModelLoader<GlideUrl, InputStream> {
        private final OkHttpClient mClient;

        Loader(OkHttpClient client) {
            mClient = client;
        }

        @Override
        public LoadData<InputStream> buildLoadData(@NonNull GlideUrl url, int width, int height, @NonNull Options options) {
            return new LoadData<>(url, new Fetcher(mClient, url));
        }

        @Override
        public boolean handles(@NonNull GlideUrl url) {
            return true;
        }
    }

    static class Fetcher implements DataFetcher<InputStream> {
        private final OkHttpClient mClient;
        private final GlideUrl mUrl;
        private volatile Call mCall;
        private Response mResponse;

        Fetcher(OkHttpClient client, GlideUrl url) {
            mClient = client;
            mUrl = url;
        }

        @Override
        public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super InputStream> callback) {
            Request.Builder request = new Request.Builder().url(mUrl.toStringUrl());
            for (Map.Entry<String, String> header : mUrl.getHeaders().entrySet()) {
                request.addHeader(header.getKey(), header.getValue());
            }
            try {
                mCall = mClient.newCall(request.build());
                mResponse = mCall.execute();
                if (!mResponse.isSuccessful()) {
                    callback.onLoadFailed(new HttpException(mResponse.message(), mResponse.code()));
                    return;
                }
                callback.onDataReady(mResponse.body().byteStream());
            } catch (IOException | RuntimeException e) {
                callback.onLoadFailed(e);
            }
        }

        @Override
        public void cleanup() {
            if (mResponse != null) {
                mResponse.close();
            }
        }

        @Override
        public void cancel() {
            Call call = mCall;
            if (call != null) {
                call.cancel();
            }
        }

        @NonNull
        @Override
        public Class<InputStream> getDataClass() {
            return InputStream.class;
        }

        @NonNull
        @Override
        public DataSource getDataSource() {
            return DataSource.REMOTE;
        }
    }
}
