/*
 * Downloads an ad configuration, keeps it in one shared instance, and picks which ad platform
 * serves each banner, interstitial, video or native request by weighted random choice. configInit
 * must be called first: it stores the Activity and Application, loads defaults, and starts a fetch
 * on a background thread, either at once or after NetWorkMonitorManager reports a connection.
 * doConfig POSTs the package name, saves a reply whose status is "ok" to a private file and
 * applies it through analyzeInfo, or re-applies the last saved file, and then sets isReady. The
 * four get*AdPlatform methods read the shared weight fields, skip platforms listed in their
 * *Showed vector, draw with discreteDistribution and start the Google or TouTiao SDK for the
 * platform they choose.
 */
package com.qt.ad;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.SystemClock;
import android.util.Log;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Random;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds configuration, weights and SDK-init flags as mutable fields on one instance. Those fields
 * are written by the download thread in doConfig and read by callers on other threads; only
 * isReady is volatile.
 */
public class QTAds {


    /**
     * Result of a platform choice. NO means every weight for that ad kind is zero, so no platform
     * should be used.
     */
    public enum AdPlatform{
        Google,GDT,TouTiao,NO
    }

    /**
     * Becomes true after the first doConfig attempt ends, whether the download worked, the saved
     * file was used, or neither. It is volatile so other threads see the flag once the background
     * thread sets it.
     */
    public volatile boolean isReady = false;

    public String configUrl = "https://ads-config.example/agao.do";

//配置数据开始
    public int bannerSLoadWaitTime = 0;
    /**
     * Default set in configInit, overridable through the "iwt" key in analyzeInfo; this class only
     * stores it.
     */
    public int interstitialWaitTime = 0;
    public int interstitialAutoShowTime = 0;
    public int waitDelayTime = 0;
    public int loadOverTime = 0;
    /**
     * Seconds between config refreshes, as refreshConfig multiplies it by 1000 to compare with
     * elapsedRealtime milliseconds. The default of 300 gives 300000 ms, so five minutes.
     */
    public int configRefreshWaitTime = 0;
    public String googleBannerId = null;
    public String googleInterstitialId = null;
    public String googleNativeId = null;
    public String googleVideoId = null;
    public String gdtAppId = null;
    public String gdtBannerId = null;
    public String gdtInterstitialId = null;
    public String gdtNativeId = null;
    public String gdtVideoId = null;
    public String toutiaoAppId = null;
    public String toutiaoBannerId = null;
    public String toutiaoInterstitialId = null;
    public String toutiaoNativeId = null;
    public String toutiaoVideoId = null;
    /**
     * Platforms to skip for the matching ad kind until every weighted platform has been listed,
     * after which the get*AdPlatform method clears the list. This class only reads and clears
     * these vectors; their elements are added from outside, since the fields are public.
     */
    public Vector<AdPlatform> bannerShowed = new Vector<AdPlatform>();
    public Vector<AdPlatform> interstitialShowed = new Vector<AdPlatform>();
    public Vector<AdPlatform> videoShowed = new Vector<AdPlatform>();
    public Vector<AdPlatform> nativeShowed = new Vector<AdPlatform>();
    /**
     * Per-platform weights, not percentages: discreteDistribution divides by their sum. So the
     * weights 1, 1 and 2 give the same odds as 25, 25 and 50. Zero removes a platform from the
     * draw.
     */
    private int bannerProbabilityOfGoogle = 0;
    private int bannerProbabilityOfGDT = 0;
    private int bannerProbabilityOfTouTiao = 0;
    private int interstitialProbabilityOfGoogle = 0;
    private int interstitialProbabilityOfGDT = 0;
    private int interstitialProbabilityOfTouTiao = 0;
    private int videoProbabilityOfGoogle = 0;
    private int videoProbabilityOfGDT = 0;
    private int videoProbabilityOfTouTiao = 0;
    private int nativeProbabilityOfGoogle = 0;
    private int nativeProbabilityOfGDT = 0;
    private int nativeProbabilityOfTouTiao = 0;
    /**
     * elapsedRealtime in milliseconds when the last doConfig attempt finished; 0 means no attempt
     * has finished yet, which refreshConfig treats as due.
     */
    private long configTime = 0;
//配置数据结束

    private Application application = null;
    /**
     * Set once by configInit and used for UI-thread posting and SDK init; a get*AdPlatform call
     * that picks Google or TouTiao before configInit would use it while it is still null.
     */
    public Activity activity = null;
    /**
     * Set before the init is posted, so later picks of the same platform never post a second init.
     */
    private boolean isGoogleInit = false;
    private boolean isTouTiaoInit = false;

    /**
     * The instance is built when this holder class is first loaded, which happens on the first
     * getInstance call. The JVM runs class initialisation once, so every caller gets the same
     * object.
     */
    private static class QTAdsHolder{
        private static QTAds instance = new QTAds();
    }

    public static QTAds getInstance(){
        return QTAdsHolder.instance;
    }

    /**
     * Private so getInstance is the only way to obtain the object.
     */
    private QTAds(){

    }

    /**
     * Only the first call with a non-null activity has any effect; later calls keep the first
     * Activity and change nothing. A null argument throws before any state is touched.
     */
    public void configInit(Activity activity){
        if(activity==null){
            throw new NullPointerException("activity can not be null");
        }
        if(this.activity==null){
            this.activity = activity;
            application = activity.getApplication();
            // Defaults used until a downloaded or saved config replaces them. In both branches
            // below every weight starts at zero, so all get*AdPlatform calls return NO until
            // analyzeInfo sets weights.
            bannerSLoadWaitTime = 10;
            interstitialWaitTime = 600;
            interstitialAutoShowTime = 2;
            waitDelayTime = 10;
            loadOverTime = 20;
            configRefreshWaitTime = 300;
            googleBannerId = null;
            googleInterstitialId = null;
            googleNativeId = null;
            googleVideoId = null;
            gdtAppId = null;
            gdtBannerId = null;
            gdtInterstitialId = null;
            gdtNativeId = null;
            gdtVideoId = null;
            toutiaoAppId = null;
            toutiaoBannerId = null;
            toutiaoInterstitialId = null;
            toutiaoNativeId = null;
            toutiaoVideoId = null;
            // Country code of the device locale; "CN" versus any other value decides which weight
            // keys analyzeInfo will read.
            String country = application.getResources().getConfiguration().locale.getCountry();
            if(country.toUpperCase().equals("CN")){
                bannerProbabilityOfGoogle = 0;
                bannerProbabilityOfGDT = 0;
                bannerProbabilityOfTouTiao = 0;
                interstitialProbabilityOfGoogle = 0;
                interstitialProbabilityOfGDT = 0;
                interstitialProbabilityOfTouTiao = 0;
                videoProbabilityOfGoogle = 0;
                videoProbabilityOfGDT = 0;
                videoProbabilityOfTouTiao = 0;
                nativeProbabilityOfGoogle = 0;
                nativeProbabilityOfGDT = 0;
                nativeProbabilityOfTouTiao = 0;
            }else{
                bannerProbabilityOfGoogle = 0;
                bannerProbabilityOfGDT = 0;
                bannerProbabilityOfTouTiao = 0;
                interstitialProbabilityOfGoogle = 0;
                interstitialProbabilityOfGDT = 0;
                interstitialProbabilityOfTouTiao = 0;
                videoProbabilityOfGoogle = 0;
                videoProbabilityOfGDT = 0;
                videoProbabilityOfTouTiao = 0;
                nativeProbabilityOfGoogle = 0;
                nativeProbabilityOfGDT = 0;
                nativeProbabilityOfTouTiao = 0;
            }
            // Zeroes the weight of any platform whose ids are still null. Here the ids have just
            // been set to null, so every weight stays zero.
            configCheck();
            // With a connection the fetch starts now. Without one, this instance registers with
            // the network monitor, and onNetWorkStateChange starts the fetch once a connection
            // appears.
            if(NetWorkMonitorManager.isNetworkConnected(application)){
                doConfig();
            }else{
                // The monitor needs the Application before registration; this is the only place
                // this class initialises it.
                NetWorkMonitorManager.getInstance().init(application);
                NetWorkMonitorManager.getInstance().register(this);
            }
        }
    }

    /**
     * Forces a weight to zero whenever the id needed for that platform and ad kind is null or
     * empty, so the draw can never pick a platform it has no id for. For GDT and TouTiao a missing
     * app id zeroes all four of that platform's weights, even if the per-kind ids are present.
     */
    private void configCheck(){
        if(googleBannerId==null||googleBannerId.length()==0){
            bannerProbabilityOfGoogle = 0;
        }
        if(googleInterstitialId==null||googleInterstitialId.length()==0){
            interstitialProbabilityOfGoogle = 0;
        }
        if(googleNativeId==null||googleNativeId.length()==0){
            nativeProbabilityOfGoogle = 0;
        }
        if(googleVideoId==null||googleVideoId.length()==0){
            videoProbabilityOfGoogle = 0;
        }
        // Example: with gdtAppId empty but gdtBannerId set, bannerProbabilityOfGDT still becomes 0
        // through this branch.
        if(gdtAppId==null||gdtAppId.length()==0){
            bannerProbabilityOfGDT = 0;
            interstitialProbabilityOfGDT = 0;
            nativeProbabilityOfGDT = 0;
            videoProbabilityOfGDT = 0;
        }else{
            if(gdtBannerId==null||gdtBannerId.length()==0){
                bannerProbabilityOfGDT = 0;
            }
            if(gdtInterstitialId==null||gdtInterstitialId.length()==0){
                interstitialProbabilityOfGDT = 0;
            }
            if(gdtNativeId==null||gdtNativeId.length()==0){
                nativeProbabilityOfGDT = 0;
            }
            if(gdtVideoId==null||gdtVideoId.length()==0){
                videoProbabilityOfGDT = 0;
            }
        }
        if(toutiaoAppId==null||toutiaoAppId.length()==0){
            bannerProbabilityOfTouTiao = 0;
            interstitialProbabilityOfTouTiao = 0;
            nativeProbabilityOfTouTiao = 0;
            videoProbabilityOfTouTiao = 0;
        }else{
            if(toutiaoBannerId==null||toutiaoBannerId.length()==0){
                bannerProbabilityOfTouTiao = 0;
            }
            if(toutiaoInterstitialId==null||toutiaoInterstitialId.length()==0){
                interstitialProbabilityOfTouTiao = 0;
            }
            if(toutiaoNativeId==null||toutiaoNativeId.length()==0){
                nativeProbabilityOfTouTiao = 0;
            }
            if(toutiaoVideoId==null||toutiaoVideoId.length()==0){
                videoProbabilityOfTouTiao = 0;
            }
        }
    }

    /**
     * Callback from NetWorkMonitorManager. Any state other than NONE counts as connected; the
     * listener is removed on the first such event, so it runs at most one fetch.
     */
    public void onNetWorkStateChange(NetWorkMonitorManager.NetWorkState state){
        if(state!=NetWorkMonitorManager.NetWorkState.NONE){
            NetWorkMonitorManager.getInstance().unregister(this);
            // Skipped when a fetch has already finished, which prevents a second fetch on a
            // reconnect.
            if(!isReady)doConfig();
        }
    }

    /**
     * Callers may call this often: it starts a fetch only when none has finished yet (configTime
     * 0) or more than configRefreshWaitTime seconds have passed. Example: 300 means a call 200000
     * ms after the last fetch does nothing, while a call 300001 ms after it refetches. Offline
     * calls are dropped without any retry.
     */
    public void refreshConfig(){
        if(SystemClock.elapsedRealtime()-configTime>configRefreshWaitTime*1000||configTime==0){
            if(NetWorkMonitorManager.isNetworkConnected(application)){
                doConfig();
            }
        }
    }

    /**
     * Runs the whole fetch on a new thread so the network and file I/O stay off the caller's
     * thread. Each call starts its own thread, so two overlapping calls can both write the shared
     * fields.
     */
    private void doConfig(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Form-encoded body identifying the app by its package name; this is the only
                // parameter sent.
                String params = "bid="+application.getPackageName();
                HttpURLConnection connection = null;
                OutputStream out = null;
                InputStream is = null;
                BufferedReader reader = null;
                String info = null;
                try {
                    try {
                        // Waits up to 15 s to connect and 60 s for each read. Any IOException is
                        // printed and leaves info null, which sends the outer finally to the
                        // saved-file path.
                        connection = (HttpURLConnection) new URL(configUrl).openConnection();
                        connection.setRequestMethod("POST");
                        connection.setConnectTimeout(15000);
                        connection.setReadTimeout(60000);
                        connection.setDoOutput(true);
                        connection.setDoInput(true);
                        connection.setRequestProperty("Content-Type","application/x-www-form-urlencoded; charset=UTF-8");
                        out = connection.getOutputStream();
                        out.write(params.getBytes());
                        // Only an HTTP 200 reply is read; any other status leaves info null and is
                        // handled as a failed download.
                        if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            is = connection.getInputStream();
                            reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                            int len;
                            StringBuffer sb = new StringBuffer();
                            char[] bb = new char[1024];
                            while ((len = reader.read(bb)) != -1) {
                                sb.append(new String(bb, 0, len));
                            }
                            info = sb.toString();
                        }
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (reader != null) {
                            try {
                                reader.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (out != null) {
                            try {
                                out.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (connection != null) {
                            connection.disconnect();
                        }
                    }
                } finally {
                    // This outer finally runs after the network attempt however it ended. It
                    // guarantees that some config is applied when one exists, and that configTime
                    // and isReady get set.
                    boolean success = false;
                    if(info!=null&&info.length()>0){
                        try {
                            JSONObject jsonObject = new JSONObject(info);
                            // A reply counts as valid only when it parses as JSON and has "status"
                            // equal to "ok"; any other body is discarded and the saved file is
                            // used instead.
                            if (jsonObject.has("status") && jsonObject.getString("status").equals("ok")) {
                                success = true;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // success is reset so that it ends up true only if the reply was both saved
                    // and applied; a failure at either step drops to the saved-file path below.
                    if(success){
                        success = false;
                        FileOutputStream fos = null;
                        try {
                            // MODE_PRIVATE replaces the previous file, so only the newest valid
                            // reply is kept. analyzeInfo runs after the write, so a write error
                            // means the fresh reply is not applied from memory.
                            fos = application.openFileOutput("QTAdsCoinfigInfo", Context.MODE_PRIVATE);
                            fos.write(info.getBytes());
                            analyzeInfo(info);
                            success = true;
                            Log.d("QTAD", "Success!");
                        }catch (Exception e){
                            e.printStackTrace();
                        }finally {
                            if(fos!=null){
                                try {
                                    fos.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    // fall back to the last saved config when the download or saving failed
                    if(!success){
                        Log.d("QTAD", "QTAds Config Init Error!!!");
                        FileInputStream fis = null;
                        BufferedReader br = null;
                        try {
                            fis = application.openFileInput("QTAdsCoinfigInfo");
                            br = new BufferedReader(new InputStreamReader(fis, "UTF-8"));
                            int len;
                            StringBuffer sbb = new StringBuffer();
                            char[] bbb = new char[1024];
                            while ((len = br.read(bbb)) != -1) {
                                sbb.append(new String(bbb, 0, len));
                            }
                            analyzeInfo(sbb.toString());
                        }catch (Exception e){
                            e.printStackTrace();
                        }finally {
                            if(fis!=null){
                                try {
                                    fis.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            if(br!=null){
                                try {
                                    br.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    // Stamped even after a failed attempt, so refreshConfig waits the full
                    // interval before trying again.
                    configTime = SystemClock.elapsedRealtime();
                    // Checked before setting so the volatile write happens only on the first
                    // completed attempt.
                    if(!isReady){
                        isReady = true;
                    }
                }
            }
        }).start();

    }

    /**
     * Starts Mobile Ads at most once per process. The call is posted to the UI thread of the
     * Activity from configInit, so it may run after this method returns. The completion callback
     * only logs, so a caller cannot tell from this class when init has finished.
     */
    private void initGoogle(){
        if(!isGoogleInit){
            // The flag is set on the calling thread before posting, so a second pick made before
            // the posted init runs still does not post again.
            isGoogleInit = true;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d("QTAD", "Google Init...");
                    MobileAds.initialize(activity, new OnInitializationCompleteListener() {
                        @Override
                        public void onInitializationComplete(InitializationStatus initializationStatus) {
                            Log.d("QTAD", "Google initialized!");
                        }
                    });
                }
            });

        }
    }

    /**
     * Starts the TouTiao SDK at most once, on the UI thread. toutiaoAppId is read when the posted
     * runnable runs, so it uses whatever value analyzeInfo has set by then. No init is done for
     * GDT in this class.
     */
    private void initTouTiao(){
        if(!isTouTiaoInit){
            isTouTiaoInit = true;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d("QTAD", "TouTiao Init...");
                    TTAdConfig.Builder builder = new TTAdConfig.Builder();
                    // Uses the package name as the app name and turns off notifications,
                    // lock-screen pages, TextureView and multi-process support.
                    builder.appId(toutiaoAppId).appName(application.getPackageName()).titleBarTheme(-1).allowShowNotify(false)
                            .allowShowPageWhenScreenLock(false).useTextureView(false).supportMultiProcess(false);
                    TTAdSdk.init(activity, builder.build());
                }
            });
        }
    }

    /**
     * Applies a config JSON to the fields, but only if its "status" is "ok". Keys that are absent
     * leave their fields unchanged, so a partial reply only updates what it names. Bad JSON is
     * printed and ignored. A numeric value that is not an integer throws NumberFormatException out
     * of this method; both callers in doConfig catch it as Exception, and fields set before the
     * bad key keep their new values.
     */
    private void analyzeInfo(String info){
        try {
            JSONObject jsonObject = new JSONObject(info);
            if (jsonObject.has("status") && jsonObject.getString("status").equals("ok")) {
                String country = application.getResources().getConfiguration().locale.getCountry();
                // The device locale picks one of two key sets for the twelve weights: the first
                // set when the country is CN, the second otherwise. The ids and timings below are
                // read the same way for both.
                if(country.toUpperCase().equals("CN")){
                    if(jsonObject.has("gcb")){
                        bannerProbabilityOfGoogle = Integer.parseInt(jsonObject.getString("gcb"));
                    }
                    if(jsonObject.has("tcb")){
                        bannerProbabilityOfGDT = Integer.parseInt(jsonObject.getString("tcb"));
                    }
                    if(jsonObject.has("ccb")){
                        bannerProbabilityOfTouTiao = Integer.parseInt(jsonObject.getString("ccb"));
                    }
                    if(jsonObject.has("gci")){
                        interstitialProbabilityOfGoogle = Integer.parseInt(jsonObject.getString("gci"));
                    }
                    if(jsonObject.has("tci")){
                        interstitialProbabilityOfGDT = Integer.parseInt(jsonObject.getString("tci"));
                    }
                    if(jsonObject.has("cci")){
                        interstitialProbabilityOfTouTiao = Integer.parseInt(jsonObject.getString("cci"));
                    }
                    if(jsonObject.has("gcv")){
                        videoProbabilityOfGoogle = Integer.parseInt(jsonObject.getString("gcv"));
                    }
                    if(jsonObject.has("tcv")){
                        videoProbabilityOfGDT = Integer.parseInt(jsonObject.getString("tcv"));
                    }
                    if(jsonObject.has("ccv")){
                        videoProbabilityOfTouTiao = Integer.parseInt(jsonObject.getString("ccv"));
                    }
                    if(jsonObject.has("gcn")){
                        nativeProbabilityOfGoogle = Integer.parseInt(jsonObject.getString("gcn"));
                    }
                    if(jsonObject.has("tcn")){
                        nativeProbabilityOfGDT = Integer.parseInt(jsonObject.getString("tcn"));
                    }
                    if(jsonObject.has("ccn")){
                        nativeProbabilityOfTouTiao = Integer.parseInt(jsonObject.getString("ccn"));
                    }
                }else{
                    if(jsonObject.has("gncb")){
                        bannerProbabilityOfGoogle = Integer.parseInt(jsonObject.getString("gncb"));
                    }
                    if(jsonObject.has("tncb")){
                        bannerProbabilityOfGDT = Integer.parseInt(jsonObject.getString("tncb"));
                    }
                    if(jsonObject.has("cncb")){
                        bannerProbabilityOfTouTiao = Integer.parseInt(jsonObject.getString("cncb"));
                    }
                    if(jsonObject.has("gnci")){
                        interstitialProbabilityOfGoogle = Integer.parseInt(jsonObject.getString("gnci"));
                    }
                    if(jsonObject.has("tnci")){
                        interstitialProbabilityOfGDT = Integer.parseInt(jsonObject.getString("tnci"));
                    }
                    if(jsonObject.has("cnci")){
                        interstitialProbabilityOfTouTiao = Integer.parseInt(jsonObject.getString("cnci"));
                    }
                    if(jsonObject.has("gncv")){
                        videoProbabilityOfGoogle = Integer.parseInt(jsonObject.getString("gncv"));
                    }
                    if(jsonObject.has("tncv")){
                        videoProbabilityOfGDT = Integer.parseInt(jsonObject.getString("tncv"));
                    }
                    if(jsonObject.has("cncv")){
                        videoProbabilityOfTouTiao = Integer.parseInt(jsonObject.getString("cncv"));
                    }
                    if(jsonObject.has("gncn")){
                        nativeProbabilityOfGoogle = Integer.parseInt(jsonObject.getString("gncn"));
                    }
                    if(jsonObject.has("tncn")){
                        nativeProbabilityOfGDT = Integer.parseInt(jsonObject.getString("tncn"));
                    }
                    if(jsonObject.has("cncn")){
                        nativeProbabilityOfTouTiao = Integer.parseInt(jsonObject.getString("cncn"));
                    }
                }
                // Ad-unit and app ids; a key that is present but holds an empty string still makes
                // configCheck zero the matching weight.
                if(jsonObject.has("gbk")){
                    googleBannerId = jsonObject.getString("gbk");
                }
                if(jsonObject.has("gik")){
                    googleInterstitialId = jsonObject.getString("gik");
                }
                if(jsonObject.has("gnk")){
                    googleNativeId = jsonObject.getString("gnk");
                }
                if(jsonObject.has("gvk")){
                    googleVideoId = jsonObject.getString("gvk");
                }
                if(jsonObject.has("tak")){
                    gdtAppId = jsonObject.getString("tak");
                }
                if(jsonObject.has("tbk")){
                    gdtBannerId = jsonObject.getString("tbk");
                }
                if(jsonObject.has("tik")){
                    gdtInterstitialId = jsonObject.getString("tik");
                }
                if(jsonObject.has("tnk")){
                    gdtNativeId = jsonObject.getString("tnk");
                }
                if(jsonObject.has("tvk")){
                    gdtVideoId = jsonObject.getString("tvk");
                }
                if(jsonObject.has("cak")){
                    toutiaoAppId = jsonObject.getString("cak");
                }
                if(jsonObject.has("cbk")){
                    toutiaoBannerId = jsonObject.getString("cbk");
                }
                if(jsonObject.has("cik")){
                    toutiaoInterstitialId = jsonObject.getString("cik");
                }
                if(jsonObject.has("cnk")){
                    toutiaoNativeId = jsonObject.getString("cnk");
                }
                if(jsonObject.has("cvk")){
                    toutiaoVideoId = jsonObject.getString("cvk");
                }
                if(jsonObject.has("bslwt")){
                    bannerSLoadWaitTime = Integer.parseInt(jsonObject.getString("bslwt"));
                }
                if(jsonObject.has("iwt")){
                    interstitialWaitTime = Integer.parseInt(jsonObject.getString("iwt"));
                }
                if(jsonObject.has("iast")){
                    interstitialAutoShowTime = Integer.parseInt(jsonObject.getString("iast"));
                }
                if(jsonObject.has("wdt")){
                    waitDelayTime = Integer.parseInt(jsonObject.getString("wdt"));
                }
                if(jsonObject.has("lot")){
                    loadOverTime = Integer.parseInt(jsonObject.getString("lot"));
                }
                // Numbers arrive as JSON strings and are converted with Integer.parseInt.
                if(jsonObject.has("crwt")){
                    configRefreshWaitTime = Integer.parseInt(jsonObject.getString("crwt"));
                }
                // Run after all keys are applied, so weights from the JSON are cancelled for any
                // platform whose ids are still missing.
                configCheck();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Weighted random pick: returns index i with probability data[i] divided by the sum of all
     * entries. Callers must pass a positive sum, because Random.nextInt throws for a bound of
     * zero; each get*AdPlatform method ensures that before calling.
     */
    private int discreteDistribution(int[] data){
        int sum = 0;
        for(int i:data){
            sum += i;
        }
        // Draws an integer from 1 to sum inclusive. Example: for {3,0,2} the sum is 5, so random
        // is 1 to 5.
        int random = new Random().nextInt(sum)+1;
        int n = data.length;
        double v = 0;
        // only positive weights take part in the cumulative range
        for(int i=0;i<n;i++){
            // Builds the running total over positive weights only and returns at the first total
            // that reaches random. For {3,0,2}: a draw of 1 to 3 returns 0 at v=3; index 1 is
            // skipped; a draw of 4 or 5 returns 2 at v=5. The odds are 3/5 and 2/5.
            if(random>=v&&data[i]>0){
                v += data[i];
                if(random<=v){
                    return i;
                }
            }
        }
        // With all entries non-negative and a positive sum, the last positive weight brings v up
        // to sum, which is at least random, so the loop returns before reaching this line.
        return 0;
    }

    /**
     * Picks the banner platform. It copies the weights, zeroes every platform listed in
     * bannerShowed, and draws from what is left. Example: weights Google 5, GDT 0, TouTiao 5 with
     * bannerShowed = [Google] give {0,0,5}, so TouTiao is chosen. It returns NO without drawing
     * when all configured weights are zero.
     */
    public AdPlatform getBannerAdPlatform(){
        AdPlatform adPlatform = AdPlatform.NO;
        if((bannerProbabilityOfGoogle+bannerProbabilityOfGDT+bannerProbabilityOfTouTiao)>0){
            int bannerProbabilityGoogle = bannerProbabilityOfGoogle;
            int bannerProbabilityGDT = bannerProbabilityOfGDT;
            int bannerProbabilityTouTiao = bannerProbabilityOfTouTiao;
            // Zeroes local copies only; the configured weights stay as they are for later calls.
            for(AdPlatform a:bannerShowed){
                if(a==AdPlatform.Google){
                    bannerProbabilityGoogle = 0;
                }else if(a==AdPlatform.GDT){
                    bannerProbabilityGDT = 0;
                }else if(a==AdPlatform.TouTiao){
                    bannerProbabilityTouTiao = 0;
                }
            }
            // Every weighted platform has already been shown, so the list is cleared and the
            // method runs again with full weights. The outer check guarantees a positive sum, so
            // the second call never gets here again: the recursion is one level deep.
            if((bannerProbabilityGoogle+bannerProbabilityGDT+bannerProbabilityTouTiao)==0){
                //重置
                bannerShowed.clear();
                return getBannerAdPlatform();
            }else{
                // The array order Google, GDT, TouTiao must match the index mapping just below.
                int[] data = new int[]{bannerProbabilityGoogle,bannerProbabilityGDT,bannerProbabilityTouTiao};
                int index = discreteDistribution(data);
                if(index==0){
                    adPlatform = AdPlatform.Google;
                }else if(index==1){
                    adPlatform = AdPlatform.GDT;
                }else if(index==2){
                    adPlatform = AdPlatform.TouTiao;
                }
            }
        }
        // Starts the chosen SDK lazily on its first pick; no SDK is started when NO or GDT is
        // returned.
        if(adPlatform == AdPlatform.Google){
            initGoogle();
        }else if(adPlatform == AdPlatform.TouTiao){
            initTouTiao();
        }
        return adPlatform;
    }

    /**
     * Same rotation and weighted draw as getBannerAdPlatform, using the interstitial weights and
     * interstitialShowed. When every weighted platform is listed, the list is cleared and the
     * method recurses once. The chosen Google or TouTiao SDK is started before returning.
     */
    public AdPlatform getInterstitialAdPlatform(){
        AdPlatform adPlatform = AdPlatform.NO;
        if((interstitialProbabilityOfGoogle+interstitialProbabilityOfGDT+interstitialProbabilityOfTouTiao)>0){
            int interstitialProbabilityGoogle = interstitialProbabilityOfGoogle;
            int interstitialProbabilityGDT = interstitialProbabilityOfGDT;
            int interstitialProbabilityTouTiao = interstitialProbabilityOfTouTiao;
            for(AdPlatform a:interstitialShowed){
                if(a==AdPlatform.Google){
                    interstitialProbabilityGoogle = 0;
                }else if(a==AdPlatform.GDT){
                    interstitialProbabilityGDT = 0;
                }else if(a==AdPlatform.TouTiao){
                    interstitialProbabilityTouTiao = 0;
                }
            }
            if((interstitialProbabilityGoogle+interstitialProbabilityGDT+interstitialProbabilityTouTiao)==0){
                //重置
                interstitialShowed.clear();
                return getInterstitialAdPlatform();
            }else{
                int[] data = new int[]{interstitialProbabilityGoogle,interstitialProbabilityGDT,interstitialProbabilityTouTiao};
                int index = discreteDistribution(data);
                if(index==0){
                    adPlatform = AdPlatform.Google;
                }else if(index==1){
                    adPlatform = AdPlatform.GDT;
                }else if(index==2){
                    adPlatform = AdPlatform.TouTiao;
                }
            }
        }
        if(adPlatform == AdPlatform.Google){
            initGoogle();
        }else if(adPlatform == AdPlatform.TouTiao){
            initTouTiao();
        }
        return adPlatform;
    }

    /**
     * Same rotation and weighted draw as getBannerAdPlatform, using the video weights and
     * videoShowed. When every weighted platform is listed, the list is cleared and the method
     * recurses once. The chosen Google or TouTiao SDK is started before returning.
     */
    public AdPlatform getVideoAdPlatform(){
        AdPlatform adPlatform = AdPlatform.NO;
        if((videoProbabilityOfGoogle+videoProbabilityOfGDT+videoProbabilityOfTouTiao)>0){
            int videoProbabilityGoogle = videoProbabilityOfGoogle;
            int videoProbabilityGDT = videoProbabilityOfGDT;
            int videoProbabilityTouTiao = videoProbabilityOfTouTiao;
            for(AdPlatform a:videoShowed){
                if(a==AdPlatform.Google){
                    videoProbabilityGoogle = 0;
                }else if(a==AdPlatform.GDT){
                    videoProbabilityGDT = 0;
                }else if(a==AdPlatform.TouTiao){
                    videoProbabilityTouTiao = 0;
                }
            }
            if((videoProbabilityGoogle+videoProbabilityGDT+videoProbabilityTouTiao)==0){
                //重置
                videoShowed.clear();
                return getVideoAdPlatform();
            }else{
                int[] data = new int[]{videoProbabilityGoogle,videoProbabilityGDT,videoProbabilityTouTiao};
                int index = discreteDistribution(data);
                if(index==0){
                    adPlatform = AdPlatform.Google;
                }else if(index==1){
                    adPlatform = AdPlatform.GDT;
                }else if(index==2){
                    adPlatform = AdPlatform.TouTiao;
                }
            }
        }
        if(adPlatform == AdPlatform.Google){
            initGoogle();
        }else if(adPlatform == AdPlatform.TouTiao){
            initTouTiao();
        }
        return adPlatform;
    }

    /**
     * Same rotation and weighted draw as getBannerAdPlatform, using the native weights and
     * nativeShowed. When every weighted platform is listed, the list is cleared and the method
     * recurses once. The chosen Google or TouTiao SDK is started before returning.
     */
    public AdPlatform getNativeAdPlatform(){
        AdPlatform adPlatform = AdPlatform.NO;
        if((nativeProbabilityOfGoogle+nativeProbabilityOfGDT+nativeProbabilityOfTouTiao)>0){
            int nativeProbabilityGoogle = nativeProbabilityOfGoogle;
            int nativeProbabilityGDT = nativeProbabilityOfGDT;
            int nativeProbabilityTouTiao = nativeProbabilityOfTouTiao;
            for(AdPlatform a:nativeShowed){
                if(a==AdPlatform.Google){
                    nativeProbabilityGoogle = 0;
                }else if(a==AdPlatform.GDT){
                    nativeProbabilityGDT = 0;
                }else if(a==AdPlatform.TouTiao){
                    nativeProbabilityTouTiao = 0;
                }
            }
            if((nativeProbabilityGoogle+nativeProbabilityGDT+nativeProbabilityTouTiao)==0){
                //重置
                nativeShowed.clear();
                return getNativeAdPlatform();
            }else{
                int[] data = new int[]{nativeProbabilityGoogle,nativeProbabilityGDT,nativeProbabilityTouTiao};
                int index = discreteDistribution(data);
                if(index==0){
                    adPlatform = AdPlatform.Google;
                }else if(index==1){
                    adPlatform = AdPlatform.GDT;
                }else if(index==2){
                    adPlatform = AdPlatform.TouTiao;
                }
            }
        }
        if(adPlatform == AdPlatform.Google){
            initGoogle();
        }else if(adPlatform == AdPlatform.TouTiao){
            initTouTiao();
        }
        return adPlatform;
    }

    /**
     * Returns the first child of the Activity's content frame, which is the view the Activity set
     * as its content layout. It needs configInit to have stored the Activity, and it assumes that
     * child is a ViewGroup.
     */
    public ViewGroup getRootView(){
        return (ViewGroup)((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }
}
