/*
 * Keeps one rewarded video preloaded from the platform QTAds picks (Google, GDT or TouTiao) and
 * plays it on demand through a single shared instance. load starts a request and a timeout thread.
 * A success raises onReady in every registered callback, while an SDK error or the timeout records
 * the platform in QTAds' videoShowed and retries after waitDelayTime seconds. show plays the first
 * ready platform, and its open, reward and close events set callbackCode, which closed passes to
 * onCompleted before recording the platform and loading the next video. isLoadOverTime marks an
 * unresolved attempt and keeps a second one from starting.
 */
package com.qt.ad;

import android.os.SystemClock;
import android.util.Log;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

import java.util.Vector;

public class QTAdsVideo {

    /**
     * Non-null while a wait-for-ready poll or a retry delay is pending, which keeps each kind to
     * one thread.
     */
    private Thread waitReadyThread = null;
    private Thread waitFailedThread = null;

    /**
     * Outcome handed to onCompleted: Success after a reward, Cancel when the video opened without
     * one, Failed when it failed or never opened.
     */
    public enum Code{
        Success,
        Failed,
        Cancel,
    }

    /**
     * onReady follows a load that resolved before its timeout, onShow follows the video opening,
     * and onCompleted follows its closing or a play failure.
     */
    public interface Callback{
        void onReady();
        void onShow();
        void onCompleted(Code code);
    }

    /**
     * Listeners for every event; each notify loop walks a copy, so a callback may add or remove
     * listeners while being notified.
     */
    private Vector<Callback> callbackVector = new Vector<>();
    /**
     * Outcome of the current showing, reset to Failed by show and reported by closed.
     */
    private Code callbackCode = Code.Failed;

    /**
     * True from the start of an attempt until success, failure or timeout resolves it; while it is
     * true, load starts nothing new.
     */
    private boolean isLoadOverTime = false;
    /**
     * Counts the attempts, so that a timeout acts only while its own attempt is the latest.
     */
    private int loadCount = 0;

    private RewardedAd googleRewardedAd = null;
    /**
     * Loaded flags are cleared on close or failure; readiness needs both the ad object and its
     * flag.
     */
    private boolean googleRewardedAdLoaded = false;

    private RewardVideoAD gdtRewardVideoAD = null;
    private boolean gdtRewardVideoADLoaded = false;

    private TTAdNative toutiaoAdNative = null;
    private TTRewardVideoAd toutiaoRewardVideoAd = null;
    private boolean toutiaoADReceived = false;

    private QTAdsVideo(){

    }

    /**
     * The holder defers creating the instance until getInstance first runs, and class
     * initialization makes that creation happen once.
     */
    private static class QTAdsVideoHolder {
        private static QTAdsVideo instance = new QTAdsVideo();
    }

    /**
     * Notifies only for a still-pending attempt. An ad that arrives after its timeout still sets
     * its platform's loaded flag, so isReady turns true without any onReady.
     */
    private void loadSuccess(){
        if(isLoadOverTime){
            isLoadOverTime = false;

            for (Callback c: new Vector<>(callbackVector)) {
                if(c != null) c.onReady();
            }
        }
    }

    /**
     * Records the platform only for a pending attempt, then schedules one retry after
     * waitDelayTime seconds; calls made while a retry waits add no thread. The retry goes through
     * load, which returns early if an ad has become ready meanwhile.
     */
    private void loadFailed(QTAds.AdPlatform adPlatform){
        if(isLoadOverTime){
            isLoadOverTime = false;

            QTAds.getInstance().videoShowed.add(adPlatform);
        }

        if(waitFailedThread == null){
            waitFailedThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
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
                            load();
                        }
                    });
                }
            });
            waitFailedThread.start();
        }
    }

    /**
     * Reports callbackCode to every listener, then records the platform and preloads the next
     * video; load returns at once if another platform's ad is still ready.
     */
    private void closed(QTAds.AdPlatform adPlatform){
        for (Callback c: new Vector<>(callbackVector)) {
            if(c != null) c.onCompleted(callbackCode);
        }

        QTAds.getInstance().videoShowed.add(adPlatform);
        load();
    }

    /**
     * Cancel is the default from here on, and a later reward event raises it to Success before the
     * close.
     */
    private void opened(){
        callbackCode = Code.Cancel;

        for (Callback c: new Vector<>(callbackVector)) {
            if(c != null) c.onShow();
        }
    }

    public static QTAdsVideo getInstance(){
        return QTAdsVideoHolder.instance;
    }

    public void addCallback(Callback callback){
        // A listener is stored once; adding it again has no effect.
        if(!callbackVector.contains(callback))callbackVector.add(callback);
    }

    public void removeCallback(Callback callback){
        if(callbackVector.contains(callback))callbackVector.remove(callback);
    }

    /**
     * Checks Google, GDT, then TouTiao, the same order show uses to pick what to play.
     */
    public boolean isReady(){
        if(googleIsReady())return true;
        if(gdtIsReady())return true;
        if(toutiaoIsReady())return true;
        return false;
    }

    private boolean googleIsReady(){
        return (googleRewardedAd != null && googleRewardedAdLoaded);
    }

    /**
     * GDT also needs an ad not yet shown and elapsedRealtime more than 1000 ms short of its expire
     * timestamp; an expiry of 500000 at time 499500 fails, since 499500 is not below 499000.
     */
    private boolean gdtIsReady(){
        return (gdtRewardVideoAD != null && gdtRewardVideoADLoaded && !gdtRewardVideoAD.hasShown() && SystemClock.elapsedRealtime() < (gdtRewardVideoAD.getExpireTimestamp() - 1000));
    }

    /**
     * The TouTiao flag is set when an ad is received and cleared on close or play error.
     */
    private boolean toutiaoIsReady(){
        return (toutiaoAdNative != null && toutiaoRewardVideoAd != null && toutiaoADReceived);
    }

    /**
     * Expects the UI thread, where every retry posts it. Returns without work when an ad is ready,
     * an attempt is pending or the platform is NO; when QTAds is not ready, it hands off to a
     * once-per-second poll.
     */
    public void load(){
        if(QTAds.getInstance().isReady){
            if(isReady())return;
            if(isLoadOverTime)return;

            final QTAds.AdPlatform adPlatform = QTAds.getInstance().getVideoAdPlatform();
            Log.d("QTAD", adPlatform.toString());
            if(adPlatform == QTAds.AdPlatform.NO){
                return;
            }

            isLoadOverTime = true;
            // Pre-increment numbers this attempt; once attempt 3 has started, the timeout posted
            // for attempt 2 finds loadCount at 3 and returns.
            final int thisLoad = ++loadCount;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // loadOverTime is in seconds. The flag is read here off the UI thread, and
                        // loadFailed checks it again before recording the platform. A later
                        // attempt has raised loadCount by the time the post runs, and is left to
                        // its own timeout.
                        Thread.sleep(1000 * QTAds.getInstance().loadOverTime);
                        if(isLoadOverTime){
                            QTAds.getInstance().activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if(thisLoad != loadCount)return;
                                    Log.d("QTAD", "Video Load Over Time!");
                                    loadFailed(adPlatform);
                                }
                            });
                        }
                    }catch (InterruptedException  e){
                        e.printStackTrace();
                    }
                }
            }).start();

            if(adPlatform == QTAds.AdPlatform.Google){
                // Each attempt builds a new RewardedAd, replacing any earlier one.
                googleRewardedAd = new RewardedAd(QTAds.getInstance().activity, QTAds.getInstance().googleVideoId);

                Log.d("QTAD", "Google Video Begin Load");

                googleRewardedAd.loadAd(new AdRequest.Builder().build(), new RewardedAdLoadCallback(){
                    @Override
                    public void onRewardedAdLoaded() {
                        Log.d("QTAD", "Google Video Receive");
                        googleRewardedAdLoaded = true;
                        loadSuccess();
                    }
                    @Override
                    public void onRewardedAdFailedToLoad(int errorCode) {
                        Log.d("QTAD", "Google Video Failed，ErrorCode=" + errorCode);
                        googleRewardedAdLoaded = false;
                        loadFailed(adPlatform);
                    }
                });
            }
            else if(adPlatform == QTAds.AdPlatform.GDT){
                // This listener carries both load and playback events, so GDT's open, reward and
                // close are handled here rather than in show.
                gdtRewardVideoAD = new RewardVideoAD(QTAds.getInstance().activity, QTAds.getInstance().gdtAppId, QTAds.getInstance().gdtVideoId, new RewardVideoADListener() {
                    @Override
                    public void onADLoad() {
                        Log.d("QTAD", "GDT Video Receive");
                        gdtRewardVideoADLoaded = true;
                        loadSuccess();
                    }

                    @Override
                    public void onVideoCached() {
                    }

                    @Override
                    public void onADShow() {
                        Log.d("QTAD", "GDT Video Opened");
                        opened();
                    }

                    @Override
                    public void onADExpose() {
                    }

                    @Override
                    public void onReward() {
                        Log.d("QTAD", "GDT Video Reward");
                        // Recorded now and reported when the video closes.
                        callbackCode = Code.Success;
                    }

                    @Override
                    public void onADClick() {
                    }

                    @Override
                    public void onVideoComplete() {
                    }

                    @Override
                    public void onADClose() {
                        Log.d("QTAD", "GDT Video Closed");
                        // Clearing the flag before closed lets its load call start a new request
                        // instead of returning on isReady.
                        gdtRewardVideoADLoaded = false;
                        closed(adPlatform);
                    }

                    @Override
                    public void onError(AdError adError) {
                        Log.d("QTAD", "GDT Video Failed，ErrorCode=" + adError.getErrorCode());
                        gdtRewardVideoADLoaded = false;
                        // An error here leads to a retry through loadFailed, not to onCompleted.
                        loadFailed(adPlatform);
                    }
                });
                gdtRewardVideoAD.loadAD();
            }
            else if(adPlatform == QTAds.AdPlatform.TouTiao){
                toutiaoAdNative = TTAdSdk.getAdManager().createAdNative(QTAds.getInstance().activity);

                // Asks for one reward named Reward with amount 1.
                AdSlot adSlot = new AdSlot.Builder()
                        .setCodeId(QTAds.getInstance().toutiaoVideoId)
                        .setSupportDeepLink(true)
                        .setRewardName("Reward")
                        .setRewardAmount(1)
                        .setUserID("")
                        .setOrientation(1)
                        .build();
                toutiaoAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener(){
                    @Override
                    public void onError(int code, String message) {
                        Log.d("QTAD", "TouTiao Video Failed，ErrorCode=" + code);
                        toutiaoADReceived = false;

                        loadFailed(adPlatform);
                    }

                    @Override
                    public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
                        Log.d("QTAD", "TouTiao Video Receive");
                        toutiaoRewardVideoAd = ttRewardVideoAd;
                        toutiaoADReceived = true;

                        loadSuccess();

                        // TouTiao playback events arrive through this listener, attached to each
                        // newly received ad.
                        toutiaoRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                            @Override
                            public void onAdShow() {
                                Log.d("QTAD", "TouTiao Video Opened");
                                opened();
                            }

                            @Override
                            public void onAdVideoBarClick() {
                            }

                            @Override
                            public void onAdClose() {
                                Log.d("QTAD", "TouTiao Video Closed");
                                toutiaoADReceived = false;

                                closed(adPlatform);
                            }

                            @Override
                            public void onVideoComplete() {
                            }

                            @Override
                            public void onVideoError() {
                                Log.d("QTAD", "TouTiao Video Play Error");
                                // A play error reports Failed and still goes through closed, which
                                // starts the next load.
                                toutiaoADReceived = false;
                                callbackCode = Code.Failed;

                                closed(adPlatform);
                            }

                            @Override
                            public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                                Log.d("QTAD", "TouTiao Video Reward");
                                callbackCode = Code.Success;
                            }

                            @Override
                            public void onSkippedVideo() {
                                // A skip reports Cancel, replacing any earlier value.
                                callbackCode = Code.Cancel;
                            }
                        });
                    }

                    @Override
                    public void onRewardVideoCached() {
                    }
                });
            }
        }
        else{
            // Only one poll runs; it sleeps before each check, so load runs again at least one
            // second later.
            if(waitReadyThread == null){
                waitReadyThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            do {
                                Thread.sleep(1000);
                            } while (!QTAds.getInstance().isReady);
                        }catch (InterruptedException  e){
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
     * Plays the first ready ad, or starts loading when none is ready. callbackCode starts at
     * Failed: opened, rewarded, then closed reports Success; opened then closed reports Cancel; a
     * Google failure to show reports Failed.
     */
    public void show(){
        if(isReady()){
            callbackCode = Code.Failed;

            if(googleIsReady()){
                // Google's playback events come through this show callback, while GDT and TouTiao
                // get theirs from listeners set at load time.
                googleRewardedAd.show(QTAds.getInstance().activity, new RewardedAdCallback() {
                    @Override
                    public void onRewardedAdOpened() {
                        Log.d("QTAD", "Google Video Opened");
                        opened();
                    }
                    @Override
                    public void onUserEarnedReward(RewardItem rewardItem) {
                        Log.d("QTAD", "Google Video Reward");
                        callbackCode = Code.Success;
                    }
                    @Override
                    public void onRewardedAdFailedToShow(int errorCode) {
                        Log.d("QTAD", "Google Video Error，ErrorCode=" + errorCode);
                        // The failed ad is dropped and closed runs as if it had closed, so
                        // listeners get Failed and a new load starts.
                        googleRewardedAdLoaded = false;
                        callbackCode = Code.Failed;

                        closed(QTAds.AdPlatform.Google);
                    }
                    @Override
                    public void onRewardedAdClosed() {
                        Log.d("QTAD", "Google Video Closed");
                        googleRewardedAdLoaded = false;

                        closed(QTAds.AdPlatform.Google);
                    }
                });
            }
            else if(gdtIsReady()){
                gdtRewardVideoAD.showAD();
            }
            else if(toutiaoIsReady()){
                toutiaoRewardVideoAd.showRewardVideoAd(QTAds.getInstance().activity);
            }
        }
        else{
            load();
        }
    }
}
