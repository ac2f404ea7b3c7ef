/*
 * Runs the app once under Robolectric and prints each result instead of asserting it. It grants
 * every permission request that start-up makes and calls the version and push-id methods. With
 * -Dapk.url set, it downloads that APK twice, through the dialog method and then through the
 * notification method. It reuses the helpers of ModulesTest and MainActivityTest.
 */
package com.lantalin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.ReactApplicationContext;
import com.lantalin.push.MyPushModule;
import com.lantalin.upload.UploadAPKModule;
import com.lantalin.utils.UpLoadApkUtil;
import com.lantalin.utils.UtilModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;

/** Starts the app as Android does and calls its native modules as the JS side would: mvn test -Dtest=AppExample */
@RunWith(RobolectricTestRunner.class)
public class AppExample {

    @Test
    public void run() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Permission requests arrive as started activities. Answering one can make the activity
        // start the next, so the loop drains until none is left.
        for (IntentForResult started; (started = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            String[] names = started.intent.getStringArrayExtra(MainActivityTest.PERMISSION_NAMES);
            System.out.println("start: request " + started.requestCode + ": "
                    + (names != null ? "asked for " + Arrays.toString(names) + ", all granted" : started.intent));
            // Intents without the names extra, such as the location-settings screen, are only
            // printed and never answered.
            if (names != null) {
                MainActivityTest.grantAll(activity, started.intent);
            }
        }

        Application app = RuntimeEnvironment.getApplication();
        ReactApplicationContext reactContext =
                ((ReactApplication) app).getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
        // Answer turns a resolved WritableMap into a HashMap, so printing shows its keys. A
        // rejection prints the Throwable instead.
        ModulesTest.Answer version = new ModulesTest.Answer();
        reactContext.getNativeModule(UtilModule.class).getVersion(version);
        System.out.println("UtilModule.getVersion: " + (version.error == null ? version.value : version.error));
        ModulesTest.Answer clientId = new ModulesTest.Answer();
        reactContext.getNativeModule(MyPushModule.class).getClientId(clientId);
        System.out.println("PushModule.getClientId: " + (clientId.error == null ? clientId.value : clientId.error));

        String url = System.getProperty("apk.url");
        if (url == null) {
            System.out.println("no -Dapk.url=URL given: no download tried");
            return;
        }
        UploadAPKModule upload = reactContext.getNativeModule(UploadAPKModule.class);
        File file = new File(UpLoadApkUtil.dirPath, UpLoadApkUtil.fileName);
        // Drops activities started so far, so that install() sees only this download's install
        // intent.
        shadowOf(app).clearNextStartedActivities();

        upload.upLoadApk2(url);
        // The latest dialog is taken right after the call, so the wait below can read its title.
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        // Ends when an install was started or the dialog title switched to the failure text.
        ModulesTest.waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null
                || "下载失败".equals(String.valueOf(shadowOf(dialog).getTitle())));
        System.out.println("upLoadApk2: dialog " + shadowOf(dialog).getTitle() + " at " + dialog.getProgress()
                + ", saved " + file.length() + " bytes, " + install(app));

        // This method shows no dialog. Its end is read from the percentage text of notification id
        // 0.
        upload.upLoadApk(url);
        ModulesTest.waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null
                || "下载失败".equals(ModulesTest.notificationPercentage()));
        System.out.println("upLoadApk: notification " + ModulesTest.notificationPercentage()
                + ", saved " + file.length() + " bytes, " + install(app));
    }

    private static String install(Application app) {
        // Takes, and so removes, the next started activity. It returns its action, data URI and
        // MIME type on one line.
        Intent intent = shadowOf(app).getNextStartedActivity();
        return intent == null ? "no install started" : "started " + intent.getAction() + " " + intent.getData() + " " + intent.getType();
    }
}
