/*
 * Serves a phone's shared storage over HTTP: each request is checked against the storage mount
 * state and a set of client IP addresses, then routed by method and path. A POST stores uploaded
 * files in the directory the client last browsed. A GET returns a root or directory page, an icon,
 * a deletion, or a download of one file or a zip of several. Pages are built from asset text
 * loaded once in the constructor, with placeholders filled from the current listing. The browsing
 * position (currentDir, atRoot, inSdCard) is kept on the instance and shared by every client, and
 * each directory view rewrites it.
 */
package com.seldevan.sendmate;

import android.content.Context;
import android.media.ToneGenerator;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.seldevan.sendmate.paidOk.R;
import com.seldevan.sendmate.server.http.core.HttpServer;
import com.seldevan.sendmate.server.http.core.ServerListener;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class FileServer extends HttpServer
{
    //region [  M I E M B R O S  ]
    private Context context;
    /**
     * Receives the status messages shown while serving, uploading, downloading and deleting, and
     * on errors.
     */
    private MainActivity activity;

    /**
     * Asset texts are read once at construction and reused for every page; a failed asset read
     * leaves an empty string, and a failed template read leaves an error page.
     */
    private String template = "";
    private String script = "";
    private String style = "";
    private String styleError = "";
    /**
     * Remote IP addresses already admitted; serve() reads and changes it only while holding its
     * lock, and stopServer() empties it.
     */
    private HashSet<String> users = new HashSet<String>();

    /**
     * Paths given by clients are accepted only inside storageRoot or sdCardDir, by sharedFile().
     */
    private File storageRoot;
    private File sdCardDir;
    /**
     * Directory the last directory request showed; uploads are written here and breadcrumbs()
     * walks up from it.
     */
    private File currentDir;
    /**
     * atRoot selects the device-name breadcrumb and the optional folder filter in listEntries();
     * inSdCard selects the SD breadcrumb.
     */
    private boolean atRoot, inSdCard;
    //endregion

    //region [  C O N S T R U C T O R  ]
    public FileServer(Context _context, MainActivity _activity)
    {
        super();
        context = _context;
        activity = _activity;

        // The first page shown is the internal storage root.
        atRoot = true;
        inSdCard = false;

        //load auxiliary files
        template = loadTemplate();
        script = readAsset("script.js");
        style = readAsset("style.css");
        styleError = readAsset("styleError.css");

        //check if sdCard is present
        File[] storageVolumes = androidx.core.a.a_2.a(context);
        // Only the second returned entry is examined, and only when it is non-null, exists, and is
        // readable and writable.
        if (storageVolumes.length > 1 && storageVolumes[1] != null)
        {
            if (storageVolumes[1].exists() && storageVolumes[1].canRead() && storageVolumes[1].canWrite())
            {
                int lastPos = storageVolumes[1].getPath().indexOf("Android/data");

                // The SD root is the path cut just before "Android/data"; a path without that
                // marker, or starting with it, leaves sdCardDir null and hides SD browsing.
                if (lastPos > 0)
                {
                    sdCardDir = new File(storageVolumes[1].getPath().substring(0, lastPos));
                    sdCardDir.setWritable(true, false);
                }
            }
        }

        storageRoot = Environment.getExternalStorageDirectory();
        currentDir = storageRoot;
    }
    //endregion

    //region [  P R I V A T E   M E T H O D S  ]
    private Response browseDirectory(File dir)
    {
        if (dir.isDirectory())
        {
            // Setting currentDir here also moves the upload target, so a later POST writes into
            // the last directory viewed.
            currentDir = dir;
            return newFixedLengthResponse(buildPage(listEntries()));
        }

        // A null response is returned for anything that is not a directory.
        return null;
    }

    private Response errorResponse(String code, Exception e)
    {
        activity.showStatus("Error: " + code);
        // A null exception gives an empty detail box; every error here is answered with status 400
        // and an HTML body.
        return newFixedLengthResponse(Response.Status.BAD_REQUEST, "text/html", errorPage(code, e == null ? "" : e.toString()));
    }

    //a client's path, refused when it leads out of the shared storage
    private File sharedFile(String path) throws IOException
    {
        // A trailing "/" goes on both sides before the prefix test, so a sibling such as
        // "/storage/emulated/01" does not match root "/storage/emulated/0/", while the root itself
        // ("/storage/emulated/0/") does; the caller still gets the uncanonicalized File.
        String target = new File(path).getCanonicalPath() + "/";
        if (target.startsWith(storageRoot.getCanonicalPath() + "/")
                || (sdCardDir != null && target.startsWith(sdCardDir.getCanonicalPath() + "/")))
            return new File(path);
        throw new FileNotFoundException(path);
    }

    private String errorPage(String code, String msg)
    {
        return "<!DOCTYPE HTML><html><head><style>" + styleError + "</style></head>" +
                "<body>Error " + code + "<br><br><div class=\"divError\">" + escapeHtml(msg) + "</div></body></html>";
    }

    /**
     * Each placeholder in the cached template is replaced in turn; the SD button shows an alert
     * instead of a link when no SD directory was found.
     */
    private String buildPage(ArrayList<File> lista)
    {
        //returns html page
        return template
                .replace("{urlPaid}", context.getString(R.string.gPlayUrlAppPaidOk))
                .replace("{ruta}", breadcrumbs())
                .replace("{styles}", style)
                .replace("{scripts}", script)
                .replace("{txtAyuda0}", context.getString(R.string.txtAyuda0))
                .replace("{txtAyuda1}", context.getString(R.string.txtAyuda1))
                .replace("{txtAyuda2}", context.getString(R.string.txtAyuda2))
                .replace("{txtAyuda3}", context.getString(R.string.txtAyuda3))
                .replace("{txtAyuda4}", context.getString(R.string.txtAyuda4))
                .replace("{grilla}", buildFileGrid(lista))
                .replace("{gplayRateApp}", context.getString(R.string.gPlayRateApp))
                .replace("{botonSD}", (sdCardDir == null ? "<br><a href=\"javascript:alert(\'No SD installed\')\" " +
                        "title=\"Show SD content\"><img src=\".icon_sd?icon\" class=\"botonMenu\"/></a>" :
                        "<br><a href=\"javascript:verRaizSd()\" title=\"Show SD content\"><img src=\".icon_sd?icon\" " +
                                "class=\"botonMenu\"/></a>"));
    }

    private Response downloadFiles(String archivos) throws IOException
    {
        FileInputStream fis;

        // The temp zip is created before the count of names is known; on the single-file path it
        // is closed unused.
        File fileTemp = File.createTempFile("Sendmate", null, context.getCacheDir());
        fileTemp.deleteOnExit();
        ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(fileTemp));
        // The request path is read as a comma-separated list of absolute paths; a path with no
        // comma gives one element.
        String[] files = archivos.split(",");
        String s;
        File f;

        if (files.length == 1)
        {
            zos.close();
            // A single file is streamed as is, not zipped, with its own name as the attachment
            // name.
            f = sharedFile(files[0]);
            activity.showStatus(null, "- " + f.getName());

            Response r = newFixedLengthResponse(Response.Status.OK, "application/octet-stream", new FileInputStream(f), f.length());
            r.addHeader("Content-Disposition", "attachment; filename=\"" + f.getName() + "\"");
            return r;
        }
        else
        {
            // The zip is named after the current minute, e.g. "Sendmate 2024-01-05 14:30.zip".
            s = "Sendmate " + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()) + ".zip";
            activity.showStatus(context.getString(R.string.downloading), s);

            try
            {
                for (String nombre : files)
                {
                    // A name outside shared storage throws, ending the whole download with error
                    // 003 in serve().
                    f = sharedFile(nombre);
                    // Names that do not exist are skipped, so the zip can have fewer entries than
                    // requested.
                    if (f.exists())
                    {
                        fis = new FileInputStream(f);
                        // Entries use only the file name, so two selected files with the same name
                        // from different folders give two entries with that name.
                        zos.putNextEntry(new ZipEntry(f.getName()));
                        try
                        {
                            byte[] buffer = new byte[32768];
                            int len;

                            while ((len = fis.read(buffer)) > 0)
                                zos.write(buffer, 0, len);
                        }
                        finally
                        {
                            // closeEntry runs before the stream is closed, even when a read fails,
                            // so the zip stays well formed for the close in the outer finally.
                            zos.closeEntry();
                            fis.close();
                        }
                        activity.showStatus(null, "- " + f.getName());
                    }
                }
            }
            finally
            {
                zos.close();
            }

            // The length is taken after the zip stream is closed, when the archive is complete.
            Response r = newFixedLengthResponse(Response.Status.OK, "application/octet-stream", new FileInputStream(fileTemp), fileTemp.length());
            r.addHeader("Content-Disposition", "attachment; filename=\"" + s + "\"");
            fileTemp.delete();
            return r;
        }
    }

    private static String formatSize(File archivo)
    {
        // Directories get an empty size label.
        if (archivo.isDirectory()) return "";

        long nro = archivo.length();
        // Units are decimal and truncated: 1,500,000 bytes gives "1Mb", 1,500 gives "1Kb", and
        // exactly 1000 gives "1000by" because the tests are strict.
        if (nro > 1000000) return nro / 1000000 + "Mb";
        if (nro > 1000) return nro / 1000 + "Kb";

        return nro + "by";
    }

    private static String buildFileGrid(ArrayList<File> listaFiles)
    {
        String nombre, extras, tamaño;
        StringBuilder pagina = new StringBuilder();

        for (File arch : listaFiles)
        {
            // Hidden files are dropped here; listEntries() drops only hidden directories.
            if (arch.isHidden()) continue;

            nombre = arch.getName();
            // The shown label is cut to 20 characters plus "..."; the full name stays in the title
            // tooltip.
            if (nombre.length() > 20) nombre = nombre.substring(0, 20) + "...";
            extras = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(arch.lastModified()));

            if (arch.isDirectory())
            {
                // The path is escaped for a single-quoted JavaScript string (backslashes, then
                // quotes) and then for HTML, so the click goes back to serve() as a directory
                // request.
                pagina.append("<div class='muestra' title=\"" + escapeHtml(arch.getName()) + " (" + extras + ")\""
                        + " onclick=\"location.href='" + escapeHtml(arch.getPath().replace("\\", "\\\\").replace("'", "\\'")) + "'\">");

                pagina.append("<div class='muestra1' style='background-image:url(\".folder?icon\")'></div>");

                pagina.append("<div class='muestra2'>" + escapeHtml(nombre) + "<br></div>");
            }
            else
            {
                tamaño = formatSize(arch);

                // Files are not links; their path is stored as the element id, where the page
                // script can read it when the tile is marked.
                pagina.append("<div class='muestra' title=\"" + escapeHtml(arch.getName()) + " (" + extras + ")\""
                        + " onclick=\"setMarcada(this)\" id='" + escapeHtml(arch.getPath()) + "'>");

                // The "?icon" query makes serve() send this path to serveIcon() instead of
                // downloading it.
                pagina.append("<div class='muestra1' style='background-image:url(\"" + escapeHtml(arch.getPath()) + "?icon\")'></div>");

                pagina.append("<div class='muestra2'>" + escapeHtml(nombre) + "<br>" + tamaño + "</div>");
            }

            pagina.append("</div>");
        }

        return pagina.toString();
    }

    private Response serveIcon(String archivo)
    {
        // The text after the last dot, lowercased, picks the icon; with no dot, lastIndexOf gives
        // -1 and the whole path is used.
        String tipo = archivo.substring(archivo.lastIndexOf('.') + 1).toLowerCase();
        BufferedInputStream bis;

        switch (tipo)
        {
            case "jpg":
            case "png":
            case "jpeg":
            case "bmp":
            case "gif":
            case "svg":
                // With thumbnails on, image files are sent as their own preview; a read failure or
                // a path refused by sharedFile is ignored and falls through to the icon lookup.
                if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("show_thumbnails_switch", true))
                {
                    File arch = new File(archivo);

                    try
                    {
                        bis = new BufferedInputStream(new FileInputStream(sharedFile(archivo)));
                        return newFixedLengthResponse(Response.Status.OK, "application/octet-stream", bis, arch.length());
                    }
                    catch (IOException ignored) { }
                }
            default:
        }

        // The extension is looked up as a raw resource name, e.g. "pdf" finds a raw "pdf" resource
        // if one exists; 0 means none, and the generic icon is used.
        int iResID = context.getResources().getIdentifier(tipo, "raw", context.getPackageName());

        if (iResID == 0)
            bis = new BufferedInputStream(context.getResources().openRawResource(R.raw.generico));
        else
            bis = new BufferedInputStream(context.getResources().openRawResource(iResID));

        // Every icon is sent as SVG, so raw icon resources are expected to be SVG.
        return newChunkedResponse(Response.Status.OK, "image/svg+xml", bis);
    }

    private String readAsset(String archivo)
    {
        StringBuilder result = new StringBuilder();
        String linea;

        try
        {
            BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(archivo)));

            while ((linea = reader.readLine()) != null)
            {
                linea = linea.trim();
                // Lines are trimmed, and lines starting with "//" are dropped; the newline is kept
                // so the remaining lines stay separate.
                if (!linea.startsWith("//"))
                {
                    result.append(linea);
                    result.append("\n");
                }
            }
            reader.close();
        }
        catch (IOException e)
        {
            // A missing or unreadable asset gives an empty string, and the page is built without
            // it.
            return "";
        }

        return result.toString();
    }

    private ArrayList<File> listEntries()
    {
        // listFiles returns null when the directory cannot be read; an empty list is then returned
        // and the page shows no tiles.
        File[] files = currentDir.listFiles();
        ArrayList<File> carpetas = new ArrayList<>();
        ArrayList<File> archivos = new ArrayList<>();

        if (files == null) return carpetas;

        for (File file : files)
        {
            if (file.isDirectory())
            {
                // Hidden or unreadable directories are left out; files are all kept here.
                if (!file.isHidden() && file.exists() && file.canRead())
                    carpetas.add(file);
            }
            else
            {
                archivos.add(file);
            }
        }

        if (atRoot)
        {
            // With "show all folders" off, the root shows only the standard public folders that
            // exist and are both readable and writable, in place of its real subfolders.
            if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("show_all_folders_switch", true))
            {
                carpetas.clear();
                File dir;

                // The Documents constant exists only from KitKat on, hence the version check.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                    dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
                    if (dir != null && dir.exists() && dir.canRead() && dir.canWrite())
                        carpetas.add(dir);
                }

                dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                if (dir != null && dir.exists() && dir.canRead() && dir.canWrite())
                    carpetas.add(dir);

                dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                if (dir != null && dir.exists() && dir.canRead() && dir.canWrite())
                    carpetas.add(dir);

                dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
                if (dir != null && dir.exists() && dir.canRead() && dir.canWrite())
                    carpetas.add(dir);

                dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
                if (dir != null && dir.exists() && dir.canRead() && dir.canWrite())
                    carpetas.add(dir);

                dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                if (dir != null && dir.exists() && dir.canRead() && dir.canWrite())
                    carpetas.add(dir);

                dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES);
                if (dir != null && dir.exists() && dir.canRead() && dir.canWrite())
                    carpetas.add(dir);
            }
        }

        // Folders are always sorted by name; only files follow the "files_order_list" setting.
        Collections.sort(carpetas, nameComparator());

        // "1" sorts files by name, "2" by extension, "3" by date; any other value sorts by name.
        switch (PreferenceManager.getDefaultSharedPreferences(context).getString("files_order_list", "1"))
        {
            case "1":
                Collections.sort(archivos, nameComparator());
                break;
            case "2":
                Collections.sort(archivos, extensionComparator());
                break;
            case "3":
                Collections.sort(archivos, dateComparator());
                break;
            default:
                Collections.sort(archivos, nameComparator());
        }

        // Folders come first, then files, in a single list.
        carpetas.addAll(archivos);

        return carpetas;
    }

    private static String urlDecode(String texto)
    {
        try {
            // URLDecoder also turns "+" into a space.
            return URLDecoder.decode(texto, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // If UTF-8 is reported unsupported, the text is returned undecoded.
        return texto;
    }

    //escapes text placed inside html content or attributes
    private static String escapeHtml(String texto)
    {
        // "&" is replaced first so the entities added after it are not escaped again; e.g. "a<b"
        // becomes "a&lt;b".
        return texto.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }

    private Comparator nameComparator()
    {
        return new Comparator()
        {
            @Override
            public int compare(Object o1, Object o2)
            {
                File f1 = (File) o1;
                File f2 = (File) o2;

                // The names are swapped here and swapped again in the return, so the net order is
                // ascending by lowercase name; getName has no "/", so lastIndexOf gives -1 and
                // substring keeps the whole name.
                String s1 = f2.getName().toLowerCase().substring(f2.getName().lastIndexOf('/') + 1);
                String s2 = f1.getName().toLowerCase().substring(f1.getName().lastIndexOf('/') + 1);

                return s2.compareTo(s1);
            }
        };
    }

    private Comparator extensionComparator()
    {
        return new Comparator()
        {
            @Override
            public int compare(Object o1, Object o2)
            {
                File f1 = (File) o1;
                File f2 = (File) o2;

                String sA = f1.getName().toLowerCase();
                String sB = f2.getName().toLowerCase();
                int aPos = sA.lastIndexOf('.');
                int bPos = sB.lastIndexOf('.');

                // Names without a dot sort before names with one; e.g. "README" precedes "a.txt".
                if ((aPos == -1) == (bPos == -1))
                {
                    // When neither name has a dot, the position is -1 and substring(0) keeps the
                    // whole name, so such names compare by name.
                    sA = sA.substring(aPos + 1);
                    sB = sB.substring(bPos + 1);

                    // Equal extensions fall back to full-name order, so "a.jpg" precedes "b.jpg".
                    if (sA.equalsIgnoreCase(sB))
                        return f1.getName().toLowerCase().compareTo(f2.getName().toLowerCase());
                    else
                        return sA.compareTo(sB);
                }

                return aPos == -1 ? -1 : 1;
            }
        };
    }

    private Comparator dateComparator()
    {
        return new Comparator()
        {
            @Override
            public int compare(Object o1, Object o2)
            {
                File f1 = (File)o1;
                File f2 = (File)o2;

                // f2 is compared to f1, so the newest file comes first.
                return Long.valueOf(f2.lastModified()).compareTo(f1.lastModified());
            }
        };
    }

    private String loadTemplate()
    {
        StringBuilder result = new StringBuilder();
        String linea;

        try
        {
            BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("template.html")));

            while ((linea = reader.readLine()) != null)
            {
                linea = linea.trim();
                // Lines starting with "<!--" are dropped and the rest are joined with no newline,
                // so the template is read as one line.
                if (!linea.startsWith("<!--"))
                {
                    result.append(linea);
                }
            }
            reader.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
            // Any partial text is discarded, and the template becomes an error page "001", which
            // every page then shows.
            result.setLength(0);
            result.append(errorPage("001", e.toString()));
        }

        return result.toString();
    }

    private static String deviceName() {
        String primera = Build.MANUFACTURER.toUpperCase();
        String segunda = Build.MODEL;
        // The model alone is used when it already starts with the uppercased manufacturer; e.g.
        // "samsung" and "SM-G960F" give "SAMSUNG SM-G960F".
        return segunda.startsWith(primera) ? segunda : primera + " " + segunda;
    }

    private String breadcrumbs()
    {
        StringBuilder pagina = new StringBuilder();

        // The root shows only the device name and the SD root shows only its label; neither has
        // links.
        if (atRoot)
        {
            pagina.append(deviceName());
        }
        else if (inSdCard)
        {
            pagina.append(context.getString(R.string.sdMemory));
        }
        else
        {
            File dir;
            ArrayList<File> lista = new ArrayList<>();

            dir = currentDir;
            lista.add(dir);

            // The walk goes up from currentDir until it meets a storage root, which is written
            // first as a link; the folders passed on the way are kept in lista.
            while (dir.getParentFile() != null)
            {
                dir = dir.getParentFile();

                if (dir.equals(storageRoot))
                    pagina.append("&nbsp;<a href=\"/rootTE\">" + deviceName() + "</a>&nbsp;");
                else if (dir.equals(sdCardDir))
                    pagina.append("&nbsp;<a href=\"/rootSD\">" + context.getString(R.string.sdMemory) + "</a>&nbsp;");
                else
                {
                    lista.add(dir);
                    continue;
                }

                // The walk stops at the first root found.
                break;
            }

            // lista was filled from the deepest folder upward; reversing it gives links from the
            // root downward, e.g. /storage/emulated/0/DCIM/Camera becomes the device link, then
            // "/DCIM" and "/Camera".
            Collections.reverse(lista);

            for (File file : lista)
                pagina.append("<a href=\"" + file.getPath() + "\">/" + file.getName() + "</a>&nbsp;");
        }

        return pagina.toString();
    }
    //endregion

    //region [  P U B L I C   M E T H O D S  ]
    @Override
    public final Response serve(IHTTPSession sesion)
    {
        //check media mounted
        String state = Environment.getExternalStorageState();
        // Both read-write and read-only mounts are served.
        if (!("mounted".equals(state) || "mounted_ro".equals(state)))
            return errorResponse("002 Media not mounted", null);

        //check permission for multiple users
        synchronized (users)
        {
            if (!users.contains(sesion.getRemoteIpAddress()))
            {
                // The first client is always admitted; with "multiple users" off, any other
                // address gets a null response once one address is recorded.
                if (users.size() == 1 && !PreferenceManager.getDefaultSharedPreferences(context).getBoolean("multiple_users_switch", true))
                    return null;

                activity.showStatus(context.getString(R.string.newUser), sesion.getRemoteIpAddress());
                users.add(sesion.getRemoteIpAddress());
            }
        }

        try
        {
            //if is upload
            if (sesion.getMethod().equals(Method.POST))
            {
                Map<String, String> map = new HashMap<>();
                // Each map value is read as the path of a received file, and the request parameter
                // with the same key as that file's client-side name.
                sesion.parseBody(map);

                activity.showStatus(context.getString(R.string.uploading));

                for (String key : map.keySet())
                {
                    String currentFile = map.get(key);

                    if (currentFile == null) continue;

                    // getName keeps only the last path segment of the decoded name, so a name
                    // containing directories is stored directly in currentDir.
                    String fileName = new File(urlDecode(sesion.getParameters().get(key).get(0))).getName();
                    String ext = "";
                    String name = fileName;
                    File pathExist = new File(currentDir + "/" + fileName);
                    int i = 1;

                    int lastPos = fileName.lastIndexOf('.');
                    // lastPos > 0 keeps a leading dot as part of the name, so ".bashrc" has no
                    // extension.
                    if (lastPos > 0)
                    {
                        name = fileName.substring(0, lastPos);
                        ext = fileName.substring(lastPos);
                    }

                    // Existing names get a counter before the extension: "photo.jpg" becomes
                    // "photo (1).jpg", then "photo (2).jpg", until a free name is found.
                    while (pathExist.exists())
                    {
                        fileName = name + " (" + i + ")" + ext;
                        pathExist = new File(currentDir + "/" + fileName);
                        i++;
                    }

                    BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(currentDir + "/" + fileName));
                    BufferedInputStream bufferedInputStream = new BufferedInputStream(new FileInputStream(currentFile));

                    try
                    {
                        byte[] buffer = new byte[32768];
                        int len;

                        while ((len = bufferedInputStream.read(buffer)) > 0)
                            bufferedOutputStream.write(buffer, 0, len);

                        bufferedOutputStream.flush();
                    }
                    finally
                    {
                        bufferedInputStream.close();
                        bufferedOutputStream.close();
                    }

                    activity.showStatus(null, "- " + fileName);
                }

                // The upload answer is the plain text "uploaded"; any failure above is answered
                // with 400 and the exception text.
                return newFixedLengthResponse("uploaded");
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            activity.showStatus("Error: ", "004", e.getLocalizedMessage());
            return newFixedLengthResponse(Response.Status.BAD_REQUEST, "text/plain", e.toString());
        }

        try
        {
            String archivo = urlDecode(sesion.getUri());

            // Fixed paths are matched before the icon and file handling, so a file path never
            // reaches them.
            switch (archivo)
            {
                case "/favicon.ico":
                    BufferedInputStream bis = new BufferedInputStream(context.getResources().openRawResource(R.raw.favicon));
                    return newChunkedResponse(Response.Status.OK, "image/png", bis);
                case "/":
                case "/rootTE":
                    // Both root routes reset the browsing flags before showing the root, so the
                    // breadcrumb and folder filter follow.
                    currentDir = storageRoot;
                    atRoot = true;
                    inSdCard = false;
                    return browseDirectory(storageRoot);
                case "/rootSD":
                    currentDir = sdCardDir;
                    atRoot = false;
                    inSdCard = true;
                    return browseDirectory(sdCardDir);
                case "/delete":
                    // With the delete switch on, the comma-separated "list" parameter is deleted
                    // file by file; a name refused by sharedFile throws and ends the request with
                    // error 003.
                    if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("delete_switch", true))
                    {
                        activity.showStatus(context.getString(R.string.deleting));

                        File arch;
                        for (String nombre : sesion.getParameters().get("list").get(0).split(","))
                        {
                            arch = sharedFile(nombre);
                            // Directories are never deleted, and a failed delete is passed over
                            // without a message.
                            if (!arch.isDirectory() && arch.exists() && arch.delete())
                            {
                                activity.showStatus(null, "- " + arch.getName());
                            }
                        }
                    }
                    else
                    {
                        activity.showStatus(context.getString(R.string.deleteNo));
                    }

                    return newFixedLengthResponse(null);
            }

            // Any request carrying an "icon" parameter is answered with an image, whatever the
            // path.
            if (sesion.getParameters().containsKey("icon"))
                return serveIcon(archivo);

            // A comma marks a selection of several files, which is always a download; a single
            // shared directory is browsed with both flags cleared.
            if (!archivo.contains(",") && sharedFile(archivo).isDirectory())
            {
                atRoot = false;
                inSdCard = false;
                return browseDirectory(new File(archivo));
            }
            else
            {
                // A single file path also reaches here and is downloaded as is.
                return downloadFiles(archivo);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return errorResponse("003", e);
        }
    }

    public final void startServer()
    {
        try
        {
            // The socket is created here; it is bound by the listener thread started below.
            super.serverSocket = getServerSocketFactory().create();
            super.serverSocket.setReuseAddress(true);

            ServerListener listener = new ServerListener(this);

            super.serverThread = new Thread(listener);
            super.serverThread.setDaemon(false);
            super.serverThread.setName("NanoHttpd Main Listener");
            super.serverThread.start();

            // Polls every 10 ms until the listener reports a bind or a bind failure, so
            // startServer returns only after the port state is known.
            while (!listener.bound && listener.bindException == null)
            {
                try
                {
                    Thread.sleep(10L);
                }
                catch (Throwable ignored) { }
            }

            if (listener.bindException != null)
            {
                // A bind failure is rethrown into the catch below, which reports it and returns
                // before the start sound.
                throw listener.bindException;
            }
        }
        catch (IOException ioe)
        {
            ioe.printStackTrace();
            activity.showStatus("Error: ", ioe.getLocalizedMessage());
            return;
        }

        //play sound
        if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("sounds_switch", true))
            new ToneGenerator(android.media.AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME)
                    .startTone(ToneGenerator.TONE_CDMA_ALERT_NETWORK_LITE, 600);
    }

    public final void stopServer()
    {
        // Emptying the admitted addresses means the first client after a restart is admitted again
        // under the single-user rule.
        users.clear();
        super.stop();
    }
    //endregion
}
