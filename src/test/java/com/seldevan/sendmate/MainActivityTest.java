/*
 * Drives MainActivity under Robolectric as a user would, launching it through its lifecycle,
 * tapping the round button, then reading the status text, button image, clipboard, toasts and
 * tones, and probing port 8888 on loopback to see whether a server listens. Before each test
 * DeviceState is handed a fresh temporary folder, and wifi comes from DeviceState.connectWifi or
 * from the HotspotWifiManager shadow. launch fills the shared controller and activity fields that
 * the helpers read, and tearDown ends any activity still alive. The settings screen and
 * AdManager's reload scheduling are checked directly.
 */
package com.seldevan.sendmate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toolbar;

import com.seldevan.sendmate.paidOk.R;
import com.seldevan.sendmate.settings.SettingsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;
import org.robolectric.shadows.ShadowWifiManager;

import java.io.IOException;
import java.net.ConnectException;
import java.net.Socket;
import java.time.Duration;

@RunWith (RobolectricTestRunner.class)
public class MainActivityTest
{
    /** Plays a phone whose hotspot is on. */
    @Implements (WifiManager.class)
    public static class HotspotWifiManager extends ShadowWifiManager
    {
        // Reports the hotspot as on whatever the wifi state is; the hotspot test also turns wifi
        // off so only the hotspot path applies.
        @Implementation
        protected boolean isWifiApEnabled ()
        {
            return true;
        }
    }

    // The rule makes this folder before each test and deletes it after, so every test starts from
    // an empty storage root.
    @Rule
    public TemporaryFolder storage = new TemporaryFolder ();

    private final Application app = RuntimeEnvironment.getApplication ();
    // Both stay null in tests that never call launch, which is why tearDown checks activity first.
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp ()
    {
        DeviceState.mountExternalStorage (storage.getRoot ());
    }

    @After
    public void tearDown ()
    {
        // Skips activities a test already destroyed itself, so the lifecycle is not driven past
        // destroy twice.
        if (activity != null && !activity.isDestroyed ()) controller.pause ().stop ().destroy ();
    }

    private void launch ()
    {
        // setup() runs create, start, postCreate, resume and visible in order, so the screen is
        // fully shown before any assertion.
        controller = Robolectric.buildActivity (MainActivity.class).setup ();
        activity = controller.get ();
        // Runs the work posted to the main looper during startup, so assertions see the settled
        // screen and the permission request.
        shadowOf (Looper.getMainLooper ()).idle ();
    }

    private void tap ()
    {
        activity.findViewById (R.id.fab).performClick ();
        // performClick runs the click handler at once; idling then flushes what it posted, such as
        // toasts and tones.
        shadowOf (Looper.getMainLooper ()).idle ();
    }

    private String status ()
    {
        return ((TextView) activity.findViewById (R.id.txtInfo)).getText ().toString ();
    }

    private int buttonImage ()
    {
        // getCreatedFromResId gives the resource id the drawable was loaded from, so it compares
        // directly with R.drawable.play or R.drawable.stop.
        return shadowOf (((ImageButton) activity.findViewById (R.id.fab)).getDrawable ()).getCreatedFromResId ();
    }

    private String clipboard ()
    {
        // Reads the first item of the primary clip; if nothing was copied, getPrimaryClip gives
        // null and this throws instead of failing an assertion.
        return ((ClipboardManager) app.getSystemService (Context.CLIPBOARD_SERVICE)).getPrimaryClip ().getItemAt (0).getText ().toString ();
    }

    private static boolean serving () throws IOException
    {
        // Only a refused connection means nobody listens; any other IOException propagates and
        // fails the test.
        try (Socket ignored = new Socket ("127.0.0.1", 8888))
        {
            return true;
        }
        catch (ConnectException e)
        {
            return false;
        }
    }

    @Test
    public void launchShowsToolbarButtonAndStatusAndAsksForStorage ()
    {
        launch ();
        assertNotNull (activity.getActionBar ());
        assertEquals (R.drawable.play, buttonImage ());
        assertNotNull (((TextView) activity.findViewById (R.id.txtInfo)).getTypeface ());
        // The status text must carry its own typeface, not the platform default.
        assertFalse (Typeface.DEFAULT.equals (((TextView) activity.findViewById (R.id.txtInfo)).getTypeface ()));
        assertEquals (Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf (activity).getLastRequestedPermission ().requestedPermissions[0]);
    }

    @Test
    public void grantedStorageIsNotAskedFor ()
    {
        // Granted before launch, so the activity finds the permission already held and requests
        // nothing.
        shadowOf (app).grantPermissions (Manifest.permission.WRITE_EXTERNAL_STORAGE);
        launch ();
        assertNull (shadowOf (activity).getLastRequestedPermission ());
    }

    @Test
    public void startOverWifiServesAndShowsTheLink () throws IOException
    {
        DeviceState.connectWifi ("HomeNet");
        launch ();
        tap ();
        // Passing status() as the message prints the whole text if the check fails; the SSID is
        // expected on its own line, in quotes.
        assertTrue (status (), status ().contains (app.getString (R.string.connectedTo) + "\n\"HomeNet\""));
        assertTrue (status ().contains (app.getString (R.string.typeInBrowser) + "\nhttp://127.0.0.1:8888"));
        assertEquals ("http://127.0.0.1:8888", clipboard ());
        assertEquals (R.drawable.stop, buttonImage ());
        assertEquals (app.getString (R.string.tip1), ShadowToast.getTextOfLatestToast ());
        // Exactly one tone, so starting plays a single sound.
        assertEquals (1, ShadowToneGenerator.getPlayedTones ().size ());
        // Fetching the root page shows the server answers with its HTML, not just that the port
        // accepts connections.
        assertTrue (DeviceState.page ("/").contains ("<div class=\"ruta\">"));
    }

    @Test
    public void unknownSsidAndSoundsOffShowNoNameAndPlayNoTone () throws IOException
    {
        // commit() writes synchronously, so the switch is off before the activity reads it at
        // launch.
        PreferenceManager.getDefaultSharedPreferences (app).edit ().putBoolean ("sounds_switch", false).commit ();
        // Android reports this literal when the SSID is hidden from the app; the status then omits
        // the network name but still gives the link.
        DeviceState.connectWifi ("<unknown ssid>");
        launch ();
        tap ();
        assertFalse (status ().contains (app.getString (R.string.connectedTo)));
        assertTrue (status ().contains ("http://127.0.0.1:8888"));
        assertTrue (ShadowToneGenerator.getPlayedTones ().isEmpty ());
    }

    @Test
    @Config (shadows = HotspotWifiManager.class)
    public void startOverHotspotShowsItsFixedLink () throws IOException
    {
        ((WifiManager) app.getSystemService (Context.WIFI_SERVICE)).setWifiEnabled (false);
        launch ();
        tap ();
        assertTrue (status ().contains (app.getString (R.string.useHotspot)));
        // The hotspot link is fixed rather than taken from the wifi state.
        assertTrue (status ().contains ("http://192.168.43.1:8888"));
        assertEquals ("http://192.168.43.1:8888", clipboard ());
        assertEquals (R.drawable.stop, buttonImage ());
        assertTrue (serving ());
    }

    @Test
    public void withoutWifiOrHotspotItRefuses () throws IOException
    {
        // Neither connectWifi nor the hotspot shadow is used, so there is no network at all.
        launch ();
        tap ();
        assertEquals (app.getString (R.string.pleaseConnectToWiFiFirst), ShadowToast.getTextOfLatestToast ());
        assertEquals (R.drawable.play, buttonImage ());
        assertFalse (serving ());
    }

    @Test
    public void secondTapStops () throws IOException
    {
        DeviceState.connectWifi ("HomeNet");
        launch ();
        // The store is asked on about one stop in three; whatever it answers, stopping goes on.
        for (int i = 0; i < 5; i++)
        {
            // Each of five rounds checks the port opens on start and closes on stop, so a stop
            // that left the socket bound would show on the next round.
            tap ();
            assertTrue (serving ());
            tap ();
            assertFalse (serving ());
            assertEquals (R.drawable.play, buttonImage ());
        }
    }

    @Test
    public void menuShowsHelpAndStartsSettingsRateAndShare ()
    {
        launch ();
        // Four items, matching the four clicked below.
        assertEquals (4, ((Toolbar) activity.findViewById (R.id.toolbar)).getMenu ().size ());

        shadowOf (activity).clickMenuItem (R.id.help);
        PopupWindow help = shadowOf (app).getLatestPopupWindow ();
        assertTrue (help.isShowing ());
        assertEquals (app.getColor (R.color.backAyuda), ((ColorDrawable) help.getBackground ()).getColor ());
        // Tapping the popup's content dismisses it.
        help.getContentView ().performClick ();
        assertFalse (help.isShowing ());

        shadowOf (activity).clickMenuItem (R.id.settings);
        // getNextStartedActivity removes the intent it returns, so each later call sees only the
        // next start.
        assertEquals (SettingsActivity.class.getName (), shadowOf (activity).getNextStartedActivity ().getComponent ().getClassName ());

        // Rating and sharing both use this store link.
        String url = app.getString (R.string.gPlayUrlAppPaidOk);
        shadowOf (activity).clickMenuItem (R.id.rate_app);
        Intent rate = shadowOf (activity).getNextStartedActivity ();
        assertEquals (Intent.ACTION_VIEW, rate.getAction ());
        assertEquals (url, rate.getDataString ());

        shadowOf (activity).clickMenuItem (R.id.share_app);
        Intent share = shadowOf (activity).getNextStartedActivity ();
        assertEquals (Intent.ACTION_SEND, share.getAction ());
        assertEquals ("text/plain", share.getType ());
        assertEquals (app.getString (R.string.shareItText) + " " + url, share.getStringExtra (Intent.EXTRA_TEXT));
    }

    @Test
    public void leavingTheScreenStopsTheServer () throws IOException
    {
        DeviceState.connectWifi ("HomeNet");
        launch ();
        tap ();
        // Destroying the activity is enough to close the port.
        controller.pause ().stop ().destroy ();
        assertFalse (serving ());
    }

    @Test
    public void settingsShowTheSixSettingsTheServerReads ()
    {
        SettingsActivity settings = Robolectric.setupActivity (SettingsActivity.class);
        // Lets the preference screen finish loading before it is read.
        shadowOf (Looper.getMainLooper ()).idle ();
        PreferenceScreen screen = settings.getPreferenceScreen ();
        String[] keys = {"show_thumbnails_switch", "show_all_folders_switch", "files_order_list",
                "multiple_users_switch", "delete_switch", "sounds_switch"};
        // Keys are checked by position, so both the count and the order of the settings are fixed.
        assertEquals (keys.length, screen.getPreferenceCount ());
        for (int i = 0; i < keys.length; i++)
        {
            assertEquals (keys[i], screen.getPreference (i).getKey ());
        }
        // Defaults: the order list starts at "1" and the delete switch starts on.
        assertEquals ("1", ((ListPreference) screen.getPreference (2)).getValue ());
        assertTrue (((SwitchPreference) screen.getPreference (4)).isChecked ());

        // Position 4 is the delete switch, since the list has no header rows; clicking toggles it,
        // and reading with a default of true makes a missing key fail too.
        settings.getListView ().performItemClick (null, 4, 4);
        assertFalse (PreferenceManager.getDefaultSharedPreferences (app).getBoolean ("delete_switch", true));
    }

    @Test
    public void adsRunOnlyOnceInitialisedAndQueueOneReload ()
    {
        launch ();
        ShadowLooper main = shadowOf (Looper.getMainLooper ());
        // This build is "paid": the screen's onStart and onStop schedule nothing.
        assertEquals (Duration.ZERO, main.getNextScheduledTaskTime ());
        controller.pause ().stop ();
        assertEquals (Duration.ZERO, main.getNextScheduledTaskTime ());

        // Idling after init runs whatever initAds posted, so only the reload tasks remain.
        AdManager.initAds (app);
        main.idle ();
        AdManager.scheduleReload ();
        AdManager.scheduleReload ();
        // The delay is the queued task's time minus the current uptime; a reload queued at uptime
        // plus 120000 gives 120000, inside the accepted 100 to 140 second range.
        long delay = main.getNextScheduledTaskTime ().toMillis () - SystemClock.uptimeMillis ();
        assertTrue (delay >= 100000 && delay <= 140000);
        main.idleFor (Duration.ofMillis (delay));
        // After idling through that delay nothing is left queued, so the second scheduleReload
        // added no later task.
        assertEquals (Duration.ZERO, main.getNextScheduledTaskTime ());

        AdManager.scheduleReload ();
        AdManager.cancelReload ();
        // cancelReload removes the pending reload, leaving the queue empty.
        assertEquals (Duration.ZERO, main.getNextScheduledTaskTime ());
    }
}
