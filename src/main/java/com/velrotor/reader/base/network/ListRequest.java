package com.velrotor.reader.base.network;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.velrotor.reader.base.utils.L;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import okhttp3.Response;

/**
 * Fetches a JSON list from the kiosk server in the background and hands it to the main thread:
 * null when it could not be fetched or read. Dates are read as "yyyy-MM-dd".
 */
public class ListRequest {

    private static final ExecutorService executor = Executors.newCachedThreadPool();
    private static final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();

    public static <T> void load(String url, Class<T> type, Consumer<List<T>> onLoaded) {
        Handler main = new Handler(Looper.getMainLooper());
        executor.execute(() -> {
            List<T> result = null;
            try (Response response = URLHelper.getResponse(url)) {
                result = gson.fromJson(new InputStreamReader(response.body().byteStream()), TypeToken.getParameterized(List.class, type).getType());
            } catch (IOException | RuntimeException e) {
                L.error("ListRequest", "Could not load " + url, e);
            }
            List<T> loaded = result;
            main.post(() -> onLoaded.accept(loaded));
        });
    }
}
