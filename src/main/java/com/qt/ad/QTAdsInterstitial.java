/*
 * Keeps one interstitial ad preloaded from the platform that QTAds.getInterstitialAdPlatform()
 * picks, and shows it on request no more often than once every interstitialWaitTime seconds.
 * load() starts a request guarded by a timeout thread unless an ad is already held or a load is in
 * flight. SDK callbacks lead to loadSuccess or loadFailed, and when an ad closes, to showed(),
 * which stamps the show time, records the platform in QTAds.interstitialShowed and preloads the
 * next ad. show() displays a held ad; if none is held it starts a load and sets isAutoShow, so the
 * ad is shown on arrival unless interstitialAutoShowTime seconds pass first.
 */
package com.qt.ad;

import android.os.SystemClock;
import android.util.Log;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.comm.util.AdError;

import java.util.List;

public class QTAdsInterstitial {
    /**
     * Non-null while a thread polls QTAds.isReady; load() starts a poller only while this is null.
     */
    private Thread waitReadyThread = null;
    /**
     * Non-null while a failure retry is pending; further failures in that window schedule no extra
     * retry.
     */
    private Thread waitFailedThread = null;
    /**
     * True while a load is in flight; load() starts no new request while it is set, and the first
     * outcome clears it.
     */
    private boolean isLoadOverTime = false;
    /**
     * Set by show() when no ad is held, so the next success displays the ad; cleared by that
     * success or by the auto-show timer.
     */
    private boolean isAutoShow = false;
    /**
     * Count the loads and the show() calls that wait for one, so that a timer acts only for the
     * latest.
     */
    private int loadCount = 0;
    private int autoShowCount = 0;
    /**
     * elapsedRealtime in ms of the last closed ad; 0 means none has closed yet, which show()
     * treats as no wait.
     */
    private long interstitialLatestShowTime = 0;
    /**
     * Platform of the latest started load; loadSuccess compares against it before showing.
     */
    private QTAds.AdPlatform currentAdPlatform = QTAds.AdPlatform.NO;

    private InterstitialAd googleInterstitialAd = null;
    private UnifiedInterstitialAD gdtInterstitialAD = null;
    /**
     * Set on receive and cleared on failure or close; haveLoaded() and show() rely on it because
     * the GDT object is kept after use.
     */
    private boolean gdtInterstitialADReceived = false;
    private TTAdNative toutiaoAdNative = null;
    private TTNativeExpressAd toutiaoNativeExpressAd = null;
    /**
     * Set only once the ad has rendered, and cleared on failure or dismissal.
     */
    private boolean toutiaoADReceived = false;

    /**
     * The holder class is initialised on first use, so the single instance is created once, on the
     * first call.
     */
    public static QTAdsInterstitial getInstance() {
        return QTAdsInterstitialHolder.instance;
    }

    private static class QTAdsInterstitialHolder {
        private static QTAdsInterstitial instance = new QTAdsInterstitial();
    }

    private QTAdsInterstitial() {

    }

    /**
     * Only the first outcome of a load counts. If show() is waiting, the ad is shown at once, but
     * only when it comes from the platform of the latest load; otherwise the pending auto-show is
     * dropped and the ad stays loaded for the next show(). Unlike failures and closes, a success
     * adds nothing to interstitialShowed.
     */
    private void loadSuccess(final QTAds.AdPlatform adPlatform) {
        if (isLoadOverTime) {
            isLoadOverTime = false;
            if (isAutoShow) {
                isAutoShow = false;
                if (currentAdPlatform == adPlatform) {
                    show();
                }
            }
        }
    }

    /**
     * Records the platform only for the first outcome of a load, and schedules a retry of load()
     * unless one is already pending. The retried load() does nothing if an ad is held by then or
     * another load is in flight.
     */
    private void loadFailed(final QTAds.AdPlatform adPlatform) {
        if (isLoadOverTime) {
            isLoadOverTime = false;
            QTAds.getInstance().interstitialShowed.add(adPlatform);
        }

        if (waitFailedThread == null) {
            waitFailedThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Waits waitDelayTime seconds, e.g. a value of 5 sleeps 5000 ms; an
                        // interrupt cuts the wait short, but the retry still runs.
                        Thread.sleep(1000 * QTAds.getInstance().waitDelayTime);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Cleared before posting, so a failure of the retried load can schedule its
                    // own retry.
                    waitFailedThread = null;
                    QTAds.getInstance().activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            load();
                        }
                    });
                }
            });
            waitFailedThread.start();
        }
    }

    /**
     * Called when an ad closes. It starts the interstitialWaitTime window for show(), records the
     * platform and preloads the next ad. The GDT and TouTiao callbacks clear their received flag
     * first, so haveLoaded() lets that load go ahead.
     */
    private void showed(final QTAds.AdPlatform adPlatform) {
        interstitialLatestShowTime = SystemClock.elapsedRealtime();
        QTAds.getInstance().interstitialShowed.add(adPlatform);
        load();
    }

    /**
     * True when any platform holds a ready ad, checked in Google, GDT, TouTiao order, the same
     * order show() uses.
     */
    private boolean haveLoaded() {
        if (googleInterstitialAd != null && googleInterstitialAd.isLoaded()) {
            return true;
        }
        if (gdtInterstitialAD != null && gdtInterstitialADReceived) {
            return true;
        }
        if (toutiaoAdNative != null && toutiaoNativeExpressAd != null && toutiaoADReceived) {
            return true;
        }
        return false;
    }

    public void load() {
        if (QTAds.getInstance().isReady) {
            // Skips when an ad is held or a request is in flight, so calls from showed(), retries
            // and show() do not start a second request.
            if (!haveLoaded() && !isLoadOverTime) {
                final QTAds.AdPlatform adPlatform = QTAds.getInstance().getInterstitialAdPlatform();
                Log.d("QTAD", adPlatform.toString());
                // With no platform offered, nothing is loaded, no retry is scheduled and
                // isLoadOverTime stays clear.
                if (adPlatform == QTAds.AdPlatform.NO) {
                    return;
                }
                // Recorded before any callback can run, so loadSuccess can compare against it.
                currentAdPlatform = adPlatform;
                isLoadOverTime = true;
                final int thisLoad = ++loadCount;

                Thread loadOverTimeThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1000 * QTAds.getInstance().loadOverTime);
                            // Checked off the UI thread, and loadFailed checks the flag again. A
                            // success that lands before the post is therefore not recorded as a
                            // failure, and the retry it schedules finds the ad ready and does
                            // nothing. A later load has raised loadCount by the time the post
                            // runs, and is left to its own timeout.
                            if (isLoadOverTime) {
                                QTAds.getInstance().activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (thisLoad != loadCount) {
                                            return;
                                        }
                                        Log.d("QTAD", "Interstitial Load Over Time!");
                                        // Treats the stall as a failure, recording the platform
                                        // and scheduling a retry; the SDK request is left running,
                                        // and an ad it delivers later is seen by haveLoaded().
                                        loadFailed(adPlatform);
                                    }
                                });
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                });
                loadOverTimeThread.start();

                if (adPlatform == QTAds.AdPlatform.Google) {
                    // The Google ad object and its listener are created once and reused for every
                    // later load.
                    if (googleInterstitialAd == null) {
                        googleInterstitialAd = new InterstitialAd(QTAds.getInstance().activity);
                        googleInterstitialAd.setAdUnitId(QTAds.getInstance().googleInterstitialId);
                        googleInterstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdLoaded() {
                                Log.d("QTAD", "Google Interstitial Receive");
                                loadSuccess(adPlatform);
                            }

                            @Override
                            public void onAdFailedToLoad(int errorCode) {
                                Log.d("QTAD", "Google Interstitial Failed，ErrorCode=" + errorCode);
                                loadFailed(adPlatform);
                            }

                            @Override
                            public void onAdClosed() {
                                Log.d("QTAD", "Google Interstitial Closed");
                                showed(adPlatform);
                            }
                        });
                    }
                    // Avoids a second request while the SDK is still loading or already holds an
                    // ad.
                    if (!googleInterstitialAd.isLoading() && !googleInterstitialAd.isLoaded()) {
                        googleInterstitialAd.loadAd(new AdRequest.Builder().build());
                    }
                } else if (adPlatform == QTAds.AdPlatform.GDT) {
                    // The GDT ad object and its listener are created once and reused for every
                    // later load.
                    if (gdtInterstitialAD == null) {
                        gdtInterstitialAD = new UnifiedInterstitialAD(QTAds.getInstance().activity, QTAds.getInstance().gdtAppId, QTAds.getInstance().gdtInterstitialId, new UnifiedInterstitialADListener() {
                            @Override
                            public void onADReceive() {
                                Log.d("QTAD", "GDT Interstitial Receive");
                                gdtInterstitialADReceived = true;
                                loadSuccess(adPlatform);
                            }

                            @Override
                            public void onNoAD(AdError adError) {
                                Log.d("QTAD", "GDT Interstitial Failed，ErrorCode=" + adError.getErrorCode());
                                gdtInterstitialADReceived = false;
                                loadFailed(adPlatform);
                            }

                            @Override
                            public void onADOpened() {

                            }

                            @Override
                            public void onADExposure() {

                            }

                            @Override
                            public void onADClicked() {

                            }

                            @Override
                            public void onADLeftApplication() {

                            }

                            @Override
                            public void onADClosed() {
                                Log.d("QTAD", "GDT Interstitial Closed");
                                gdtInterstitialADReceived = false;
                                showed(adPlatform);
                            }

                            @Override
                            public void onVideoCached() {

                            }
                        });
                    }
                    // Reloads only when no received ad is held.
                    if (!gdtInterstitialADReceived) {
                        gdtInterstitialAD.loadAD();
                    }
                } else if (adPlatform == QTAds.AdPlatform.TouTiao) {
                    if (!toutiaoADReceived) {
                        // A new loader and request are made on every TouTiao load while no
                        // rendered ad is held.
                        toutiaoAdNative = TTAdSdk.getAdManager().createAdNative(QTAds.getInstance().activity);
                        // Requests one ad with an accepted express size of 450 wide and 0 high.
                        AdSlot adSlot = new AdSlot.Builder().setCodeId(QTAds.getInstance().toutiaoInterstitialId).setSupportDeepLink(true).setAdCount(1).setExpressViewAcceptedSize(450, 0).build();
                        toutiaoAdNative.loadInteractionExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
                            @Override
                            public void onError(int code, String message) {
                                Log.d("QTAD", "TouTiao Interstitial Failed，ErrorCode=" + code);
                                toutiaoADReceived = false;
                                loadFailed(adPlatform);
                            }

                            @Override
                            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                                if (ads == null || ads.size() == 0) {
                                    Log.d("QTAD", "TouTiao Interstitial No Ad Fill");
                                    toutiaoADReceived = false;
                                    loadFailed(adPlatform);
                                    return;
                                }

                                // Only the first ad of the list is used, and it replaces any
                                // earlier reference.
                                toutiaoNativeExpressAd = ads.get(0);
                                toutiaoNativeExpressAd.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {
                                    @Override
                                    public void onAdDismiss() {
                                        Log.d("QTAD", "TouTiao Interstitial Closed");
                                        toutiaoADReceived = false;
                                        showed(adPlatform);
                                    }

                                    @Override
                                    public void onAdClicked(View view, int type) {

                                    }

                                    @Override
                                    public void onAdShow(View view, int type) {

                                    }

                                    @Override
                                    public void onRenderFail(View view, String msg, int code) {
                                        Log.d("QTAD", "TouTiao Banner Render Failed");
                                        toutiaoADReceived = false;
                                        loadFailed(adPlatform);
                                    }

                                    @Override
                                    public void onRenderSuccess(View view, float width, float height) {
                                        Log.d("QTAD", "TouTiao Banner Render Success");
                                        // Counted as loaded only once rendered, not when the ad
                                        // list arrives.
                                        toutiaoADReceived = true;
                                        loadSuccess(adPlatform);
                                    }
                                });
                                toutiaoNativeExpressAd.render();
                            }
                        });
                    }
                }
            }
        } else {
            if (waitReadyThread == null) {
                // Polls once a second off the UI thread until QTAds reports ready, then calls
                // load() on the UI thread; an interrupt ends polling early, and a still-unready
                // load() starts a new poller.
                waitReadyThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            do {
                                Thread.sleep(1000);
                            } while (!QTAds.getInstance().isReady);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        waitReadyThread = null;
                        QTAds.getInstance().activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                load();
                            }
                        });
                    }
                });
                waitReadyThread.start();
            }
        }
    }

    /**
     * Does nothing while interstitialWaitTime seconds have not yet passed since the last close,
     * unless no ad has closed yet. For example, with a wait of 30 and a close at 100000 ms, a call
     * at 120000 ms gives 20000, which is not over 30000, so nothing happens; a call at 131000 ms
     * goes ahead.
     */
    public void show() {
        long currentTime = SystemClock.elapsedRealtime();
        if (currentTime - interstitialLatestShowTime > QTAds.getInstance().interstitialWaitTime * 1000 || interstitialLatestShowTime == 0) {
            // No ad is held, so load one and show it on arrival, unless interstitialAutoShowTime
            // seconds pass first.
            if (!haveLoaded()) {
                isAutoShow = true;
                final int thisAutoShow = ++autoShowCount;
                load();
                Thread autoShowOverTimeThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1000 * QTAds.getInstance().interstitialAutoShowTime);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // Only clears the flag; an ad that arrives later stays loaded for the next
                        // show().
                        if (isAutoShow && thisAutoShow == autoShowCount) {
                            isAutoShow = false;
                            Log.d("QTAD", "Auto Show Over Time!");
                        }
                    }
                });
                autoShowOverTimeThread.start();
                return;
            }

            // Shows the first held ad in the same order that haveLoaded() checks; the close
            // callback then calls showed().
            if (googleInterstitialAd != null && googleInterstitialAd.isLoaded()) {
                googleInterstitialAd.show();
                return;
            }
            if (gdtInterstitialAD != null && gdtInterstitialADReceived) {
                gdtInterstitialAD.show();
                return;
            }
            if (toutiaoAdNative != null && toutiaoNativeExpressAd != null && toutiaoADReceived) {
                toutiaoNativeExpressAd.showInteractionExpressAd(QTAds.getInstance().activity);
                return;
            }
        }
    }
}
