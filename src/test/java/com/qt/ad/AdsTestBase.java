/*
 * Gives every test the same start: a config server reading from a fresh temporary folder, new
 * library singletons, and a plain Activity whose content is a FrameLayout that ads attach to.
 * Tests write the reply with serveConfig or serveReply, then startAds or initAds runs configInit
 * and waits for isReady; waitFor and runFor step the paused main looper so that work posted from
 * the library's threads runs.
 */
package com.qt.ad;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import configserver.ConfigServer;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * An app's side of the library under Robolectric: an Activity with a plain content layout, the
 * config server replacement on 127.0.0.1 and fresh library singletons for every test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AdsTestBase {
    /** Robolectric's package name, which configInit posts as the bid. */
    static final String BID = "org.robolectric.default";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    ConfigServer server;
    Activity activity;
    FrameLayout root;

    @Before
    public void startApp() throws Exception {
        // The server is started on the same folder that replyFile writes into.
        server = ConfigServer.start(0, folder.getRoot());
        // A new NetWorkMonitorManager has no listeners and no receiver, so QTAds instances from
        // earlier tests are no longer told of network changes.
        renew(NetWorkMonitorManager.class);
        renew(QTAdsInterstitial.class);
        renew(QTAdsVideo.class);
        renewAds();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = new FrameLayout(activity);
        activity.setContentView(root);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** A new QTAds, as at an app's next start, pointed at the config server replacement. */
    void renewAds() throws Exception {
        renew(QTAds.class);
        QTAds.getInstance().configUrl = server.url();
    }

    /** The singletons live for the whole process, so each test gets new ones. */
    private static void renew(Class<?> singleton) throws Exception {
        // Every nested class whose name ends in Holder gets its static instance replaced by a
        // fresh object from the private no-argument constructor; a class without such a holder is
        // left as it was.
        for (Class<?> holder : singleton.getDeclaredClasses()) {
            if (holder.getSimpleName().endsWith("Holder")) {
                Constructor<?> constructor = singleton.getDeclaredConstructor();
                constructor.setAccessible(true);
                Field instance = holder.getDeclaredField("instance");
                instance.setAccessible(true);
                instance.set(null, constructor.newInstance());
            }
        }
    }

    /** Stores the reply that the config server gives this app: "status":"ok" plus the given keys. */
    void serveConfig(String keys) throws Exception {
        // keys is JSON member text without braces, such as "gbk":"g-b".
        serveReply("{\"status\":\"ok\"," + keys + "}");
    }

    void serveReply(String json) throws Exception {
        Files.write(replyFile().toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    File replyFile() {
        // One reply file per app, named after the bid that configInit posts.
        return new File(folder.getRoot(), BID + ".json");
    }

    /** Starts the library as an app does and waits for the config. */
    void startAds(String keys) throws Exception {
        serveConfig(keys);
        initAds();
    }

    void initAds() throws InterruptedException {
        QTAds.getInstance().configInit(activity);
        waitFor(() -> QTAds.getInstance().isReady);
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // The condition is checked before idling, so one that already holds returns at once.
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Runs the main looper for the given real time, so that the library's timed threads can post. */
    static void runFor(long millis) throws InterruptedException {
        // Wall-clock time, unlike idleFor, which only moves the looper's clock.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static long countLogs(String message) {
        // Exact matches only, among the lines logged under the QTAD tag.
        return ShadowLog.getLogsForTag("QTAD").stream().filter(item -> item.msg.equals(message)).count();
    }
}
