/*
 * Calls the three native modules through the React context as the JS side would, and checks their
 * answers and side effects. Before each test, location, audio and storage are granted and
 * MainActivity is started so the modules exist. A local HTTP server serves 300 000 random bytes at
 * /app.apk and a 404 for any other path. Download tests poll with waitUntil, then compare the
 * saved bytes with the served ones and check the install intent.
 */
package com.lantalin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.igexin.sdk.PushManager;
import com.lantalin.push.MyPushModule;
import com.lantalin.upload.UploadAPKModule;
import com.lantalin.utils.UpLoadApkUtil;
import com.lantalin.utils.UtilModule;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Map;
import java.util.Random;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ModulesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled from a fixed seed, so every run serves the same bytes and a truncated or altered save
     * fails the byte comparison.
     */
    private final byte[] apk = new byte[300_000];
    private ReactApplicationContext reactContext;
    private HttpServer server;
    private String base;

    /** The answer that a module hands to the JS side through its promise. */
    static class Answer implements Promise {
        /**
         * A resolved WritableMap is copied to a HashMap so that assertEquals can compare it with
         * Map.of(...).
         */
        Object value;
        Throwable error;

        @Override
        public void resolve(Object value) {
            this.value = value instanceof WritableMap ? ((WritableMap) value).toHashMap() : value;
        }

        @Override
        public void reject(Throwable throwable) {
            error = throwable;
        }
    }

    @Before
    public void startApp() throws Exception {
        shadowOf(app).grantPermissions("android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.RECORD_AUDIO", "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE");
        // Starting the activity makes the host build the React context, which is fetched only
        // after this line.
        Robolectric.buildActivity(MainActivity.class).setup();
        reactContext = ((ReactApplication) app).getReactNativeHost().getReactInstanceManager().getCurrentReactContext();

        // like a device's, the external storage stays the one that UpLoadApkUtil read once
        ShadowEnvironment.setExternalStorageDirectory(new File(UpLoadApkUtil.dirPath).getParentFile().toPath());
        new Random(7).nextBytes(apk);
        // Port 0 lets the system choose a free port; base uses the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            boolean found = exchange.getRequestURI().getPath().equals("/app.apk");
            // A length of -1 sends no body for the 404. A 200 declares exactly apk.length bytes,
            // matching what is written.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? apk.length : -1);
            try (OutputStream body = exchange.getResponseBody()) {
                if (found) body.write(apk);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void getVersionResolvesTheManifestsVersion() {
        Answer answer = new Answer();
        reactContext.getNativeModule(UtilModule.class).getVersion(answer);
        // Both values come from the manifest the tests build with: name 1.0, code 1.
        assertEquals(Map.of("version_name", "1.0", "version_code", 1), answer.value);
    }

    @Test
    public void getClientIdResolvesTheIdThatPushWasGivenAtStart() {
        Answer answer = new Answer();
        reactContext.getNativeModule(MyPushModule.class).getClientId(answer);
        assertNotNull(PushManager.getInstance().getClientid(app));
        assertEquals(Map.of("clientId", PushManager.getInstance().getClientid(app)), answer.value);
    }

    @Test
    public void upLoadApk2SavesTheFileShowsDoneAndStartsTheInstall() throws Exception {
        UploadAPKModule module = reactContext.getNativeModule(UploadAPKModule.class);
        // Runs upLoadApk2 on a looper thread other than main, as the bridge does, and returns once
        // that thread has run it and quit.
        onBridgeThread(() -> module.upLoadApk2(base + "/app.apk"));
        // The install intent comes last, so its appearance marks the end of the download.
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();

        assertEquals("下载完成", shadowOf(dialog).getTitle().toString());
        assertEquals(100, dialog.getProgress());
        assertInstallOfTheServedFile();
    }

    @Test
    public void upLoadApkShowsDoneInItsNotificationAndStartsTheInstall() throws Exception {
        reactContext.getNativeModule(UploadAPKModule.class).upLoadApk(base + "/app.apk");
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);

        assertEquals("下载完成", notificationPercentage());
        assertInstallOfTheServedFile();
    }

    @Test
    public void aFailingUrlEndsInDownloadFailedInBoth() throws Exception {
        UploadAPKModule module = reactContext.getNativeModule(UploadAPKModule.class);
        // Covers a server 404 and a string that is not a URL. Each must end in the failure text,
        // first in the dialog and then in the notification.
        for (String url : new String[] {base + "/missing.apk", "not a url"}) {
            module.upLoadApk2(url);
            ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
            waitUntil(() -> "下载失败".equals(String.valueOf(shadowOf(dialog).getTitle())));
            module.upLoadApk(url);
            waitUntil(() -> "下载失败".equals(notificationPercentage()));
            ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        }
    }

    private void assertInstallOfTheServedFile() throws Exception {
        // Same place as UpLoadApkUtil's path, since startApp pointed external storage at that
        // directory's parent.
        File file = new File(Environment.getExternalStorageDirectory(), "yinping/银瓶管家.apk");
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        // getNextStartedActivity removes the intent, so each install can be checked only once.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(file.getAbsolutePath(), install.getData().getPath());
    }

    static String notificationPercentage() {
        Application app = RuntimeEnvironment.getApplication();
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(0);
        if (notification == null) return null;
        // The percentage sits in the notification's RemoteViews. Applying them to a throwaway
        // parent inflates real views whose TextView can be read.
        TextView percentage = notification.contentView.apply(app, new FrameLayout(app)).findViewById(R.id.notifi_percentage);
        return percentage.getText().toString();
    }

    /** Calls a module's method on a thread with its own looper, as the bridge does. */
    static void onBridgeThread(Runnable call) throws InterruptedException {
        HandlerThread bridge = new HandlerThread("mqt_native_modules");
        bridge.start();
        new Handler(bridge.getLooper()).post(call);
        // quitSafely still runs the call already posted, and join waits for the thread, so the
        // call has returned when this method does.
        bridge.quitSafely();
        bridge.join();
    }

    /** Runs what the download thread posts to the main thread until done, for 10 s at most. */
    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // 1000 rounds of 10 ms give the 10 s bound; time spent idling the looper adds to it.
        for (int i = 0; i < 1000; i++) {
            ShadowLooper.idleMainLooper();
            if (done.getAsBoolean()) {
                // One more idle runs what the last step posted after the condition turned true.
                ShadowLooper.idleMainLooper();
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("the download did not end");
    }
}
