package com.wx.account.koala.api;

import com.wx.account.koala.util.SPUtils;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The app's API client. The base URL is getHost(flag) unless the system property
 * "koala.api.host" names another (the stub server in tests and in the start command).
 * Every request carries the stored session token in the "token" header unless it sets one itself.
 */
public class KLRetrofitClient {

    public static final String HOST_PROPERTY = "koala.api.host";

    private final KLApiService service;

    public KLRetrofitClient(int flag) {
        // Read each time a client is built, so the property must be set before construction.
        String host = System.getProperty(HOST_PROPERTY);
        // An empty property counts as unset.
        if (host == null || host.isEmpty()) {
            host = KLApiConstantsKt.getHost(flag);
        }
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(chain -> {
                    Request request = chain.request();
                    // A request that sets its own token header keeps it, which is what getToken's
                    // HeaderMap relies on.
                    if (request.header("token") == null) {
                        // The token is read on every request, so a newly stored token applies
                        // without rebuilding the client; with none stored, an empty header is
                        // sent.
                        request = request.newBuilder()
                                .header("token", SPUtils.getInstance().getString("token", ""))
                                .build();
                    }
                    return chain.proceed(request);
                })
                .build();
        // Retrofit throws unless the host URL's path ends with "/".
        service = new Retrofit.Builder()
                .baseUrl(host)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(KLApiService.class);
    }

    public KLApiService getService() {
        return service;
    }
}
