/*
 * Downloads the promoted-apps text on a background thread and caches it through PreferenceStore.
 * startLoading spawns one thread that asks the native library for a URL, reads the whole HTTP
 * response via fetchUrl, then stores the body under promo_apps and the current time under
 * prev_sync_time. The static loadThread field guards against overlapping runs: while it is
 * non-null, further calls return at once, and the thread clears it when it finishes. isOnline is a
 * separate connectivity check over all network interfaces.
 */
package com.zalsaren.photoframes.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class AppsRetriever
{
    private static final String logTag = AppsRetriever.class.getName();
    /**
     * Non-null only while a download runs; volatile so that the worker's reset to null is seen by
     * later callers.
     */
    public static volatile Thread loadThread;

    /**
     * Synchronized on the class so two callers cannot both see a null loadThread and start two
     * downloads.
     */
    public static synchronized void startLoading(final Context context)
    {
        if (loadThread != null)
        {
            Log.e(logTag, "Already loading...");
            return;
        }

        loadThread = new Thread()
        {
            @Override
            public void run()
            {
                try
                {
                    String url = stringFromURL();
                    String json = fetchUrl(url);
                    Log.e(logTag, "json Alex:" +json);
                    // The raw body is stored unparsed; if any step fails, neither key is written,
                    // so the previous cache and sync time stay as they were.
                    PreferenceStore.putString(context, "promo_apps", json);
                    PreferenceStore.putLong(context, "prev_sync_time", System.currentTimeMillis());
                }
                catch (Exception e)
                {
                    Log.e(logTag, "run: " + e);
                    e.printStackTrace();
                }
                // Reached after both success and failure, so a failed fetch can be retried by the
                // next startLoading call.
                loadThread = null;
            }
        };

        loadThread.start();
    }

    private static String fetchUrl(String url) throws IOException
    {
        BufferedReader reader = null;
        HttpURLConnection connection = null;

        try
        {
            URL js = new URL(url);
            connection = (HttpURLConnection) js.openConnection();

            connection.setRequestMethod("GET");
            // 15 * 1000 ms gives 15 seconds for connecting and for each read; a timeout surfaces
            // as an IOException caught in run().
            connection.setReadTimeout(15 * 1000);
            connection.setConnectTimeout(15 * 1000);

            connection.connect(); // establish connection with server

            // Let's read the response
            reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));

            StringBuilder buffer = new StringBuilder();

            String line;

            while ((line = reader.readLine()) != null)
            {
                // readLine strips line terminators, so each line gets a newline back; a body of
                // lines a and b becomes "a\nb\n".
                buffer.append(line + "\n");
            }

            return buffer.toString();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw e;
        }
        finally {
            // Close failures are only printed, so they neither replace the returned body nor hide
            // the exception being rethrown.
            if (reader != null)
            {
                try
                {
                    reader.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            if (connection != null)
                connection.disconnect();
        }
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo[] netInfoArray = connectivityManager.getAllNetworkInfo();
            if (netInfoArray != null) {
                for (int i = 0; i < netInfoArray.length; i++) {
                    // Returns true on the first interface found CONNECTED; false if the manager or
                    // array is null or none is connected.
                    if (netInfoArray[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Implemented in native-lib, which the static block loads when the class initializes; its
     * result is used as the URL to fetch.
     */
    public static native String stringFromURL();
    static {
        System.loadLibrary("native-lib");
    }
}
