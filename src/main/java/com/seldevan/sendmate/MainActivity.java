/*
 * Runs a screen that starts and stops a local HTTP server from one floating button and reports how
 * to reach it. Starting needs one of two conditions. If Wi-Fi is enabled and is the active
 * network, the link is built from the device's Wi-Fi IPv4 address. If a hotspot is found through
 * reflection, the link is a fixed address. Either way the link is printed to a status TextView and
 * copied to the clipboard, and a tip is shown. The options menu opens help, settings, a store page
 * or a share sheet. AdManager's reload timer runs between onStart and onStop, and the server is
 * stopped in onDestroy.
 */
package com.seldevan.sendmate;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.c;
import androidx.appcompat.view.menu.g;
import androidx.appcompat.widget.Toolbar;

import com.seldevan.sendmate.server.http.core.HttpServer;
import com.seldevan.sendmate.paidOk.R;
import com.seldevan.sendmate.settings.SettingsActivity;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.f.e;

import java.lang.reflect.Method;
import java.util.Locale;

public class MainActivity extends c
{
    /**
     * Status log: showStatus only appends to it and nothing here clears it, so each start adds
     * below the earlier output.
     */
    private TextView infoText;
    /**
     * Assigned to an HttpServer variable in the click handler, whose serverSocket and serverThread
     * fields decide whether a tap starts or stops the server.
     */
    private FileServer serverManager;
    private ConnectivityManager connectivityManager;
    private WifiManager wifiManager;
    BroadcastReceiver connectivityReceiver = new BroadcastReceiver ()
    {
        @Override
        public void onReceive (Context context, Intent intent)
        {
        }
    };


    // checks whether the active network is a Wi-Fi connection
    private boolean sharedByWifi ()
    {
        // getActiveNetworkInfo returns null when there is no active network, and that counts as
        // not shared by Wi-Fi.
        NetworkInfo info = connectivityManager.getActiveNetworkInfo ();
        return (info != null && info.getType () == ConnectivityManager.TYPE_WIFI);
    }

    // validate Wi-Fi is enabled or disabled
    private boolean isWifiEnabled ()
    {
        // A null manager counts as disabled.
        return (wifiManager != null && wifiManager.isWifiEnabled ());
    }

    private boolean isHotspotEnabled ()
    {
        try
        {
            // isWifiApEnabled is not part of the public API, so it is reached by reflection, and
            // getDeclaredMethod looks only at the runtime class itself. Any failure is caught and
            // reported as no hotspot, including a missing method, a null wifiManager or a null
            // result on unboxing.
            final Method method = wifiManager.getClass ().getDeclaredMethod ("isWifiApEnabled");
            method.setAccessible (true);
            return (Boolean) method.invoke (wifiManager);
        }
        catch (final Throwable ignored)
        {
        }

        return false;
    }


    com.google.android.play.core.c.b appUpdateManager;


    /**
     * Posts to the UI thread, so it can be called from any thread. The message is wrapped in bold
     * and each detail in italics, each ending in a line break. showStatus("") appends an empty
     * bold line that works as a blank separator.
     */
    public final void showStatus (final String message, final String ... details)
    {
        runOnUiThread(new Runnable ()
        {
            @Override
            public void run ()
            {
                if (message != null)
                {
                    infoText.append (Html.fromHtml ("<b>" + message + "</b><br/>"));
                }

                // details is checked in the loop condition, so a null array appends nothing.
                for (int i = 0; details != null && i < details.length; i++)
                {
                    infoText.append (Html.fromHtml ("<i>" + details[i] + "</i><br/>"));
                }
            }
        });
    }

    @Override
    public void onCreate (Bundle savedInstanceState)
    {
        super.onCreate (savedInstanceState);
        setContentView (R.layout.activity_main);

        // In-app updates
        appUpdateManager = com.google.android.play.core.c.c.a(MainActivity.this);

        Toolbar toolbar = findViewById (R.id.toolbar);
        h ().a (toolbar);

        final FloatingActionButton fab = findViewById (R.id.fab);

        infoText = findViewById (R.id.txtInfo);
        Typeface montserrat = Typeface.createFromAsset(getAssets(),"fonts/Montserrat-Medium.ttf");
        infoText.setTypeface(montserrat);

        if (androidx.core.a.a_2.a (this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
            androidx.core.app.a.a (this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE });
        }

        // handler to start or stop the Http server
        serverManager = new FileServer (getApplicationContext (), this);

        // network manager and receiver
        connectivityManager = (ConnectivityManager) getSystemService (CONNECTIVITY_SERVICE);
        wifiManager = (WifiManager) getApplicationContext ().getSystemService (Context.WIFI_SERVICE);
        IntentFilter filter = new IntentFilter ();
        filter.addAction (ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered here and unregistered in onDestroy. The two must stay paired, since
        // unregistering a receiver that was never registered throws IllegalArgumentException.
        registerReceiver (connectivityReceiver, filter);


        fab.setOnClickListener (new View.OnClickListener ()
        {
            @Override
            public void onClick (View view)
            {
                FloatingActionButton fabbtn = (FloatingActionButton) view;
                // The same object as serverManager, read through its HttpServer fields.
                HttpServer server = serverManager;

                // if it is running, then stop it
                if (server.serverSocket != null && server.serverThread != null
                        && !server.serverSocket.isClosed () && server.serverThread.isAlive ())
                {
                    // stop again the server
                    serverManager.stopServer ();

                    // Math.random() * 3 lies in [0, 3), so the update check runs on about one stop
                    // in three.
                    if (Math.random()*3 > 2) {
                        // verify updates
                        appUpdateManager.a().a(new com.google.android.play.core.f.a<com.google.android.play.core.c.a>() {
                            @Override
                            public void a(final e<com.google.android.play.core.c.a> task) {
                                // Any exception from the update flow is swallowed, so it cannot
                                // disturb the stop that already happened.
                                try {
                                    if (task.b()) {
                                        appUpdateManager.a(MainActivity.this, task.c()).a(
                                                new com.google.android.play.core.f.a<Void>() {
                                                    @Override
                                                    public void a(final e<Void> task) {
                                                    }
                                                });
                                    }
                                } catch (final Exception ignored) {
                                }

                            }
                        });
                    }


                    // The icon switches back, so the next tap takes the start branch.
                    fabbtn.setImageResource (R.drawable.play);
                }
                else
                {
                    // checks if Wi-Fi is enabled or it's sharing its connection
                    boolean wifiEnabled = isWifiEnabled ();
                    boolean sharedByWifi = sharedByWifi ();

                    // Both are needed: the radio must be on and the active network must be Wi-Fi.
                    // Otherwise only the hotspot path can start the server.
                    if (wifiEnabled && sharedByWifi)
                    {
                        serverManager.startServer();

                        // show info
                        showStatus("");
                        if (wifiManager != null) {
                            String ssid = wifiManager.getConnectionInfo().getSSID();
                            // SSIDs that are empty or contain "unknown" are left out of the
                            // status.
                            if (!ssid.isEmpty() && !ssid.contains("unknown")) {
                                showStatus(getApplicationContext().getString(R.string.connectedTo), ssid, "");
                            }
                        }
                        // calculate the IP address of this device
                        int ipAddress = wifiManager.getConnectionInfo().getIpAddress();
                        String link = "http://" + String.format(Locale.ENGLISH, "%d.%d.%d.%d", (ipAddress & 0xff), (ipAddress >> 8 & 0xff), (ipAddress >> 16 & 0xff), (ipAddress >> 24 & 0xff)) + ":8888";
                        showStatus(
                                getApplicationContext().getString(R.string.typeInBrowser),
                                link);

                        // The link is copied so it can be pasted into a browser, and the clipboard
                        // service is checked for null before use.
                        ClipData clipData = ClipData.newPlainText("url", link);
                        if (getSystemService(Context.CLIPBOARD_SERVICE) != null) {
                            ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                            if (clipboardManager != null) {
                                clipboardManager.setPrimaryClip(clipData);
                            }
                        }
                        showStatus("");

                        // The stop icon marks the running state. The next tap stops the server
                        // while its socket is open and its thread alive.
                        fabbtn.setImageResource (R.drawable.stop);
                        Snackbar.a (view, getApplicationContext().getString (R.string.tip1))
                                .a ("Action")
                                .b ();
                    }
                    else if (isHotspotEnabled ()) {
                        serverManager.startServer();

                        // show info
                        showStatus("");
                        // when using the hotspot the IP address is known
                        showStatus(getApplicationContext().getString(R.string.useHotspot));
                        // The hotspot path uses a fixed address instead of reading one from the
                        // connection.
                        String link = "http://192.168.43.1:8888";
                        showStatus(
                                getApplicationContext().getString(R.string.typeInBrowser),
                                link);

                        ClipData clipData = ClipData.newPlainText("url", link);
                        if (getSystemService(Context.CLIPBOARD_SERVICE) != null) {
                            ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                            if (clipboardManager != null) {
                                clipboardManager.setPrimaryClip(clipData);
                            }
                        }
                        showStatus("");

                        fabbtn.setImageResource (R.drawable.stop);
                        Snackbar.a (view, getApplicationContext().getString (R.string.tip1))
                                .a ("Action")
                                .b ();
                    }
                    else
                    {
                        // With neither Wi-Fi nor hotspot, the server is not started and the icon
                        // stays unchanged.
                        Snackbar.a (view, getApplicationContext().getString(R.string.pleaseConnectToWiFiFirst))
                                .a ("Action")
                                .b ();
                    }
                }
            }
        });

        if("paid".equalsIgnoreCase("free")) {
            AdManager.initAds(getApplicationContext());
            AdManager.scheduleReload();
        }

    }


    @SuppressLint ("RestrictedApi")
    @Override
    public boolean onCreateOptionsMenu (Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater ().inflate (R.menu.menu_main, menu);
        if (menu instanceof g)
        {
            ((g) menu).i = true;
        }
        // Returning true shows the inflated menu.
        return true;
    }

    @Override
    public void onDestroy ()
    {
        super.onDestroy ();
        // Unregisters the receiver from onCreate, then stops the server if it was created, so
        // neither outlives the activity.
        unregisterReceiver (connectivityReceiver);

        // stop the service
        if (serverManager != null) serverManager.stopServer ();
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item)
    {
        // Handle item selection
        switch (item.getItemId ())
        {
            case R.id.help:

                showHelpPopup(item.getActionView());

                break;
            case R.id.settings:
                startActivity (new Intent (this, SettingsActivity.class));

                break;
            case R.id.rate_app:
                // Opens the URL in gPlayUrlAppPaidOk with whatever app handles ACTION_VIEW for it.
                startActivity (new Intent (Intent.ACTION_VIEW, Uri.parse (getApplicationContext().getString (R.string.gPlayUrlAppPaidOk))));

                break;

            case R.id.share_app:
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // The shared text is the shareItText string, one space, then that same URL.
                sendIntent.putExtra(Intent.EXTRA_TEXT, getApplicationContext().getString (R.string.shareItText).concat (" ").concat (getApplicationContext().getString (R.string.gPlayUrlAppPaidOk)));
                sendIntent.setType("text/plain");
                startActivity(sendIntent);

                break;

            default:

                // Unhandled items return false so normal menu processing continues.
                return false;
        }

        return true;
    }

    public void showHelpPopup(View view) {
        LayoutInflater layoutInflater
                = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Without an inflater no popup is shown.
        if(layoutInflater==null){
            return;
        }
        View popupView = layoutInflater.inflate(R.layout.popup_help, null);
        // The fourth argument makes the popup focusable, so it takes input while shown.
        final PopupWindow popupHelp = new PopupWindow(
                popupView,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                true);
        popupHelp.setBackgroundDrawable(new ColorDrawable(androidx.core.a.a_2.c(this, R.color.backAyuda)));
        // espera un View para obtener el root view
        popupHelp.showAtLocation(infoText, Gravity.CENTER, 0, 0);
        // setElevation exists only from API 21, so older devices get a flat popup.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            popupHelp.setElevation(20);
        }

        // Tapping anywhere on the popup's content closes it.
        popupView.setOnClickListener (new View.OnClickListener ()
        {
            @Override
            public void onClick (View v)
            {
                popupHelp.dismiss ();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // The reload timer runs only while the activity is started, and scheduleReload does
        // nothing until AdManager.initAds has run.
        AdManager.scheduleReload();

    }

    @Override
    public void onStop()
    {
        super.onStop();
        // Clears any pending reload so none runs while the activity is stopped.
        AdManager.cancelReload();
    }

}
