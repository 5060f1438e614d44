/*
 * Shows one banner ad at a time from the platform that QTAds.getBannerAdPlatform() picks, inside a
 * full-screen RelativeLayout added to QTAds' root view. load() tears down the previous banner,
 * starts a timeout thread and asks the chosen SDK for an ad. SDK callbacks lead to loadSuccess or
 * loadFailed, which share the isLoadOverTime flag with the timeout, so only the first outcome of a
 * load adds its platform to QTAds.bannerShowed. A failure retries load() after waitDelayTime
 * seconds if isLoading is still set, and remove() clears that flag, which cancels such a retry.
 */
package com.qt.ad;

import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;

import java.util.List;

public class QTAdsBanner {
    /**
     * Non-null while a thread polls QTAds.isReady; load() starts a poller only while this is null,
     * so repeated calls before readiness share one poller.
     */
    private Thread waitReadyThread = null;
    /**
     * Non-null while a failure retry is pending; later failures in that window schedule no extra
     * retry.
     */
    private Thread waitFailedThread = null;
    /**
     * Set when a load starts and cleared by the first of loadSuccess or loadFailed, including a
     * failure raised by the timeout, so each load records at most one outcome in bannerShowed.
     */
    private boolean isLoadOverTime = false;
    /**
     * True from the start of a load until remove(); a pending failure retry and the timeout act
     * only while it is set.
     */
    private boolean isLoading = false;
    /**
     * Counts the loads, so that a timeout acts only while its own load is the latest.
     */
    private int loadCount = 0;

    /**
     * Container that addToShow places on the root view; null while no banner is shown.
     */
    private RelativeLayout bannerRelativeLayout = null;
    private AdView googleAdView = null;
    private UnifiedBannerView gdtBannerView = null;
    private TTAdNative toutiaoAdNative = null;
    private TTNativeExpressAd toutiaoNativeExpressAd = null;
    private View toutiaoAdView = null;

    /**
     * Invoked only on the first success of a load, never on failure.
     */
    public interface Callback {
        void receivedAd();
    }

    /**
     * Acts only when this is the first outcome of the current load. It records the platform in
     * bannerShowed and notifies the callback. A success that arrives after a timeout or failure
     * has cleared the flag is ignored, callback included.
     */
    private void loadSuccess(final QTAds.AdPlatform adPlatform, final Callback callback) {
        if (isLoadOverTime) {
            isLoadOverTime = false;
            QTAds.getInstance().bannerShowed.add(adPlatform);
            if (callback != null) {
                callback.receivedAd();
            }
        }
    }

    /**
     * Records the platform only for the first outcome of a load, but schedules a retry on every
     * call unless one is already pending. The retry runs on the UI thread after waitDelayTime
     * seconds, e.g. a value of 3 sleeps 3000 ms, and calls load() again only if remove() has not
     * run in between.
     */
    private void loadFailed(final QTAds.AdPlatform adPlatform, final boolean top, final int offset, final Callback callback) {
        if (isLoadOverTime) {
            isLoadOverTime = false;
            QTAds.getInstance().bannerShowed.add(adPlatform);
        }

        if (waitFailedThread == null) {
            waitFailedThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // An interrupt cuts the wait short, but the retry still follows.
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
                            if (isLoading) {
                                load(top, offset, callback);
                            }
                        }
                    });
                }
            });
            waitFailedThread.start();
        }
    }

    /**
     * Builds views and changes the layout, so it is called on the UI thread; its own retries and
     * its timeout check post back there.
     */
    public void load(final boolean top, final int offset, final Callback callback) {
        if (QTAds.getInstance().isReady) {
            final QTAds.AdPlatform adPlatform = QTAds.getInstance().getBannerAdPlatform();
            Log.d("QTAD", adPlatform.toString());
            // With no platform offered, nothing is shown and no retry or timeout is scheduled.
            if (adPlatform == QTAds.AdPlatform.NO) {
                return;
            }

            // Armed before any SDK request is made, so the first callback finds it set.
            isLoadOverTime = true;
            final int thisLoad = ++loadCount;

            Thread loadOverTimeThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Waits loadOverTime seconds, then runs the check on the UI thread, where
                        // load() and remove() change the same fields.
                        Thread.sleep(1000 * QTAds.getInstance().loadOverTime);
                        QTAds.getInstance().activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A result that arrived first has cleared isLoadOverTime, and a
                                // later load has raised loadCount, so a late timeout does nothing.
                                if (isLoadOverTime && isLoading && thisLoad == loadCount) {
                                    Log.d("QTAD", "Banner Load Over Time!");
                                    // The stalled banner is torn down before the failure path
                                    // schedules a retry.
                                    remove();
                                    // remove() clears the flag; keep it set so the retry goes ahead
                                    isLoading = true;
                                    loadFailed(adPlatform, top, offset, callback);
                                }
                            }
                        });
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            });
            loadOverTimeThread.start();

            // remove() clears isLoading, so it has to come before isLoading is set for this load.
            remove();
            isLoading = true;
            View currentBanner = null;

            if (adPlatform == QTAds.AdPlatform.Google) {
                googleAdView = new AdView(QTAds.getInstance().activity);
                // Full width, 50 dp high.
                googleAdView.setAdSize(new AdSize(AdSize.FULL_WIDTH, 50));
                googleAdView.setAdUnitId(QTAds.getInstance().googleBannerId);
                googleAdView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        Log.d("QTAD", "Google Banner Receive");
                        loadSuccess(adPlatform, callback);
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        Log.d("QTAD", "Google Banner Failed，ErrorCode=" + errorCode);
                        loadFailed(adPlatform, top, offset, callback);
                    }
                });
                // Google and GDT views are placed at once through currentBanner below, before
                // their ad arrives.
                googleAdView.loadAd(new AdRequest.Builder().build());
                currentBanner = googleAdView;
            } else if (adPlatform == QTAds.AdPlatform.GDT) {
                gdtBannerView = new UnifiedBannerView(QTAds.getInstance().activity, QTAds.getInstance().gdtAppId, QTAds.getInstance().gdtBannerId, new UnifiedBannerADListener() {
                    @Override
                    public void onNoAD(AdError adError) {
                        Log.d("QTAD", "GDT Banner Failed，ErrorCode=" + adError.getErrorCode());
                        loadFailed(adPlatform, top, offset, callback);
                    }

                    @Override
                    public void onADReceive() {
                        Log.d("QTAD", "GDT Banner Receive");
                        loadSuccess(adPlatform, callback);
                    }

                    @Override
                    public void onADClosed() {

                    }

                    @Override
                    public void onADExposure() {

                    }

                    @Override
                    public void onADOpenOverlay() {

                    }

                    @Override
                    public void onADLeftApplication() {

                    }

                    @Override
                    public void onADClicked() {

                    }

                    @Override
                    public void onADCloseOverlay() {

                    }
                });
                gdtBannerView.setRefresh(30);
                gdtBannerView.loadAD();
                currentBanner = gdtBannerView;
            } else if (adPlatform == QTAds.AdPlatform.TouTiao) {
                toutiaoAdNative = TTAdSdk.getAdManager().createAdNative(QTAds.getInstance().activity);
                // Requests one ad with an accepted express size of 640 wide and 0 high.
                AdSlot adSlot = new AdSlot.Builder().setCodeId(QTAds.getInstance().toutiaoBannerId).setSupportDeepLink(true).setAdCount(1).setExpressViewAcceptedSize(640f, 0).build();

                toutiaoAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
                    @Override
                    public void onError(int code, String message) {
                        Log.d("QTAD", "TouTiao Banner Failed，ErrorCode=" + code);
                        loadFailed(adPlatform, top, offset, callback);
                    }

                    @Override
                    public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                        if (ads == null || ads.size() == 0){
                            Log.d("QTAD", "TouTiao Banner No Ad Fill");
                            loadFailed(adPlatform, top, offset, callback);
                            return;
                        }

                        // Only the first ad of the list is used.
                        toutiaoNativeExpressAd = ads.get(0);
                        toutiaoNativeExpressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                            @Override
                            public void onAdClicked(View view, int type) {

                            }

                            @Override
                            public void onAdShow(View view, int type) {

                            }

                            @Override
                            public void onRenderFail(View view, String msg, int code) {
                                Log.d("QTAD", "TouTiao Banner Render Failed");
                                loadFailed(adPlatform, top, offset, callback);
                            }

                            @Override
                            public void onRenderSuccess(View view, float width, float height) {
                                Log.d("QTAD", "TouTiao Banner Render Success");
                                // Kept so getHeight() can measure it; a TouTiao banner is placed
                                // only once it has rendered, unlike the other two platforms.
                                toutiaoAdView = view;
                                loadSuccess(adPlatform, callback);
                                addToShow(view, top, offset);
                            }
                        });
                        toutiaoNativeExpressAd.render();
                    }
                });
            }

            // currentBanner stays null on the TouTiao branch, whose view is added later in
            // onRenderSuccess.
            if (currentBanner != null) {
                addToShow(currentBanner, top, offset);
            }
        } else {
            if (waitReadyThread == null) {
                // Polls once a second off the UI thread until QTAds reports ready, then calls
                // load() again with the same arguments on the UI thread.
                waitReadyThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            do {
                                Thread.sleep(1000);
                            } while (!QTAds.getInstance().isReady);
                        } catch (InterruptedException e) {
                            // An interrupt ends polling early; load() then runs and, if QTAds is
                            // still not ready, starts a new poller.
                            e.printStackTrace();
                        }
                        waitReadyThread = null;
                        QTAds.getInstance().activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                load(top, offset, callback);
                            }
                        });
                    }
                });
                waitReadyThread.start();
            }
        }
    }

    /**
     * Wraps the ad view in a new full-screen RelativeLayout on the root view. With top == true the
     * banner is pinned to the bottom and offset becomes bottom padding; with top == false it is
     * pinned to the top and offset becomes top padding. For example top = false with offset 20
     * places the banner 20 px below the top edge.
     */
    private void addToShow(View bannerView, boolean top, int offset) {
        bannerRelativeLayout = new RelativeLayout(QTAds.getInstance().activity);
        if (top) {
            RelativeLayout.LayoutParams flp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            flp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            bannerRelativeLayout.setLayoutParams(flp);
            bannerRelativeLayout.setGravity(Gravity.BOTTOM);
            bannerRelativeLayout.setPadding(0, 0, 0, offset);
        } else {
            RelativeLayout.LayoutParams flp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            flp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            bannerRelativeLayout.setGravity(Gravity.TOP);
            bannerRelativeLayout.setLayoutParams(flp);
            bannerRelativeLayout.setPadding(0, offset, 0, 0);
        }
        // The field is replaced on every call, so only the latest container can be reached by
        // remove() and setVisibility().
        QTAds.getInstance().getRootView().addView(bannerRelativeLayout);
        bannerRelativeLayout.addView(bannerView);
    }

    /**
     * Detaches and destroys whatever banner is held and clears isLoading, which stops both a
     * pending failure retry and this load's timeout from acting. When no banner is held, clearing
     * the flag is all it does.
     */
    public void remove() {
        isLoading = false;
        if (bannerRelativeLayout != null) {
            bannerRelativeLayout.removeAllViews();
            QTAds.getInstance().getRootView().removeView(bannerRelativeLayout);
            bannerRelativeLayout = null;
        }

        if (googleAdView != null) {
            googleAdView.destroy();
            googleAdView = null;
        }
        if (gdtBannerView != null) {
            gdtBannerView.destroy();
            gdtBannerView = null;
        }
        // The rendered TouTiao view is only dropped here; the express ad that owns it is destroyed
        // below.
        if (toutiaoAdView != null) {
            toutiaoAdView = null;
        }
        if (toutiaoNativeExpressAd != null) {
            toutiaoNativeExpressAd.destroy();
            toutiaoNativeExpressAd = null;
        }
        if (toutiaoAdNative != null) {
            toutiaoAdNative = null;
        }
    }

    /**
     * Hides or shows the container without removing it; nothing happens before a container exists.
     */
    public void setVisibility(boolean isShow) {
        if (bannerRelativeLayout != null) {
            bannerRelativeLayout.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Returns the pixel height of the first held view, checked in Google, GDT, TouTiao order, or 0
     * when none is held; a view not yet laid out also reports 0.
     */
    public int getHeight() {
        if (googleAdView != null) {
            return googleAdView.getHeight();
        } else if (gdtBannerView != null) {
            return gdtBannerView.getHeight();
        } else if (toutiaoAdView != null) {
            return toutiaoAdView.getHeight();
        } else {
            return 0;
        }
    }
}
