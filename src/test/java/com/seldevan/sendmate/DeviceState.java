/*
 * Test helpers that set Robolectric shadows for mounted external storage and a connected Wi-Fi
 * network, and that fetch pages from the server over loopback on port 8888, the port HttpServer
 * binds. get returns an unopened connection, so a caller can still set headers or a body before
 * body or page opens it.
 */
package com.seldevan.sendmate;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Plays the device's part with Robolectric's shadows: storage and Wi-Fi. */
final class DeviceState
{
    private DeviceState () {}

    /**
     * Marks storage as mounted and points the external storage directory at dir, so the server
     * works on a test folder.
     */
    static void mountExternalStorage (File dir)
    {
        ShadowEnvironment.setExternalStorageState (Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageDirectory (dir.toPath ());
    }

    /** Wi-Fi on and connected as the active network, at 127.0.0.1 with the given SSID. */
    @SuppressWarnings ("deprecation")
    static void connectWifi (String ssid) throws IOException
    {
        // The WifiManager connection info gets a loopback address, the SSID and a completed
        // supplicant state.
        Application app = RuntimeEnvironment.getApplication ();
        WifiManager wm = (WifiManager) app.getSystemService (Context.WIFI_SERVICE);
        wm.setWifiEnabled (true);
        WifiInfo info = ShadowWifiInfo.newInstance ();
        shadowOf (info).setInetAddress (InetAddress.getByName ("127.0.0.1"));
        shadowOf (info).setSSID (ssid);
        shadowOf (info).setSupplicantState (SupplicantState.COMPLETED);
        shadowOf (wm).setConnectionInfo (info);

        // The active network is also set to connected Wi-Fi, so code reading either manager sees
        // the same connection.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService (Context.CONNECTIVITY_SERVICE);
        shadowOf (cm).setActiveNetworkInfo (ShadowNetworkInfo.newInstance (NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    static HttpURLConnection get (String path) throws IOException
    {
        HttpURLConnection connection = (HttpURLConnection) new URL ("http://127.0.0.1:8888" + path).openConnection ();
        // A ten-second read timeout makes a stuck response fail the test instead of blocking it.
        connection.setReadTimeout (10000);
        return connection;
    }

    static byte[] body (HttpURLConnection connection) throws IOException
    {
        // HttpURLConnection's getInputStream throws for codes of 400 and up, so those are read
        // from the error stream, and error pages can still be checked.
        try (InputStream in = connection.getResponseCode () < 400 ? connection.getInputStream () : connection.getErrorStream ())
        {
            return in.readAllBytes ();
        }
    }

    static String page (String path) throws IOException
    {
        return new String (body (get (path)), StandardCharsets.UTF_8);
    }
}
