/*
 * Process-wide singleton holding two Retrofit clients, one for CoreService and one for
 * GameService, each built by client with its own key headers and log level. initCoreClient or
 * initGameClient must run before the matching service getter, which creates the service from the
 * current client once and caches it. Re-initialising a client leaves the cached service on the old
 * client until the matching clear method is called.
 */
package com.zaltebex.drawstory.api;

import android.os.Handler;
import android.os.Looper;

import com.zaltebex.drawstory.api.core.CoreService;
import com.zaltebex.drawstory.api.drawstory.GameService;

import java.io.IOException;
import java.util.concurrent.Executor;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds one Retrofit client for the core (sign-in) calls and one for the game calls. A service is
 * built from its client on first use and kept until it is cleared.
 */
public class APIManager {

    private static APIManager instance;

    private Retrofit coreClient;
    private Retrofit gameClient;
    private CoreService coreService;
    private GameService gameService;

    /**
     * Lazily created under the class lock, so concurrent first calls share one instance.
     */
    public static synchronized APIManager getInstance() {
        if (instance == null) {
            instance = new APIManager();
        }
        return instance;
    }

    /**
     * Replaces the client only; clearCoreService is needed too so that the next coreService call
     * builds from this one.
     */
    public void initCoreClient(String apiKey, String tokenKey, HttpLoggingInterceptor.Level level) {
        coreClient = client(apiKey, tokenKey, level);
    }

    public void initGameClient(String apiKey, String tokenKey, HttpLoggingInterceptor.Level level) {
        gameClient = client(apiKey, tokenKey, level);
    }

    /**
     * Throws NullPointerException if initCoreClient has not run, since coreClient is still null.
     */
    public CoreService coreService() {
        if (coreService == null) {
            coreService = coreClient.create(CoreService.class);
        }
        return coreService;
    }

    public GameService gameService() {
        if (gameService == null) {
            gameService = gameClient.create(GameService.class);
        }
        return gameService;
    }

    public void clearCoreService() {
        coreService = null;
    }

    public void clearGameService() {
        gameService = null;
    }

    public Retrofit getCoreClient() {
        return coreClient;
    }

    public Retrofit getGameClient() {
        return gameClient;
    }

    /**
     * Each request passes through the header interceptor and then the logger, so logged requests
     * show the added headers. A null key leaves its header out, and header replaces any value the
     * request already had.
     */
    private Retrofit client(final String apiKey, final String tokenKey, HttpLoggingInterceptor.Level level) {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(level);
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request.Builder request = chain.request().newBuilder();
                        if (apiKey != null) {
                            request.header("X-Api-Key", apiKey);
                        }
                        if (tokenKey != null) {
                            request.header("X-Token-Key", tokenKey);
                        }
                        return chain.proceed(request.build());
                    }
                })
                .addInterceptor(logging)
                .build();
        // The base URL is read from resources when the client is built, so DrawStoryApp.onCreate
        // must have run.
        return new Retrofit.Builder()
                .baseUrl(APIConfig.API_BASE_URL())
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create())
                // Callbacks update views, so they run on the main thread, as Retrofit does on a device.
                .callbackExecutor(new Executor() {
                    private final Handler mainHandler = new Handler(Looper.getMainLooper());

                    @Override
                    public void execute(Runnable command) {
                        mainHandler.post(command);
                    }
                })
                .build();
    }
}
