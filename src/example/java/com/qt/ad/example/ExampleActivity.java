/*
 * Plays the app's side of the ad library on one screen: it points the library at a config server,
 * starts the config fetch, then loads a banner, requests an interstitial and registers a
 * rewarded-video callback ahead of the video load. The callbacks only log and set bannerReceived
 * and videoCompleted, which ExampleRun polls while it drives the main looper.
 */
package com.qt.ad.example;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.FrameLayout;

import com.qt.ad.QTAds;
import com.qt.ad.QTAdsBanner;
import com.qt.ad.QTAdsInterstitial;
import com.qt.ad.QTAdsVideo;

/**
 * The app's part: a plain layout, the config, a banner at the bottom, an interstitial, and one
 * rewarded video once it is ready. The intent's "configUrl" extra names the config server.
 */
public class ExampleActivity extends Activity {
    static final String TAG = "Example";

    boolean bannerReceived = false;
    boolean videoCompleted = false;
    private boolean videoShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));

        // Assigned before configInit, the same order AdsTestBase uses with renewAds and then
        // initAds.
        QTAds.getInstance().configUrl = getIntent().getStringExtra("configUrl");
        QTAds.getInstance().configInit(this);

        // true anchors the banner at the bottom and 0 adds no padding, as AdFormatsTest checks
        // with a padding of 30.
        new QTAdsBanner().load(true, 0, new QTAdsBanner.Callback() {
            @Override
            public void receivedAd() {
                Log.d(TAG, "banner receivedAd");
                bannerReceived = true;
            }
        });

        QTAdsInterstitial.getInstance().show();

        QTAdsVideo.getInstance().addCallback(new QTAdsVideo.Callback() {
            @Override
            public void onReady() {
                Log.d(TAG, "video onReady");
                // onReady fires again once a later video is ready, so this flag limits the example
                // to a single showing.
                if (!videoShown) {
                    videoShown = true;
                    QTAdsVideo.getInstance().show();
                }
            }

            @Override
            public void onShow() {
                Log.d(TAG, "video onShow");
            }

            @Override
            public void onCompleted(QTAdsVideo.Code code) {
                Log.d(TAG, "video onCompleted(" + code + ")");
                videoCompleted = true;
            }
        });
        QTAdsVideo.getInstance().load();
    }
}
