/*
 * Builds one Retrofit for the app's API on first use and hands the same instance back afterwards;
 * the lock stops two threads from building it twice. Replies are parsed with Gson. Callbacks are
 * posted to the main looper, so they may touch views.
 */
package network;

import android.os.Handler;
import android.os.Looper;

import com.valsanex.randomvideochatcall.App;
import com.valsanex.randomvideochatcall.R;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {
    private static Retrofit retrofit;

    // The server's address is the string resource base_url.
    public static synchronized Retrofit getClient() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(App.getInstance().getString(R.string.base_url))
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .build();
        }
        return retrofit;
    }
}
