/*
 * Keeps one process-wide connectivity receiver that, on every connectivity broadcast, works out
 * the current network kind and hands it to each registered QTAds. init must run for any broadcast
 * to arrive; register and unregister work before or after it, and a QTAds registered twice is told
 * only once.
 */
package com.qt.ad;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Vector;

/**
 * Watches connectivity changes and tells every registered QTAds the new state.
 */
public class NetWorkMonitorManager {

    public enum NetWorkState{
        NONE,WIFI,MOBILE,OTHER
    }

    /**
     * Listeners are told in the order they registered.
     */
    private Vector<QTAds> listeners = new Vector<QTAds>();
    private BroadcastReceiver receiver = null;

    /**
     * The holder creates the instance on the first getInstance; AdsTestBase swaps in a new one
     * through its instance field.
     */
    private static class NetWorkMonitorManagerHolder{
        private static NetWorkMonitorManager instance = new NetWorkMonitorManager();
    }

    public static NetWorkMonitorManager getInstance(){
        return NetWorkMonitorManagerHolder.instance;
    }

    private NetWorkMonitorManager(){

    }

    public static boolean isNetworkConnected(Context context){
        return getNetWorkState(context)!=NetWorkState.NONE;
    }

    /**
     * No ConnectivityManager, no active network, or one not yet connected all count as NONE; a
     * connected type other than Wi-Fi or mobile, such as Ethernet, is OTHER.
     */
    private static NetWorkState getNetWorkState(Context context){
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm==null?null:cm.getActiveNetworkInfo();
        if(info==null||!info.isConnected()){
            return NetWorkState.NONE;
        }
        if(info.getType()==ConnectivityManager.TYPE_WIFI){
            return NetWorkState.WIFI;
        }
        if(info.getType()==ConnectivityManager.TYPE_MOBILE){
            return NetWorkState.MOBILE;
        }
        return NetWorkState.OTHER;
    }

    /**
     * Starts listening for connectivity changes; later calls keep the first listener.
     */
    public void init(Application application){
        // A non-null receiver means init already ran, so the Application passed in later is not
        // used.
        if(receiver==null){
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    NetWorkState state = getNetWorkState(context);
                    // A copy, since a listener may unregister itself while being told.
                    for(QTAds listener:new Vector<QTAds>(listeners)){
                        listener.onNetWorkStateChange(state);
                    }
                }
            };
            // Registered on the Application, so delivery goes on whatever Activity is showing.
            application.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    public void register(QTAds listener){
        if(!listeners.contains(listener))listeners.add(listener);
    }

    public void unregister(QTAds listener){
        listeners.remove(listener);
    }
}
