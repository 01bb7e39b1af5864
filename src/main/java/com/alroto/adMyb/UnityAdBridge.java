/*
 * A static bridge between a game thread and Google Mobile Ads that keeps one AdPool per ad unit
 * index. initAd stores the unit ids, initializes the SDK on the UI thread, creates a pool for each
 * index, starts a background thread that posts loadCheck to the UI thread every 300 ms, and then
 * reports through the callback. Later calls (setAd, releaseAd, setAdBatch) move their work onto
 * the UI thread and hand it to the pool for the given index. The Activity is held in a static
 * field set by initAd, so initAd or setCurrentActivity must run before any method that needs it.
 */
package com.alroto.adMyb;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class UnityAdBridge {
    private static final String TAG = "UnityAdBridge";
    /**
     * Keys are ad unit indices, not ad unit id strings. Most reads and writes happen inside
     * runOnUiThread blocks; isReady and clearAll come from the game thread, so the map is concurrent.
     */
    private static final ConcurrentHashMap<Integer,AdPool> adPools = new ConcurrentHashMap<>();
    /**
     * The position of each id in this array is the key of its pool.
     */
    static String[] adUnitIds;
    private static Activity currentActivityRef;
    /**
     * Only one poll thread is kept; a repeat initAd interrupts the old one before starting a new
     * one.
     */
    private static Thread pollThread;

    /**
     * The callback gets true only once SDK initialization completes, and false if the setup throws
     * before that.
     */
    public static void initAd(Activity currentActivity, MydAd.InitCallback callback,String[] AdUnitIds) {
        adUnitIds = AdUnitIds;
        currentActivity.runOnUiThread(() -> {
            try {
                setCurrentActivity(currentActivity);
                GlobalOverlayManager.init(currentActivity,currentActivity);
                MobileAds.initialize(currentActivity, new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(InitializationStatus initializationStatus) {
                        // Each unit gets a pool of size 1 keyed by its index, so three ids give
                        // keys 0, 1 and 2; on a repeat init, keys that already exist keep their
                        // old pools.
                        for(int i = 0;i<AdUnitIds.length;i++) initPool(i,1);
                        // periodically let every pool check whether it needs to load; a repeat
                        // initAd replaces the previous poll
                        if (pollThread != null) pollThread.interrupt();
                        pollThread = new Thread(()->{
                           while (true){
                               try {
                                   // The thread only sleeps and posts, and it never touches pools
                                   // itself. Interrupting it ends the loop through
                                   // InterruptedException, while any other exception is swallowed
                                   // and polling goes on.
                                   Thread.sleep(300);
                                   currentActivity.runOnUiThread(UnityAdBridge::loadCheck);
                               }catch (InterruptedException ex){
                                   return;
                               }catch (Exception ex){
                                   ex.fillInStackTrace();
                               }
                           }
                        });
                        pollThread.start();


                        callback.onResult(true);
                    }
                });

            } catch (Exception e) {
                e.fillInStackTrace();
                callback.onResult(false);
            }
        });
    }

    public static void setCurrentActivity(Activity activity) {
        currentActivityRef = activity;
    }

    public static Activity getCurrentActivity() {
        return currentActivityRef;
    }

    private static Activity getActivity() {
        return currentActivityRef;
    }

    /**
     * If a key already exists, the call only logs a warning and keeps the old pool, so a new
     * poolSize is ignored.
     */
    public static void initPool(int key,int poolSize) {
        Activity activity = getActivity();
        if(activity == null) {
            Log.e(TAG, "initPool failed: Activity is null");
            return;
        }

        if (!adPools.containsKey(key)) {
            adPools.put(key, new AdPool(activity, key,poolSize));
            Log.d(TAG, "Created AdPool for key: " + key);
        } else {
            Log.w(TAG, "AdPool already exists for key: " + key);
        }
    }

    /**
     * The call returns without queuing anything when no Activity is set; otherwise the rectangle
     * is built and applied on the UI thread.
     */
    public static void setAd(int key,long holderId,
                             int x, int y, int width, int height,
                             int templateInt,int isVisible) {

        Activity activity = getActivity();
        if(activity == null) {
            Log.e(TAG, "setAd failed: Activity is null");
            return;
        }

        activity.runOnUiThread(() -> {
            RectData rectData = new RectData(x,y,width,height);
            setAdState(activity,key,holderId,rectData,templateInt);
        });



    }

    /**
     * A missing pool is created here with size 1, so setAd also works for keys that initPool never
     * created.
     */
    static void setAdState(Activity activity,int key,long holderId,RectData rectData,int templateInt) {
        AdPool pool = adPools.get(key);
        if (pool == null) {
            Log.w(TAG, "AdPool not found for key: " + key + ", auto create one");
            pool = new AdPool(activity, key,1);
            adPools.put(key, pool);
        }

        pool.set(holderId, rectData, templateInt);
    }

    static void releaseAdState(Activity activity,int key,long holderId) {
        AdPool pool = adPools.get(key);
        if (pool == null) {
            Log.w(TAG, "AdPool not found for key: " + key);
            return;
        }
        // Releasing from a missing pool only logs a warning and changes nothing.
        pool.release(holderId);
    }

    public static void releaseAd(String id, long holderId) {
        Activity activity = getActivity();
        activity.runOnUiThread(() -> {
            // Pools are keyed by the unit's index in adUnitIds; an unknown id gives -1 and no pool.
            releaseAdState(activity, Arrays.asList(adUnitIds).indexOf(id), holderId);
        });


    }

    public static void setAdBatch(byte[] bytes,int recordSize) {
        Activity activity = getActivity();
        // The bytes are parsed on the caller's thread before posting, so the array is read right
        // away. The posted block then applies the records in order and runs loadCheck at once
        // instead of waiting for the next poll.
        List<NativeAdState> states = NativeAdState.parseArray(bytes, recordSize);

        activity.runOnUiThread(() -> {
            for (NativeAdState state : states) {
                if(state.state) setAdState(activity, state.adUnitIndex,state.holderId, state.rect, state.templateId);
                else releaseAdState(activity,state.adUnitIndex,state.holderId);
            }
            loadCheck();
        });


    }

    public static boolean isReady(int key,int templateId) {
        AdPool pool = adPools.get(key);
        if (pool == null) return false;

        // A key with no pool reports false.
        return pool.isReady(templateId);
    }

    public static void loadCheck() {
        for(AdPool pool : adPools.values()) {
            // Iterating the concurrent map does not throw if pools are added or cleared during the
            // loop.
            if(pool!=null) pool.loadCheck();
        }
    }

    public static void clearAll() {
        // The poll thread keeps running after this, and setAd or setAdBatch create new pools of
        // size 1 on demand.
        adPools.clear();
        Log.d(TAG, "All AdPools cleared");
    }


}
