/*
 * Covers how QTAds gets and uses its config: the fetched reply is applied and saved, a Chinese
 * locale switches weight sets, an offline start waits for a connectivity broadcast, refreshConfig
 * respects the refresh wait, draws follow weights and rounds, a bad or missing reply falls back to
 * the saved copy, and platforms lacking ids are never drawn.
 */
package com.qt.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.qt.ad.QTAds.AdPlatform;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.EnumSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Jobs 1 to 4: start-up config, offline start, refresh and platform choice. */
public class ConfigTest extends AdsTestBase {
    /** Banner: Google alone outside CN, GDT alone in CN. */
    static final String IDS = "\"gbk\":\"g-b\",\"gik\":\"g-i\",\"tak\":\"t-app\",\"tbk\":\"t-b\",\"tik\":\"t-i\","
            + "\"cak\":\"c-app\",\"cbk\":\"c-b\",\"cik\":\"c-i\"";
    /**
     * Distinct timing values 4 to 8 and 60 let each assertion pin one field; gncb alone is 1
     * outside CN and tcb alone inside it.
     */
    static final String CONFIG = IDS + ",\"gncb\":\"1\",\"tncb\":\"0\",\"cncb\":\"0\",\"gcb\":\"0\",\"tcb\":\"1\",\"ccb\":\"0\","
            + "\"bslwt\":\"4\",\"iwt\":\"5\",\"iast\":\"6\",\"wdt\":\"7\",\"lot\":\"8\",\"crwt\":\"60\"";

    @Test
    public void configInitFetchesSavesAndAppliesTheConfig() throws Exception {
        startAds(CONFIG);
        QTAds ads = QTAds.getInstance();
        assertEquals("g-b", ads.googleBannerId);
        assertEquals("c-i", ads.toutiaoInterstitialId);
        assertEquals(4, ads.bannerSLoadWaitTime);
        assertEquals(5, ads.interstitialWaitTime);
        assertEquals(6, ads.interstitialAutoShowTime);
        assertEquals(7, ads.waitDelayTime);
        assertEquals(8, ads.loadOverTime);
        assertEquals(60, ads.configRefreshWaitTime);
        assertEquals(AdPlatform.Google, ads.getBannerAdPlatform());
        // The saved copy under this file name holds the served reply byte for byte.
        try (InputStream saved = activity.openFileInput("QTAdsCoinfigInfo")) {
            assertEquals(new String(Files.readAllBytes(replyFile().toPath()), StandardCharsets.UTF_8),
                    new String(saved.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void aChineseLocaleReadsTheCnWeights() throws Exception {
        startAds(CONFIG);
        assertEquals(AdPlatform.GDT, QTAds.getInstance().getBannerAdPlatform());
    }

    @Test
    public void offlineStartFetchesOnceWhenAConnectionAppears() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network makes NetWorkMonitorManager report NONE, and the config is not fetched
        // yet.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        serveConfig(CONFIG);
        QTAds.getInstance().configInit(activity);
        runFor(300);
        assertFalse(QTAds.getInstance().isReady);

        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The broadcast reaches the manager's receiver, which hands the new state to QTAds and the
        // fetch follows.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> QTAds.getInstance().isReady);
        // A second broadcast once ready must not fetch again: "Success!" stays at one.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        runFor(300);
        assertEquals(1, countLogs("Success!"));
        assertEquals("g-b", QTAds.getInstance().googleBannerId);
    }

    @Test
    public void refreshFetchesAgainOnlyAfterTheWaitTime() throws Exception {
        startAds(CONFIG);
        // Called at once, inside the 60 s crwt, so no second fetch happens.
        QTAds.getInstance().refreshConfig();
        runFor(300);
        assertEquals(1, countLogs("Success!"));

        // idleFor advances the looper clock by 61 s, past crwt, while wall time barely moves, so
        // the wait is measured on that clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        QTAds.getInstance().refreshConfig();
        waitFor(() -> countLogs("Success!") == 2);
    }

    @Test
    public void drawsFollowTheWeightsAndTheRounds() throws Exception {
        // Banner weights are all 1; interstitial weights give Google 3, GDT 0 and TouTiao 1;
        // native weights are all 0.
        startAds(IDS + ",\"gncb\":\"1\",\"tncb\":\"1\",\"cncb\":\"1\",\"gnci\":\"3\",\"tnci\":\"0\",\"cnci\":\"1\","
                + "\"gncn\":\"0\",\"tncn\":\"0\",\"cncn\":\"0\"");
        QTAds ads = QTAds.getInstance();
        Set<AdPlatform> round = EnumSet.noneOf(AdPlatform.class);
        for (int i = 0; i < 3; i++) {
            AdPlatform platform = ads.getBannerAdPlatform();
            assertTrue("drawn twice in a round: " + platform, round.add(platform));
            // Adding the draw to bannerShowed, as a load does, keeps it out of the rest of the
            // round.
            ads.bannerShowed.add(platform);
        }
        assertEquals(EnumSet.of(AdPlatform.Google, AdPlatform.GDT, AdPlatform.TouTiao), round);
        // With all three in the list, the next draw empties it and starts a new round.
        assertNotEquals(AdPlatform.NO, ads.getBannerAdPlatform());
        assertTrue("a new round starts", ads.bannerShowed.isEmpty());

        int google = 0;
        for (int i = 0; i < 1000; i++) {
            AdPlatform platform = ads.getInterstitialAdPlatform();
            assertNotEquals(AdPlatform.GDT, platform);
            if (platform == AdPlatform.Google) {
                google++;
            }
        }
        // Expected 750 of 1000 at 3 to 1; the standard deviation is about 14, so 650 to 850 allows
        // roughly seven of them either side.
        assertTrue("Google drawn " + google + " times of 1000 at weight 3 to 1", google > 650 && google < 850);
        // All-zero weights give NO.
        assertEquals(AdPlatform.NO, ads.getNativeAdPlatform());

        shadowOf(Looper.getMainLooper()).idle();
        // Google and TouTiao each log their init once across all these draws.
        assertEquals(1, countLogs("Google Init..."));
        assertEquals(1, countLogs("TouTiao Init..."));
    }

    @Test
    public void aBadReplyOrA404FallsBackToTheSavedCopy() throws Exception {
        startAds(CONFIG);
        // A new QTAds stands for the app's next start; a reply whose status is not ok leaves the
        // saved values in force.
        renewAds();
        serveReply("{\"status\":\"error\",\"gbk\":\"other\"}");
        initAds();
        assertEquals("g-b", QTAds.getInstance().googleBannerId);

        renewAds();
        // Without the reply file there is nothing to serve, and the saved copy is used again.
        assertTrue(replyFile().delete());
        initAds();
        assertEquals("g-b", QTAds.getInstance().googleBannerId);
        assertEquals(AdPlatform.Google, QTAds.getInstance().getBannerAdPlatform());
    }

    @Test
    public void configCheckDropsPlatformsWithoutIds() throws Exception {
        // The Google banner lacks gbk and GDT lacks tak, so the banner can only be TouTiao; the
        // interstitial has no cik for TouTiao and no tak for GDT, so only Google remains.
        startAds("\"gik\":\"g-i\",\"tbk\":\"t-b\",\"tik\":\"t-i\",\"cak\":\"c-app\",\"cbk\":\"c-b\","
                + "\"gncb\":\"1\",\"tncb\":\"1\",\"cncb\":\"1\",\"gnci\":\"1\",\"tnci\":\"1\"");
        for (int i = 0; i < 20; i++) {
            assertEquals(AdPlatform.TouTiao, QTAds.getInstance().getBannerAdPlatform());
            assertEquals(AdPlatform.Google, QTAds.getInstance().getInterstitialAdPlatform());
        }
    }

    @Test(expected = NullPointerException.class)
    public void aNullActivityThrows() {
        QTAds.getInstance().configInit(null);
    }
}
