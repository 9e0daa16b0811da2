/*
 * Lazily builds and caches one Retrofit instance for the whole app, with 30-second connect, read
 * and write timeouts and a Gson converter for JSON bodies. Setting resetClient makes the next
 * getRetrofitClient call discard the cached instance and build a new one.
 */
package dev.dordetia.salr.api;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class NetworkClient {

    private static final String BASE_URL = "https://salr.example";
    private static Retrofit retrofit;
    public static boolean resetClient = false;

    public static Retrofit getRetrofitClient() {

        // The flag is cleared as soon as it is read, so one reset request rebuilds the client only
        // once.
        if (resetClient) {
            retrofit = null;
            resetClient = false;
        }

        if (retrofit == null) {

            //Setting timeout to 30 seconds
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .build();

            retrofit = new Retrofit.Builder()
                    // The system property salr.baseUrl points the app at another central
                    .baseUrl(System.getProperty("salr.baseUrl", BASE_URL))
                    .client(okHttpClient)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
