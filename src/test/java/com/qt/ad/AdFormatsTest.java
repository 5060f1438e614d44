/*
 * Checks each format's normal flow under a config where every platform fills and carries weight 1,
 * so each round of three loads must use all three platforms once. Banner and native share a helper
 * that also checks placement in the root layout; interstitial and rewarded video are followed
 * through the close logs and callbacks, with the looper clock pushed forward to pass the
 * interstitial wait.
 */
package com.qt.ad;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import com.qt.ad.QTAds.AdPlatform;

import java.time.Duration;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Vector;
import java.util.function.Consumer;
import java.util.function.IntSupplier;

import org.junit.Test;

/** Jobs 5 to 8: each format shows an ad of every platform in turn, one round each. */
public class AdFormatsTest extends AdsTestBase {
    /**
     * iwt of 600 is the interstitial wait that idleFor(601 s) below steps past; wdt and lot of 1
     * keep retries and timeouts short.
     */
    static final String FILLED = "\"gbk\":\"g-b\",\"gik\":\"g-i\",\"gnk\":\"g-n\",\"gvk\":\"g-v\","
            + "\"tak\":\"t-app\",\"tbk\":\"t-b\",\"tik\":\"t-i\",\"tnk\":\"t-n\",\"tvk\":\"t-v\","
            + "\"cak\":\"c-app\",\"cbk\":\"c-b\",\"cik\":\"c-i\",\"cnk\":\"c-n\",\"cvk\":\"c-v\","
            + "\"gncb\":\"1\",\"tncb\":\"1\",\"cncb\":\"1\",\"gnci\":\"1\",\"tnci\":\"1\",\"cnci\":\"1\","
            + "\"gncv\":\"1\",\"tncv\":\"1\",\"cncv\":\"1\",\"gncn\":\"1\",\"tncn\":\"1\",\"cncn\":\"1\","
            + "\"iwt\":\"600\",\"iast\":\"1\",\"wdt\":\"1\",\"lot\":\"1\"";
    static final EnumSet<AdPlatform> ALL = EnumSet.of(AdPlatform.Google, AdPlatform.GDT, AdPlatform.TouTiao);

    @Test
    public void bannerShowsEachPlatformAtTheBottom() throws Exception {
        startAds(FILLED);
        QTAdsBanner banner = new QTAdsBanner();
        showsEachPlatform(received -> banner.load(true, 30, received::run), banner::getHeight,
                QTAds.getInstance().bannerShowed);
        RelativeLayout wrapper = (RelativeLayout) root.getChildAt(0);
        // load(true, 30) places the wrapper's content at the bottom with 30 of bottom padding;
        // native's load(false, 20) gives top placement and top padding.
        assertEquals(Gravity.BOTTOM, wrapper.getGravity() & Gravity.VERTICAL_GRAVITY_MASK);
        assertEquals(30, wrapper.getPaddingBottom());

        // Hidden as INVISIBLE, not GONE, and the wrapper stays attached until remove.
        banner.setVisibility(false);
        assertEquals(View.INVISIBLE, wrapper.getVisibility());
        banner.remove();
        assertEquals(0, root.getChildCount());
    }

    @Test
    public void nativeShowsEachPlatformAtTheTop() throws Exception {
        startAds(FILLED);
        QTAdsNative nativeAd = new QTAdsNative();
        showsEachPlatform(received -> nativeAd.load(false, 20, received::run), nativeAd::getHeight,
                QTAds.getInstance().nativeShowed);
        RelativeLayout wrapper = (RelativeLayout) root.getChildAt(0);
        assertEquals(Gravity.TOP, wrapper.getGravity() & Gravity.VERTICAL_GRAVITY_MASK);
        assertEquals(20, wrapper.getPaddingTop());
        nativeAd.remove();
        assertEquals(0, root.getChildCount());
    }

    /** Three loads, each called back once, laid out under the root view, from a new platform. */
    private void showsEachPlatform(Consumer<Runnable> load, IntSupplier height, Vector<AdPlatform> showed)
            throws Exception {
        // Each load is awaited before the next; a child count of 1 every time shows that a new ad
        // replaces the old wrapper instead of stacking, and the height check waits for layout
        // after the callback.
        int[] received = {0};
        for (int i = 1; i <= 3; i++) {
            load.accept(() -> received[0]++);
            int loads = i;
            waitFor(() -> received[0] == loads);
            assertEquals(1, root.getChildCount());
            waitFor(() -> height.getAsInt() > 0);
        }
        // With weight 1 each and no repeat within a round, three loads cover every platform.
        assertEquals(ALL, EnumSet.copyOf(showed));
        // 1.2 s passes wdt and lot of one second, so a late or repeated callback would push the
        // count above 3.
        runFor(1200);
        assertEquals(3, received[0]);
    }

    @Test
    public void interstitialAutoShowsThenWaitsAndPreloads() throws Exception {
        startAds(FILLED);
        QTAdsInterstitial interstitial = QTAdsInterstitial.getInstance();
        // The first show comes before any load and still ends in exactly one close.
        interstitial.show();
        waitFor(() -> closes("Interstitial") == 1);
        // Two receives in all, the ad shown and the preload after its close; TouTiao's
        // interstitial logs the render line.
        waitFor(() -> countLogs("Google Interstitial Receive") + countLogs("GDT Interstitial Receive")
                + countLogs("TouTiao Banner Render Success") == 2);

        // Within the 600 s wait a second show brings no close.
        interstitial.show();
        runFor(300);
        assertEquals(1, closes("Interstitial"));

        for (int shown = 2; shown <= 3; shown++) {
            // idleFor moves Robolectric's looper clock, not wall time, past the 600 s wait before
            // each further show.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(601));
            interstitial.show();
            int closed = shown;
            waitFor(() -> closes("Interstitial") == closed);
        }
        assertEquals(1, countLogs("Google Interstitial Closed"));
        assertEquals(1, countLogs("GDT Interstitial Closed"));
        assertEquals(1, countLogs("TouTiao Interstitial Closed"));
    }

    @Test
    public void rewardedVideoReadiesShowsAndCompletes() throws Exception {
        startAds(FILLED);
        QTAdsVideo video = QTAdsVideo.getInstance();
        List<String> events = new ArrayList<>();
        video.addCallback(new QTAdsVideo.Callback() {
            @Override
            public void onReady() {
                events.add("ready");
            }

            @Override
            public void onShow() {
                events.add("show");
            }

            @Override
            public void onCompleted(QTAdsVideo.Code code) {
                events.add(code.toString());
            }
        });
        // This callback removes itself while being called; the first callback must still get every
        // event.
        video.addCallback(new QTAdsVideo.Callback() {
            @Override
            public void onReady() {
            }

            @Override
            public void onShow() {
            }

            @Override
            public void onCompleted(QTAdsVideo.Code code) {
                video.removeCallback(this);
            }
        });
        video.load();
        for (int shown = 1; shown <= 3; shown++) {
            waitFor(video::isReady);
            video.show();
            // Each showing adds show and Success, then the next ready: 1+3 gives 4 events after
            // the first showing, then 7, then 10, matching the list below.
            int count = shown * 3 + 1;
            waitFor(() -> events.size() == count);
        }
        assertEquals(List.of("ready", "show", "Success", "ready", "show", "Success", "ready", "show", "Success", "ready"),
                events);
        assertEquals(1, countLogs("Google Video Closed"));
        assertEquals(1, countLogs("GDT Video Closed"));
        assertEquals(1, countLogs("TouTiao Video Closed"));
    }

    private static long closes(String format) {
        return countLogs("Google " + format + " Closed") + countLogs("GDT " + format + " Closed")
                + countLogs("TouTiao " + format + " Closed");
    }
}
