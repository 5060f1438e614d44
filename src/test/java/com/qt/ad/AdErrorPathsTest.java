/*
 * Drives the formats through failure paths with configs built so the outcome is fixed: a first
 * draw that gets no fill, answers that come after the load timeout, a failed load's timeout that
 * must not touch the next load, a retry that remove cancels, and loads made before the config is
 * ready. Timing rests on wdt and lot of one or two seconds, in real time, while the main looper
 * stays paused between idles.
 */
package com.qt.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.qt.ad.QTAds.AdPlatform;

import java.util.List;

import org.junit.Test;

/** Failures, timeouts, cancelled retries and loads that wait for the config. */
public class AdErrorPathsTest extends AdsTestBase {
    /**
     * wdt and lot are 1, so a retry waits one second and a load times out after one second; the
     * sleeps below are sized against these.
     */
    static final String APPS = "\"tak\":\"t-app\",\"cak\":\"c-app\",\"wdt\":\"1\",\"lot\":\"1\",\"iast\":\"1\"";
    /** Weighted so heavily that the first draw of each format is the platform that gets no ad. */
    static final String FIRST = "\"2000000000\"";

    @Test
    public void noFillIsRecordedAndRetriedOnTheNextPlatform() throws Exception {
        // Each format gets a no-fill id on the heavily weighted platform and a filling one on a
        // platform of weight 1; by the assertions, c-keys drive TouTiao and t-keys GDT.
        startAds(APPS + ",\"gbk\":\"nofill-b\",\"cbk\":\"c-b\",\"gncb\":" + FIRST + ",\"cncb\":\"1\","
                + "\"tnk\":\"nofill-n\",\"gnk\":\"g-n\",\"tncn\":" + FIRST + ",\"gncn\":\"1\","
                + "\"cik\":\"nofill-i\",\"tik\":\"t-i\",\"cnci\":" + FIRST + ",\"tnci\":\"1\","
                + "\"tvk\":\"nofill-v\",\"cvk\":\"c-v\",\"tncv\":" + FIRST + ",\"cncv\":\"1\"");
        QTAds ads = QTAds.getInstance();
        int[] received = {0};
        long start = System.currentTimeMillis();
        new QTAdsBanner().load(true, 0, () -> received[0]++);
        new QTAdsNative().load(true, 0, () -> received[0]++);
        QTAdsInterstitial.getInstance().load();
        QTAdsVideo.getInstance().load();
        // One idle runs every first draw and its no-fill answer, while the retries stay queued
        // behind wdt.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(AdPlatform.Google), ads.bannerShowed);
        assertEquals(List.of(AdPlatform.GDT), ads.nativeShowed);
        assertEquals(List.of(AdPlatform.TouTiao), ads.interstitialShowed);
        assertEquals(List.of(AdPlatform.GDT), ads.videoShowed);

        // received reaches 2 when banner and native have each heard back once, from their retries.
        waitFor(() -> received[0] == 2 && countLogs("GDT Interstitial Receive") == 1 && QTAdsVideo.getInstance().isReady());
        assertTrue("retried after waitDelayTime", System.currentTimeMillis() - start >= 1000);
        // The retry skips the failed platform, which stays in the round's list.
        assertEquals(List.of(AdPlatform.Google, AdPlatform.TouTiao), ads.bannerShowed);
        assertEquals(List.of(AdPlatform.GDT, AdPlatform.Google), ads.nativeShowed);
    }

    @Test
    public void anAnswerAfterLoadOverTimeCountsAsAFailure() throws Exception {
        // Only TouTiao has ids and weight here, so every format draws it.
        startAds(APPS + ",\"cbk\":\"c-b\",\"cncb\":\"1\",\"cnk\":\"c-n\",\"cncn\":\"1\",\"cik\":\"c-i\",\"cnci\":\"1\"");
        int[] received = {0};
        QTAdsBanner banner = new QTAdsBanner();
        QTAdsNative nativeAd = new QTAdsNative();
        banner.load(true, 0, () -> received[0]++);
        nativeAd.load(true, 0, () -> received[0]++);
        QTAdsInterstitial.getInstance().load();
        // The looper stands still past loadOverTime; the stand-in's render answer then queues behind the timeouts.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, countLogs("Banner Load Over Time!"));
        assertEquals(1, countLogs("Native Load Over Time!"));
        assertEquals(1, countLogs("Interstitial Load Over Time!"));
        assertEquals(List.of(AdPlatform.TouTiao), QTAds.getInstance().bannerShowed);
        assertEquals(List.of(AdPlatform.TouTiao), QTAds.getInstance().nativeShowed);
        assertEquals(List.of(AdPlatform.TouTiao), QTAds.getInstance().interstitialShowed);
        assertEquals(0, received[0]);

        // The late answers were dropped; these two callbacks come from the retries after
        // waitDelayTime.
        waitFor(() -> received[0] == 2);
        // remove stops any further retry, as removeCancelsAPendingRetry checks.
        banner.remove();
        nativeAd.remove();
    }

    @Test
    public void aFailedLoadsTimeoutLeavesTheNextLoadAlone() throws Exception {
        // wdt is 2 here, so a failed load's retry cannot come before the second round of loads at
        // about 500 ms.
        startAds("\"tak\":\"t-app\",\"cak\":\"c-app\",\"wdt\":\"2\",\"lot\":\"1\","
                + "\"gbk\":\"nofill-b\",\"gncb\":" + FIRST + ",\"cbk\":\"c-b\",\"cncb\":\"1\","
                + "\"gnk\":\"nofill-n\",\"gncn\":" + FIRST + ",\"cnk\":\"c-n\",\"cncn\":\"1\","
                + "\"gik\":\"nofill-i\",\"gnci\":" + FIRST + ",\"cik\":\"c-i\",\"cnci\":\"1\"");
        int[] received = {0};
        QTAdsBanner banner = new QTAdsBanner();
        QTAdsNative nativeAd = new QTAdsNative();
        QTAdsInterstitial interstitial = QTAdsInterstitial.getInstance();
        long start = System.currentTimeMillis();
        for (int load = 1; load <= 2; load++) {
            banner.load(true, 0, () -> received[0]++);
            nativeAd.load(true, 0, () -> received[0]++);
            interstitial.load();
            if (load == 1) {
                shadowOf(Looper.getMainLooper()).idle();
                // The second round starts about 500 ms in; by 1250 ms the first round's one-second
                // timeout is due but the second round's is not.
                Thread.sleep(Math.max(0, start + 500 - System.currentTimeMillis()));
            }
        }
        // The looper stands still past the failed loads' loadOverTime, but not past the new ones'.
        Thread.sleep(Math.max(0, start + 1250 - System.currentTimeMillis()));
        shadowOf(Looper.getMainLooper()).idle();
        // No timeout lines: the failed loads' timers must not end the loads still in flight.
        assertEquals(0, countLogs("Banner Load Over Time!") + countLogs("Native Load Over Time!")
                + countLogs("Interstitial Load Over Time!"));
        // Both callbacks come from the second round's TouTiao answers, well before a 2 s retry
        // could run.
        assertEquals(2, received[0]);
        assertEquals(List.of(AdPlatform.Google, AdPlatform.TouTiao), QTAds.getInstance().bannerShowed);
        assertEquals(List.of(AdPlatform.Google), QTAds.getInstance().interstitialShowed);
        banner.remove();
        nativeAd.remove();
        runFor(1000);
    }

    @Test
    public void removeCancelsAPendingRetry() throws Exception {
        // Google is the only banner platform and never fills, so every load fails on it.
        startAds(APPS + ",\"gbk\":\"nofill-b\",\"gncb\":\"1\"");
        QTAdsBanner banner = new QTAdsBanner();
        banner.load(true, 0, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, countLogs("Google Banner Failed，ErrorCode=3"));
        banner.remove();
        // 1.5 s covers the 1 s wdt; the failure count staying at 1 shows that no retry ran.
        runFor(1500);
        assertEquals(1, countLogs("Google Banner Failed，ErrorCode=3"));
    }

    @Test
    public void loadsBeforeTheConfigWaitAndRunOnce() throws Exception {
        // Both loads come before configInit, so they have to wait for the config.
        QTAdsBanner banner = new QTAdsBanner();
        int[] received = {0};
        banner.load(true, 0, () -> received[0]++);
        banner.load(true, 0, () -> received[0]++);
        startAds(APPS + ",\"gbk\":\"g-b\",\"gncb\":\"1\"");
        waitFor(() -> received[0] == 1);
        runFor(1200);
        // One exact "Google" log line and one callback show that the two waiting loads ran as one.
        assertEquals(1, countLogs("Google"));
        assertEquals(1, received[0]);
    }
}
