/*
 * Keeps the running Application in a static field so other code can reach it, and reports whether
 * a Wi-Fi or mobile network is connected.
 */
package com.galvaren.app;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class AppController extends Application
{
    private static final String TAG = AppController.class.getSimpleName();
    private static AppController mApp = null;

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Set only here, so getInstance returns null until the application has been created.
        mApp = this;
    }

    public static synchronized AppController getInstance()
    {
        return mApp;
    }

    /**
     * Scans every network from the connectivity service and returns true on the first connected
     * Wi-Fi or mobile one. A missing service, a null list or no match gives false.
     */
    public boolean hasInternetConnection()
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null)
        {
            NetworkInfo[] netInfo = connectivityManager.getAllNetworkInfo();
            if (netInfo != null)
            {
                for (NetworkInfo ni : netInfo)
                {
                    if (ni.getType() == ConnectivityManager.TYPE_WIFI)
                        if (ni.isConnected())
                            return true;

                    if (ni.getType() == ConnectivityManager.TYPE_MOBILE)
                        if (ni.isConnected())
                            return true;
                }
            }
        }
        return false;
    }
}
