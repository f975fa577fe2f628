// Stand-in for the RetrofitUrlManager library (not served by any registry): switches the
// scheme/host/port of Retrofit requests at run time, chosen by a "Domain-Name" request header.
package me.jessyan.retrofiturlmanager;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public final class RetrofitUrlManager {

    public static final String DOMAIN_NAME = "Domain-Name";

    private static final RetrofitUrlManager INSTANCE = new RetrofitUrlManager();

    private final Map<String, String> domains = new ConcurrentHashMap<>();
    private volatile String globalDomain;

    private RetrofitUrlManager() {
    }

    public static RetrofitUrlManager getInstance() {
        return INSTANCE;
    }

    public OkHttpClient.Builder with(OkHttpClient.Builder builder) {
        return builder.addInterceptor(this::intercept);
    }

    public void setGlobalDomain(String url) {
        HttpUrl.get(url); // rejects malformed urls early
        globalDomain = url;
    }

    public String getGlobalDomain() {
        return globalDomain;
    }

    public void putDomain(String name, String url) {
        HttpUrl.get(url);
        domains.put(name, url);
    }

    public String fetchDomain(String name) {
        return domains.get(name);
    }

    private okhttp3.Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        String name = request.header(DOMAIN_NAME);
        Request.Builder builder = request.newBuilder().removeHeader(DOMAIN_NAME);
        String domain = name == null ? null : domains.get(name.trim());
        if (domain == null) {
            domain = globalDomain;
        }
        if (domain != null) {
            HttpUrl target = HttpUrl.get(domain);
            // Only the domain's scheme, host and port are applied, so any path in the domain url
            // is dropped; the library's default parser also puts the domain's path segments in
            // front of the request path.
            builder.url(request.url().newBuilder()
                    .scheme(target.scheme())
                    .host(target.host())
                    .port(target.port())
                    .build());
        }
        return chain.proceed(builder.build());
    }
}
