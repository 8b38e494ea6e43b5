/*
 * Sends GET requests through one shared OkHttpClient and hands each outcome to the caller on the
 * main thread. doGet enqueues the call; on OkHttp's worker thread a failure becomes onFail with
 * NETWORK_ERROR, while a response is read there and posted to the main looper, where a 2xx status
 * gives onSucess the body and any other status gives onFail the code and reason.
 */
package utils;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 全局共用的 OkHttp 客户端：异步 GET，结果回到主线程。
 */
public class OkhttpManager {
    // 连接或读取失败时给 onFail 的 code，不是 HTTP 状态码
    public static final int NETWORK_ERROR = -1;

    private static OkhttpManager instance;

    private final OkHttpClient client = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface OKHttpCallBack {
        void onSucess(String infoString);

        void onFail(int code, String error);
    }

    /**
     * Synchronized so that two threads asking first at the same moment cannot make two instances
     * and two clients.
     */
    public static synchronized OkhttpManager getInstance() {
        if (instance == null) {
            instance = new OkhttpManager();
        }
        return instance;
    }

    public void doGet(String url, final OKHttpCallBack callBack) {
        Request request = new Request.Builder().url(url).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The message of an IOException may be null, so onFail can get a null
                        // error.
                        callBack.onFail(NETWORK_ERROR, e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final int code = response.code();
                final String message = response.message();
                // Read here on the worker thread because reading the body is blocking network I/O
                // that the main thread must not do; string() also closes the body.
                final String body = response.body().string();
                final boolean successful = response.isSuccessful();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (successful) {
                            callBack.onSucess(body);
                        } else {
                            callBack.onFail(code, message);
                        }
                    }
                });
            }
        });
    }
}
