package ir.gardavex.coronavaccine.Retrofit;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit that every screen creates its ApiService from. The server address is the
 * system property "coronavaccine.baseUrl" (the tests and the local start point it at the backend
 * stand-in), by default the maker's server. Callbacks are posted to the main thread, where the
 * callers touch their views.
 */
public class ApiClient {

    public static final String BASE_URL = "https://vendor.example/CoronaVaccine/";

    public static Retrofit getClient() {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("coronavaccine.baseUrl", BASE_URL))
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(mainHandler::post)
                .build();
    }
}
