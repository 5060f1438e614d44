/*
 * Polls for up to a minute until the banner has arrived, an interstitial has closed and the video
 * has completed, draining the main looper on every pass. The platform ids are printed once, when
 * the config first turns ready, and new log lines are echoed as they appear.
 */
package com.qt.ad.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.qt.ad.QTAds;

import configserver.ConfigServer;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the example under Robolectric against the config server replacement and prints the
 * library's QTAD lines and the example's callbacks as they come. It checks nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
    @Test
    public void run() throws Exception {
        ConfigServer server = ConfigServer.start(0, new File("stubs/config"));
        System.out.println("config server: " + server.url());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExampleActivity.class).putExtra("configUrl", server.url());
        // setup() runs onCreate through onResume, so the config fetch and all loads have already
        // started here.
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class, intent).setup().get();
        int printed = 0;
        long end = System.currentTimeMillis() + 60000;
        boolean interstitialClosed = false;
        boolean configShown = false;
        // Reaching the one-minute limit just ends the loop; nothing fails.
        while (!(activity.bannerReceived && interstitialClosed && activity.videoCompleted) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            // Robolectric's main looper runs what the library posts only when idled, so every pass
            // drains it.
            shadowOf(Looper.getMainLooper()).idle();
            QTAds ads = QTAds.getInstance();
            if (ads.isReady && !configShown) {
                configShown = true;
                System.out.println("config platforms: Google banner " + ads.googleBannerId + ", GDT app " + ads.gdtAppId
                        + ", TouTiao app " + ads.toutiaoAppId);
            }
            List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
            // printed persists across passes, so each log line is printed once even though getLogs
            // returns the whole history.
            for (; printed < logs.size(); printed++) {
                ShadowLog.LogItem item = logs.get(printed);
                if (item.tag.equals("QTAD") || item.tag.equals(ExampleActivity.TAG)) {
                    System.out.println(item.tag + ": " + item.msg);
                    // The example has no interstitial callback, so a close is read off the log
                    // text.
                    interstitialClosed |= item.msg.endsWith("Interstitial Closed");
                }
            }
        }
        server.stop();
    }
}
