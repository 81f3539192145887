/*
 * End-to-end Robolectric tests of the file server as a browser meets it. setUp mounts a temporary
 * folder as external storage, connects Wi-Fi and writes three visible files, one hidden file and a
 * music folder. Each test then calls start, which sets up MainActivity and clicks its fab, and
 * sends real HTTP requests through DeviceState. Listings are read with order, which pulls names
 * out of the page's muestra2 divs. setting writes the default shared preferences, and status reads
 * txtInfo after idling the main looper.
 */
package com.seldevan.sendmate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.seldevan.sendmate.paidOk.R;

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
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import fi.iki.elonen.NanoHTTPD;

/** The file server as a browser uses it, started by the main screen's button. */
@RunWith (RobolectricTestRunner.class)
public class FileServerTest
{
    // Each test gets a fresh root folder, deleted afterwards.
    @Rule
    public TemporaryFolder storage = new TemporaryFolder ();

    private final Application app = RuntimeEnvironment.getApplication ();
    private ActivityController<MainActivity> controller;
    private File root;

    @Before
    public void setUp () throws IOException
    {
        root = storage.getRoot ();
        DeviceState.mountExternalStorage (root);
        DeviceState.connectWifi ("HomeNet");
        // Modified times are in seconds and all differ: c.doc at 1000, a.txt at 2000, b.mp3 at
        // 3000. Date order therefore differs from name order.
        write ("a.txt", "alpha", 2000);
        write ("b.mp3", "beta", 3000);
        write ("c.doc", "gamma", 1000);
        // A dot-prefixed name, which the root listing must leave out.
        write (".hidden", "h", 1000);
        new File (root, "music").mkdir ();
    }

    private void start ()
    {
        // setup() takes the activity through create, start and resume before the fab is clicked.
        controller = Robolectric.buildActivity (MainActivity.class).setup ();
        controller.get ().findViewById (R.id.fab).performClick ();
    }

    @After
    public void tearDown ()
    {
        // controller is only set in start, so every test must call start.
        controller.pause ().stop ().destroy ();
    }

    private File write (String name, String text, long modified) throws IOException
    {
        File file = new File (root, name);
        Files.write (file.toPath (), text.getBytes (StandardCharsets.UTF_8));
        // setLastModified takes milliseconds, so 2000 seconds becomes 2,000,000 ms.
        file.setLastModified (modified * 1000);
        return file;
    }

    private void setting (String key, Object value)
    {
        // Only Boolean and String values are handled. Any other type reaches the String cast and
        // throws ClassCastException.
        if (value instanceof Boolean)
            PreferenceManager.getDefaultSharedPreferences (app).edit ().putBoolean (key, (Boolean) value).commit ();
        else
            PreferenceManager.getDefaultSharedPreferences (app).edit ().putString (key, (String) value).commit ();
    }

    private String status ()
    {
        // Idling first runs status updates posted to the main looper.
        shadowOf (Looper.getMainLooper ()).idle ();
        return ((TextView) controller.get ().findViewById (R.id.txtInfo)).getText ().toString ();
    }

    /** The names in the order the page shows them. */
    private static List<String> order (String page, String ... names)
    {
        List<String> found = new ArrayList<> ();
        // at moves one past each match, so the next search finds the following marker.
        for (int at = 0; (at = page.indexOf ("<div class='muestra2'>", at)) >= 0; at++)
        {
            // 22 is the length of the marker, so the name runs from just after it to the next
            // <br>. Only names passed in are kept, in page order.
            String name = page.substring (at + 22, page.indexOf ("<br>", at));
            for (String wanted : names) if (wanted.equals (name)) found.add (name);
        }
        return found;
    }

    private byte[] raw (int id) throws IOException
    {
        // Read so that icon responses can be compared byte for byte with the app's raw resources.
        return app.getResources ().openRawResource (id).readAllBytes ();
    }

    @Test
    public void rootListsFoldersFirstThenFilesByNameWithoutHiddenOnes () throws IOException
    {
        start ();
        String page = DeviceState.page ("/");
        // Folders come before files, files go by name, .hidden is absent, the page shows
        // Build.MODEL, and /rootTE returns the same page as /.
        assertEquals (List.of ("music", "a.txt", "b.mp3", "c.doc"), order (page, "music", "a.txt", "b.mp3", "c.doc"));
        assertFalse (page.contains (".hidden"));
        assertTrue (page.contains (Build.MODEL));
        assertEquals (page, DeviceState.page ("/rootTE"));
    }

    @Test
    public void fileOrderFollowsTheSetting () throws IOException
    {
        start ();
        // With value 2 the files come in reverse name order. With 3 they come newest first by
        // modified time: b.mp3 at 3000, a.txt at 2000, c.doc at 1000.
        setting ("files_order_list", "2");
        assertEquals (List.of ("c.doc", "b.mp3", "a.txt"), order (DeviceState.page ("/"), "a.txt", "b.mp3", "c.doc"));
        setting ("files_order_list", "3");
        assertEquals (List.of ("b.mp3", "a.txt", "c.doc"), order (DeviceState.page ("/"), "a.txt", "b.mp3", "c.doc"));
    }

    @Test
    public void aFolderPathListsThatFolderWithPathLinks () throws IOException
    {
        File music = new File (root, "music");
        Files.write (new File (music, "song.mp3").toPath (), new byte[] {1});
        start ();
        // The request path is the folder's absolute path. The page lists only its contents and
        // links to /rootTE and to the folder, labelled /music.
        String page = DeviceState.page (music.getPath ());
        assertEquals (List.of ("song.mp3"), order (page, "song.mp3", "a.txt"));
        assertTrue (page.contains ("<a href=\"/rootTE\">"));
        assertTrue (page.contains ("<a href=\"" + music.getPath () + "\">/music</a>"));
    }

    @Test
    public void withoutAllFoldersTheRootShowsOnlyPublicFolders () throws IOException
    {
        // DCIM is a standard public folder. With show_all_folders_switch off, the root lists it
        // but not music, while files still appear.
        new File (root, Environment.DIRECTORY_DCIM).mkdir ();
        setting ("show_all_folders_switch", false);
        start ();
        String page = DeviceState.page ("/");
        assertEquals (List.of ("DCIM", "a.txt"), order (page, "DCIM", "music", "a.txt"));
    }

    /** Plays a phone with an SD card: a second external files folder. */
    @Implements (className = "android.app.ContextImpl")
    public static class SdCardContext extends ShadowContextImpl
    {
        // Set by the test before start. getExternalFilesDirs returns the usual folder first and
        // this one second.
        static File sdFiles;

        @Implementation
        @Override
        protected File[] getExternalFilesDirs (String type)
        {
            return new File[] { getExternalFilesDir (type), sdFiles };
        }
    }

    @Test
    @Config (shadows = SdCardContext.class)
    public void rootSdListsTheSdCard () throws IOException
    {
        File card = storage.newFolder ("sd");
        // The second files folder lies four levels below the card folder, which holds card.txt.
        // /rootSD must list card.txt but not a.txt.
        SdCardContext.sdFiles = new File (card, "Android/data/" + app.getPackageName () + "/files");
        SdCardContext.sdFiles.mkdirs ();
        Files.write (new File (card, "card.txt").toPath (), new byte[] {1});
        start ();
        String page = DeviceState.page ("/rootSD");
        assertEquals (List.of ("card.txt"), order (page, "card.txt", "a.txt"));
        assertTrue (page.contains ("javascript:verRaizSd()"));
        assertTrue (page.contains (app.getString (R.string.sdMemory)));
    }

    @Test
    public void iconsAreThumbnailsOrRawIcons () throws IOException
    {
        write ("photo.png", "png bytes", 1000);
        start ();
        // By default a png's icon is its own bytes. Other files get generico, /.folder?icon gets
        // folder and /favicon.ico gets favicon. With thumbnails off, the png gets generico too.
        assertArrayEquals ("png bytes".getBytes (), DeviceState.body (DeviceState.get (root + "/photo.png?icon")));
        assertArrayEquals (raw (R.raw.generico), DeviceState.body (DeviceState.get (root + "/b.mp3?icon")));
        assertArrayEquals (raw (R.raw.folder), DeviceState.body (DeviceState.get ("/.folder?icon")));
        assertArrayEquals (raw (R.raw.favicon), DeviceState.body (DeviceState.get ("/favicon.ico")));
        setting ("show_thumbnails_switch", false);
        assertArrayEquals (raw (R.raw.generico), DeviceState.body (DeviceState.get (root + "/photo.png?icon")));
    }

    @Test
    public void oneFileDownloadsAsAnAttachment () throws IOException
    {
        start ();
        HttpURLConnection connection = DeviceState.get (root + "/a.txt");
        assertArrayEquals ("alpha".getBytes (), DeviceState.body (connection));
        // One file arrives as an attachment named after it and stays on disk.
        assertEquals ("attachment; filename=\"a.txt\"", connection.getHeaderField ("Content-Disposition"));
        assertTrue (new File (root, "a.txt").exists ());
    }

    @Test
    public void severalFilesDownloadAsOneZip () throws IOException
    {
        start ();
        // Comma-separated paths ask for several files. The body is read as a zip whose entries use
        // bare file names, in request order.
        HttpURLConnection connection = DeviceState.get (root + "/a.txt," + root + "/b.mp3");
        List<String> entries = new ArrayList<> ();
        try (ZipInputStream zip = new ZipInputStream (new ByteArrayInputStream (DeviceState.body (connection))))
        {
            for (ZipEntry entry; (entry = zip.getNextEntry ()) != null; )
                entries.add (entry.getName () + "=" + new String (zip.readAllBytes ()));
        }
        assertEquals (List.of ("a.txt=alpha", "b.mp3=beta"), entries);
        assertTrue (connection.getHeaderField ("Content-Disposition").endsWith (".zip\""));
    }

    @Test
    public void deleteRemovesTheListedFilesOnlyWhenAllowed () throws IOException
    {
        start ();
        // With delete_switch off the file stays and status shows the deleteNo text. With it on,
        // each listed file is removed and the unlisted c.doc stays.
        setting ("delete_switch", false);
        DeviceState.page ("/delete?list=" + root + "/a.txt");
        assertTrue (new File (root, "a.txt").exists ());
        assertTrue (status ().contains (app.getString (R.string.deleteNo)));

        setting ("delete_switch", true);
        DeviceState.page ("/delete?list=" + root + "/a.txt," + root + "/b.mp3");
        assertFalse (new File (root, "a.txt").exists ());
        assertFalse (new File (root, "b.mp3").exists ());
        assertTrue (new File (root, "c.doc").exists ());
    }

    @Test
    public void uploadSavesIntoTheFolderLastBrowsedWithoutOverwriting () throws IOException
    {
        File music = new File (root, "music");
        Files.write (new File (music, "a.txt").toPath (), "old".getBytes ());
        start ();
        // Browsing music first makes it the last folder browsed.
        DeviceState.page (music.getPath ());

        HttpURLConnection connection = DeviceState.get (music.getPath ());
        connection.setDoOutput (true);
        // Each part opens with --XyZ and the body closes with --XyZ--. setDoOutput(true) makes
        // HttpURLConnection send the body as a POST.
        connection.setRequestProperty ("Content-Type", "multipart/form-data; boundary=XyZ");
        String body = "";
        String[][] files = { {"f0", "a.txt", "new"}, {"f1", "b.txt", "bee"} };
        for (String[] file : files)
            body += "--XyZ\r\nContent-Disposition: form-data; name=\"" + file[0] + "\"; filename=\"" + file[1]
                    + "\"\r\nContent-Type: text/plain\r\n\r\n" + file[2] + "\r\n";
        try (OutputStream out = connection.getOutputStream ())
        {
            out.write ((body + "--XyZ--\r\n").getBytes ());
        }
        assertEquals (200, connection.getResponseCode ());
        // a.txt already exists in music, so the upload is saved as a (1).txt and the old file
        // keeps its text. b.txt has no clash.
        assertEquals ("old", Files.readString (new File (music, "a.txt").toPath ()));
        assertEquals ("new", Files.readString (new File (music, "a (1).txt").toPath ()));
        assertEquals ("bee", Files.readString (new File (music, "b.txt").toPath ()));
    }

    @Test
    public void newUsersAreLoggedAndASecondIsRefusedWithoutMultipleUsers () throws IOException
    {
        setting ("multiple_users_switch", false);
        start ();
        DeviceState.page ("/");
        // The first client is logged as the newUser text, a newline and its address.
        assertTrue (status ().contains (app.getString (R.string.newUser) + "\n127.0.0.1"));
        // nanohttpd reports every loopback client as 127.0.0.1, so the second client is a session
        // handed to the server as nanohttpd hands on each request.
        FileServer server = ReflectionHelpers.getField (controller.get (), "serverManager");
        // The proxy returns a different loopback address for getRemoteIpAddress and null for every
        // other method, which is enough for the server to see a second user.
        NanoHTTPD.IHTTPSession second = (NanoHTTPD.IHTTPSession) Proxy.newProxyInstance (getClass ().getClassLoader (),
                new Class<?>[] {NanoHTTPD.IHTTPSession.class},
                (proxy, method, args) -> method.getName ().equals ("getRemoteIpAddress") ? "127.0.0.2" : null);
        // serve returns null for the refused client, and status never logs its address.
        assertNull (server.serve (second));
        assertFalse (status ().contains ("127.0.0.2"));
    }

    @Test
    public void failuresGiveErrorPages () throws IOException
    {
        start ();
        HttpURLConnection missing = DeviceState.get (root + "/missing.txt");
        // A missing file gives 400 with Error 003 in the body.
        assertEquals (400, missing.getResponseCode ());
        assertTrue (new String (DeviceState.body (missing)).contains ("Error 003"));

        // the app's own files lie outside the shared storage
        File own = new File (app.getFilesDir (), "own.txt");
        Files.write (own.toPath (), "own".getBytes ());
        // A file in the app's own files folder, and the folder itself, are refused with 400, and
        // delete leaves the file in place.
        assertEquals (400, DeviceState.get (own.getPath ()).getResponseCode ());
        assertEquals (400, DeviceState.get (app.getFilesDir ().getPath ()).getResponseCode ());
        DeviceState.page ("/delete?list=" + own);
        assertTrue (own.exists ());

        // Once storage reads as removed, the root page shows Error 002.
        ShadowEnvironment.setExternalStorageState (Environment.MEDIA_REMOVED);
        assertTrue (DeviceState.page ("/").contains ("Error 002"));
    }

    @Test
    public void thePageCarriesItsScriptAndAllItsTexts () throws IOException
    {
        start ();
        String page = DeviceState.page ("/");
        // Each name of a page script function must appear in the page.
        for (String name : new String[] {"setMarcada", "verRaizSd", "descargar()", "borrar()", "subir(this)"})
            assertTrue (name, page.contains (name));
        assertTrue (page.contains (app.getString (R.string.txtAyuda4)));
        assertTrue (page.contains ("href=\"" + app.getString (R.string.gPlayUrlAppPaidOk) + "\""));
        // No text of the form {letters or digits} may remain anywhere in the page.
        assertFalse (page.matches ("(?s).*\\{[a-zA-Z0-9]+\\}.*"));
    }
}
