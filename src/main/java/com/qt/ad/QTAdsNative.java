/*
 * Shows one banner from the platform QTAds picks (Google, GDT or TouTiao) inside a full-screen
 * RelativeLayout on the root view, pinned to the top or bottom edge. load tears down the previous
 * banner, then starts the platform request and a timeout thread. A success reports through
 * loadSuccess. An SDK failure or the timeout goes through loadFailed, which records the platform
 * in QTAds' nativeShowed and schedules a retry after waitDelayTime seconds. isLoadOverTime marks a
 * load not yet resolved, isLoading marks that a banner is still wanted, and loadCount ties each
 * timeout to its own load, while background threads sleep and then post their work to the UI
 * thread.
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

public class QTAdsNative {

    /**
     * Each is non-null while its thread is pending, which keeps each kind to one thread at a time;
     * the thread resets it to null just before posting.
     */
    private Thread waitReadyThread = null;
    private Thread waitFailedThread = null;

    /**
     * True from the start of a load until the first success, failure or timeout resolves it;
     * loadSuccess and loadFailed touch nativeShowed only while it is true, so one load is recorded
     * at most once.
     */
    private boolean isLoadOverTime = false;
    /**
     * Set by load and cleared by remove; a pending retry or timeout does nothing once it is false,
     * so calling remove stops the retry chain.
     */
    private boolean isLoading = false;
    /**
     * Counts the loads, so that a timeout acts only while its own load is the latest.
     */
    private int loadCount = 0;

    /**
     * Container that addToShow attaches to the root view; null whenever no banner is on screen.
     */
    private RelativeLayout bannerRelativeLayout = null;

    private AdView googleAdView = null;

    private UnifiedBannerView gdtBannerView = null;

    private TTAdNative toutiaoAdNative = null;
    private TTNativeExpressAd toutiaoNativeExpressAd = null;
    /**
     * Rendered TouTiao view, kept so getHeight can measure it; remove only drops the reference.
     */
    private View toutiaoAdView = null;

    /**
     * Invoked at most once per load, on a success that arrives before the timeout.
     */
    public interface Callback {
        void receivedAd();
    }

    /**
     * Acts only while the load is still pending: the platform goes into nativeShowed and the
     * caller is told, so a success after the timeout is ignored.
     */
    private void loadSuccess(QTAds.AdPlatform p, Callback callback){
        if(isLoadOverTime){
            isLoadOverTime = false;

            QTAds.getInstance().nativeShowed.add(p);
            if(callback != null) callback.receivedAd();
        }
    }

    /**
     * The platform is recorded only for a pending load, but a retry is scheduled on every call
     * unless one is already waiting, so several failures in a row collapse into one retry.
     */
    private void loadFailed(QTAds.AdPlatform adPlatform, boolean anchorAtBottom, int offsetY, Callback callback){
        if(isLoadOverTime){
            isLoadOverTime = false;

            QTAds.getInstance().nativeShowed.add(adPlatform);
        }

        if(waitFailedThread == null){
            waitFailedThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // waitDelayTime is in seconds; an interrupt only shortens the wait.
                        Thread.sleep(1000 * QTAds.getInstance().waitDelayTime);
                    }catch (InterruptedException  e){
                        e.printStackTrace();
                    }

                    // Cleared before posting, so a failure of the retried load can schedule the
                    // next retry.
                    waitFailedThread = null;

                    QTAds.getInstance().activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Retries with the original anchor, offset and callback, but only if
                            // remove has not run in the meantime.
                            if(isLoading){
                                load(anchorAtBottom, offsetY, callback);
                            }
                        }
                    });
                }
            });
            waitFailedThread.start();
        }
    }

    /**
     * Expects the UI thread, since it creates and attaches views, and every retry path posts back
     * there. When QTAds is not ready, it starts a poll instead that calls load again once it is.
     */
    public void load(final boolean anchorAtBottom,final int offsetY,final Callback callback){
        if(QTAds.getInstance().isReady){
            final QTAds.AdPlatform adPlatform = QTAds.getInstance().getNativeAdPlatform();
            Log.d("QTAD", adPlatform.toString());
            // NO means no platform is available: nothing is shown and no retry is scheduled.
            if(adPlatform == QTAds.AdPlatform.NO){
                return;
            }

            isLoadOverTime = true;
            // Pre-increment gives each load its own number; loads 3 and 4 started back to back
            // leave loadCount at 4, so the timeout of load 3 finds 3 != 4 and stays quiet.
            final int thisLoad = ++loadCount;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // loadOverTime is in seconds, e.g. 5 gives a 5000 ms wait.
                        Thread.sleep(1000 * QTAds.getInstance().loadOverTime);
                        QTAds.getInstance().activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A success in the meantime clears isLoadOverTime, and a later
                                // load raises loadCount, so this does nothing.
                                if(isLoadOverTime && isLoading && thisLoad == loadCount){
                                    Log.d("QTAD", "Native Load Over Time!");
                                    // Drops the half-loaded banner; remove clears isLoading, so it
                                    // is set back to true right after, or the retry posted by
                                    // loadFailed would see false and give up.
                                    remove();
                                    isLoading = true;
                                    loadFailed(adPlatform, anchorAtBottom, offsetY, callback);
                                }
                            }
                        });
                    }catch (InterruptedException  e){
                        e.printStackTrace();
                    }
                }
            }).start();

            // Tears down any earlier banner first; isLoading is set afterwards because remove
            // clears it.
            remove();
            isLoading = true;

            ViewGroup resView = null;

            if(adPlatform == QTAds.AdPlatform.Google){
                googleAdView = new AdView(QTAds.getInstance().activity);
                // Full screen width, 50 dp tall.
                googleAdView.setAdSize(new AdSize(AdSize.FULL_WIDTH, 50));
                googleAdView.setAdUnitId(QTAds.getInstance().googleNativeId);
                googleAdView.setAdListener(new AdListener(){
                    @Override
                    public void onAdLoaded() {
                        Log.d("QTAD", "Google Native Receive");

                        loadSuccess(adPlatform, callback);
                    }
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        Log.d("QTAD", "Google Native Failed，ErrorCode=" + errorCode);

                        loadFailed(adPlatform, anchorAtBottom, offsetY, callback);
                    }
                });

                googleAdView.loadAd(new AdRequest.Builder().build());
                resView = googleAdView;
            }
            else if(adPlatform == QTAds.AdPlatform.GDT){
                gdtBannerView = new UnifiedBannerView(QTAds.getInstance().activity, QTAds.getInstance().gdtAppId, QTAds.getInstance().gdtNativeId, new UnifiedBannerADListener() {
                    @Override
                    public void onADReceive() {
                        Log.d("QTAD", "GDT Native Receive");

                        loadSuccess(adPlatform, callback);
                    }

                    @Override
                    public void onNoAD(AdError adError) {
                        Log.d("QTAD", "GDT Native Failed，ErrorCode=" + adError.getErrorCode());

                        loadFailed(adPlatform, anchorAtBottom, offsetY, callback);
                    }

                    @Override
                    public void onADClicked(){

                    }
                    @Override
                    public void onADExposure() {
                    }

                    @Override
                    public void onADClosed() {
                    }

                    @Override
                    public void onADLeftApplication() {
                    }

                    @Override
                    public void onADOpenOverlay() {
                    }

                    @Override
                    public void onADCloseOverlay() {
                    }
                });
                gdtBannerView.setRefresh(30);
                gdtBannerView.loadAD();
                resView = gdtBannerView;
            }
            else if(adPlatform == QTAds.AdPlatform.TouTiao){
                toutiaoAdNative = TTAdSdk.getAdManager().createAdNative(QTAds.getInstance().activity);

                // Asks for a single express banner, which is why only ads.get(0) is used below.
                AdSlot adSlot = new AdSlot.Builder()
                        .setCodeId(QTAds.getInstance().toutiaoNativeId)
                        .setSupportDeepLink(true)
                        .setAdCount(1)
                        .setExpressViewAcceptedSize(600, 0)
                        .build();

                toutiaoAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener(){
                    @Override
                    public void onError(int code, String message) {
                        Log.d("QTAD", "TouTiao Native Failed，ErrorCode=" + code);

                        loadFailed(adPlatform, anchorAtBottom, offsetY, callback);
                    }

                    @Override
                    public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                        // An empty fill counts as a failure, the same as an SDK error.
                        if(ads == null || ads.size() == 0){
                            Log.d("QTAD", "TouTiao Native No Ad Fill");

                            loadFailed(adPlatform, anchorAtBottom, offsetY, callback);
                            return;
                        }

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
                                Log.d("QTAD", "TouTiao Native Render Failed");

                                loadFailed(adPlatform, anchorAtBottom, offsetY, callback);
                            }

                            @Override
                            public void onRenderSuccess(View view, float width, float height) {
                                Log.d("QTAD", "TouTiao Native Render Success");

                                toutiaoAdView = view;

                                loadSuccess(adPlatform, callback);

                                // Attached here rather than at the end of load, because this view
                                // exists only after rendering.
                                addToShow(view,  anchorAtBottom, offsetY);
                            }
                        });
                        toutiaoNativeExpressAd.render();
                    }
                });
            }

            // Google and GDT views go on screen at once, before their ad arrives; for TouTiao
            // resView stays null.
            if(resView != null){
                addToShow(resView, anchorAtBottom, offsetY);
            }
        }
        else{
            // Only one poll runs, and it retries with the arguments of the call that started it;
            // calls made while it waits are dropped.
            if(waitReadyThread == null){
                waitReadyThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            do {
                                // Sleeps before the first check, so the retry comes at least one
                                // second later even if QTAds is already ready.
                                Thread.sleep(1000);
                            } while (!QTAds.getInstance().isReady);
                        }catch (InterruptedException  e){
                            e.printStackTrace();
                        }

                        waitReadyThread = null;

                        QTAds.getInstance().activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                load(anchorAtBottom, offsetY, callback);
                            }
                        });
                    }
                });
                waitReadyThread.start();
            }
        }
    }

    /**
     * Wraps the view in a new match-parent RelativeLayout whose gravity pins it to the chosen
     * edge, with offsetY as padding on that edge in pixels; a bottom anchor with offsetY 100
     * leaves the banner 100 px above the root view's bottom. It replaces bannerRelativeLayout
     * without detaching the old one, relying on load having called remove.
     */
    private void addToShow(View view, boolean anchorAtBottom, int offsetY){
        bannerRelativeLayout = new RelativeLayout(QTAds.getInstance().activity);

        if(anchorAtBottom){
            RelativeLayout.LayoutParams rootParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            rootParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            bannerRelativeLayout.setLayoutParams(rootParam);
            bannerRelativeLayout.setGravity(Gravity.BOTTOM);
            bannerRelativeLayout.setPadding(0, 0, 0, offsetY);
        }
        else {
            RelativeLayout.LayoutParams rootParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            rootParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            bannerRelativeLayout.setGravity(Gravity.TOP);
            bannerRelativeLayout.setLayoutParams(rootParam);
            bannerRelativeLayout.setPadding(0, offsetY, 0, 0);
        }

        QTAds.getInstance().getRootView().addView(bannerRelativeLayout);
        bannerRelativeLayout.addView(view);
    }

    /**
     * Detaches the container, destroys the Google, GDT and TouTiao express ad objects and nulls
     * every view field. It also clears isLoading, which silences pending retries and timeouts.
     * Each step checks for null, so it may be called with nothing loaded.
     */
    public void remove(){
        isLoading = false;

        if(bannerRelativeLayout != null){
            bannerRelativeLayout.removeAllViews();
            QTAds.getInstance().getRootView().removeView(bannerRelativeLayout);
            bannerRelativeLayout = null;
        }

        if(googleAdView != null){
            googleAdView.destroy();
            googleAdView = null;
        }

        if(gdtBannerView != null){
            gdtBannerView.destroy();
            gdtBannerView = null;
        }

        if(toutiaoAdView != null){
            toutiaoAdView = null;
        }
        if(toutiaoNativeExpressAd != null){
            toutiaoNativeExpressAd.destroy();
            toutiaoNativeExpressAd = null;
        }
        if(toutiaoAdNative != null){
            toutiaoAdNative = null;
        }
    }

    /**
     * INVISIBLE keeps the container's space in the layout; has no effect while no banner is shown.
     */
    public void setVisibility(boolean isVisible){
        if(bannerRelativeLayout != null){
            bannerRelativeLayout.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Height of the first existing view in the order Google, GDT, TouTiao, or 0 if there is none;
     * View.getHeight is also 0 before layout.
     */
    public int getHeight(){
        if(googleAdView != null){
            return googleAdView.getHeight();
        }
        else if(gdtBannerView != null){
            return gdtBannerView.getHeight();
        }
        else if(toutiaoAdView != null){
            return toutiaoAdView.getHeight();
        }
        return 0;
    }
}
