/*
 * Keeps a started service running, and logs the user out when the app's task is removed. It sends
 * a logout request with the stored token, clears the logged-in flag, disconnects through App and
 * ends the local session, then stops itself. Binding is not supported.
 */
package com.valsanex.randomvideochatcall.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.valsanex.randomvideochatcall.App;
import com.valsanex.randomvideochatcall.pojo.login.MainLogin;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import network.ApiClient;
import network.ApiService;
import utils.SessionManager;
import utils.SharedPrefs;

public class WatchService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service can only be started.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service if its process is killed; the
        // incoming intent is not used.
        return START_STICKY;
    }


    void callLogout() {
        Retrofit retrofit = ApiClient.getClient();
        ApiService apiService = retrofit.create(ApiService.class);
        Call<MainLogin> call = apiService.logout(SharedPrefs.getString(SharedPrefs.TOKEN, "", this));
        // The request runs asynchronously and both callbacks are empty, so the server's reply is
        // never checked, and the local logout goes ahead regardless.
        call.enqueue(new Callback<MainLogin>() {
            @Override
            public void onResponse(Call<MainLogin> call, Response<MainLogin> response) {
            }

            @Override
            public void onFailure(Call<MainLogin> call, Throwable t) {
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Runs first, so the stored token ("" if none) is read into the request before
        // the session is cleared below.
        callLogout();
        SharedPrefs.putBoolean(SharedPrefs.IS_LOGGED_IN, false, this);
        App.getInstance().disconnect();
        SessionManager.logout(this);
        super.onTaskRemoved(rootIntent);
        // The service stops itself once cleanup is done; the logout call already queued is not
        // cancelled here.
        stopSelf();
    }
}
