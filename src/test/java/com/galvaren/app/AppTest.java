/*
 * Robolectric tests that build a real MainActivity and drive its Cordova plugins through the web
 * view's plugin manager. Each call gets a callback that appends its result to the results list
 * instead of sending it to the page. The registration tests start a local HTTPS RegisterBackend on
 * port 443 the first time it is needed and stop it after each test, so the next test can bind the
 * port again. A photo must be picked through onActivityResult before register is called for it to
 * be posted.
 */
package com.galvaren.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.WebView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backend.RegisterBackend;
import com.sun.net.httpserver.HttpServer;
import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.apache.cordova.engine.SystemWebView;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppTest
{
    /**
     * Each test form sends these names as its own values, except index 0 ("add"), which is set to
     * "1", and index 7 ("name"), which is set to the given name. The registration test can
     * therefore rebuild the expected field map from this array alone.
     */
    private static final String[] FIELDS = {"add", "birthDay", "birth[day]", "birth[month]", "birth[year]",
            "father_name", "grandfather_name", "name", "resi_address", "resi_email", "resi_mobile_no",
            "resi_phone_no1", "resi_phone_no2", "spouse_father_name", "spouse_name", "work_address", "work_email",
            "work_fax", "work_mobile_no", "work_phone_no1", "work_phone_no2", "work_website"};

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * JUnit creates a new test instance for each test method, so every test starts with an empty
     * registrations list.
     */
    private final RegisterBackend backend = new RegisterBackend();
    /**
     * Each entry is "OK" for an OK status and otherwise the result's message, in the order the
     * plugins answered.
     */
    private final List<String> results = new ArrayList<>();
    private HttpServer server;
    private MainActivity activity;

    @Before
    public void setUp()
    {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown()
    {
        if (server != null)
            server.stop(0);
    }

    private boolean exec(String service, String action, String... args) throws Exception
    {
        // Id 100 is the id the activity's SystemWebView has; the start test checks the loaded URL
        // through the same id.
        CordovaWebView webView = ((SystemWebView) activity.findViewById(100)).getCordovaWebView();
        CallbackContext callback = new CallbackContext(service, webView)
        {
            @Override
            public void sendPluginResult(PluginResult result)
            {
                results.add(result.getStatus() == PluginResult.Status.OK.ordinal() ? "OK" : result.getStrMessage());
            }
        };
        // The returned boolean is only whether the plugin accepted the action; the outcome arrives
        // later through the callback and so in results.
        return webView.getPluginManager().getPlugin(service).execute(action, new JSONArray(args), callback);
    }

    private String register(String[] values) throws Exception
    {
        // The backend starts lazily, so tests that never register never bind port 443.
        if (server == null)
            server = backend.start(443);
        int before = results.size();
        assertTrue(exec("PostRegisterPlugin", "start", values));
        // The plugin answers asynchronously, so this polls up to 1000 times 10 ms, about 10
        // seconds, and idles the main looper each time so work posted to the main thread can run.
        // If no result arrives in time, results.get(before) throws and the test fails.
        for (int i = 0; i < 1000 && results.size() == before; i++)
        {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return results.get(before);
    }

    private String[] form(String name)
    {
        // The clone keeps FIELDS unchanged; form("Ann") gives {"1", "birthDay", ..., "Ann", ...},
        // with "Ann" at index 7.
        String[] values = FIELDS.clone();
        values[0] = "1";
        values[7] = name;
        return values;
    }

    private void pick(int resultCode, File file)
    {
        // Request code 1 is the code UploadFilePlugin starts its picker with, as
        // uploadFilePluginPicksImage checks, so this stands for the user choosing the file.
        activity.onActivityResult(1, resultCode, new Intent().setData(Uri.fromFile(file)));
    }

    @Test
    public void start() throws Exception
    {
        // Besides checking the singleton and the URL the web view loaded, this opens the bundled
        // page, which throws if the asset is missing.
        assertSame(activity.getApplication(), AppController.getInstance());
        assertEquals("https://localhost/index.html", shadowOf((WebView) activity.findViewById(100)).getLastLoadedUrl());
        activity.getAssets().open("www/index.html").close();
    }

    @Test
    public void activityPluginToastsText() throws Exception
    {
        // Both calls are accepted, but only the non-empty text answers OK and shows a toast; the
        // empty string gets the error message and shows none, so exactly one toast appears.
        assertTrue(exec("ActivityPlugin", "start", "Registered"));
        assertTrue(exec("ActivityPlugin", "start", ""));
        assertEquals(List.of("OK", "Expected one non-empty string argument."), results);
        assertEquals("Registered", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void uploadFilePluginPicksImage() throws Exception
    {
        assertTrue(exec("UploadFilePlugin", "start"));
        // The started intent carries the actual image pick in EXTRA_INTENT, so the test reads the
        // action and type from that inner intent.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1, started.requestCode);
        Intent pick = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
    }

    @Test
    public void realPathFromMediaFileAndDataDirUris()
    {
        // The fake media provider returns one row whose path is built from the URI's last segment:
        // for .../media/7 the cursor holds "/sdcard/DCIM/7.jpg". It relies on the caller asking
        // for a single column.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider()
        {
            public boolean onCreate()
            {
                return true;
            }

            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order)
            {
                MatrixCursor cursor = new MatrixCursor(projection);
                cursor.addRow(new Object[] {"/sdcard/DCIM/" + uri.getLastPathSegment() + ".jpg"});
                return cursor;
            }

            public String getType(Uri uri)
            {
                return null;
            }

            public Uri insert(Uri uri, ContentValues values)
            {
                return null;
            }

            public int delete(Uri uri, String selection, String[] args)
            {
                return 0;
            }

            public int update(Uri uri, ContentValues values, String selection, String[] args)
            {
                return 0;
            }
        });
        Uri media = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath("7").build();
        assertEquals("/sdcard/DCIM/7.jpg", MainActivity.getRealPathFromURI(activity, media));
        // A file URI gives its own path back, but a file under the app's data directory gives an
        // empty string.
        assertEquals("/sdcard/photo.jpg", MainActivity.getRealPathFromURI(activity, Uri.parse("file:///sdcard/photo.jpg")));
        File inside = new File(activity.getApplicationInfo().dataDir, "photo.jpg");
        assertEquals("", MainActivity.getRealPathFromURI(activity, Uri.fromFile(inside)));
    }

    @Test
    public void internetConnectionNeedsConnectedWifiOrMobile()
    {
        ShadowConnectivityManager connectivity = shadowOf(activity.getSystemService(ConnectivityManager.class));
        // For each network type, both types are first set disconnected, which must report no
        // connection, and then only that type is connected, which must report one; either Wi-Fi or
        // mobile alone is enough.
        for (int type : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE})
        {
            connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, false));
            connectivity.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, false));
            assertFalse(AppController.getInstance().hasInternetConnection());
            connectivity.setNetworkInfo(type, network(type, true));
            assertTrue(AppController.getInstance().hasInternetConnection());
        }
    }

    private static NetworkInfo network(int type, boolean connected)
    {
        NetworkInfo.State state = connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
        // DetailedState has constants named CONNECTED and DISCONNECTED, so valueOf on the simple
        // state's name keeps the two states in step.
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.valueOf(state.name()), type, 0, true, state);
    }

    @Test
    public void registersFieldsAndPickedPhotoOnce() throws Exception
    {
        File photo = folder.newFile("photo.jpg");
        // The photo's bytes are compared exactly with what the backend received, so any change to
        // them in transfer fails the test.
        Files.write(photo.toPath(), new byte[] {(byte) 0xff, (byte) 0xd8, 0, 13, 10, 45, 45});
        pick(Activity.RESULT_OK, photo);
        String[] values = form("Ann");
        // The same form is registered twice to show that the picked photo goes with the first
        // registration only.
        assertEquals("OK", register(values));
        assertEquals("OK", register(values));

        Map<String, String> fields = new LinkedHashMap<>();
        for (int i = 0; i < FIELDS.length; i++)
            fields.put(FIELDS[i], values[i]);
        RegisterBackend.Registration first = backend.registrations.get(0);
        // Map equality ignores entry order, so this checks only that each field reached the
        // backend with its value.
        assertEquals(fields, first.fields());
        assertEquals("photo.jpg", first.fileName());
        assertArrayEquals(Files.readAllBytes(photo.toPath()), first.photo());
        assertNull(backend.registrations.get(1).photo());
    }

    @Test
    public void refusedRegistrationGivesError() throws Exception
    {
        // An empty name makes the backend answer 400 with no body, and the plugin is expected to
        // report "error here!" without anything being stored.
        assertEquals("error here!", register(form("")));
        assertTrue(backend.registrations.isEmpty());
    }

    @Test
    public void cancelledOrPrivatePickSendsNoPhoto() throws Exception
    {
        // The first pick is a file inside the app's data directory, whose real path resolves to an
        // empty string. The second pick is a cancelled result for a real file, so neither pick
        // leaves a photo to send.
        pick(Activity.RESULT_OK, new File(activity.getApplicationInfo().dataDir, "photo.jpg"));
        pick(Activity.RESULT_CANCELED, folder.newFile("photo.jpg"));
        assertEquals("OK", register(form("Ann")));
        assertNull(backend.registrations.get(0).photo());
    }
}
