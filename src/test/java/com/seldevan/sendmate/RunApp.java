package com.seldevan.sendmate;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.seldevan.sendmate.paidOk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;

/**
 * Not a test: starts the app under Robolectric, taps the start button and serves
 * http://127.0.0.1:8888 until Ctrl-C. -Dsdcard=DIR is the phone's storage (default target/sdcard).
 * Its name matches none of surefire's default includes, so only -Dtest=RunApp runs it.
 */
@RunWith (RobolectricTestRunner.class)
public class RunApp
{
    @Test
    public void run () throws Exception
    {
        File sdcard = new File (System.getProperty ("sdcard", "target/sdcard")).getAbsoluteFile ();
        sdcard.mkdirs ();
        DeviceState.mountExternalStorage (sdcard);
        DeviceState.connectWifi ("HomeNet");
        MainActivity activity = Robolectric.buildActivity (MainActivity.class).setup ().get ();
        activity.findViewById (R.id.fab).performClick ();
        shadowOf (Looper.getMainLooper ()).idle ();
        System.out.println (((TextView) activity.findViewById (R.id.txtInfo)).getText ());
        System.out.println ("Serving " + sdcard + " (Ctrl-C to stop)");
        while (true)
        {
            shadowOf (Looper.getMainLooper ()).idleFor (Duration.ofMillis (200));
            Thread.sleep (200);
        }
    }
}
