/*
 * Application subclass that keeps a static reference to itself. At launch it starts the Tencent X5
 * web engine through QbSdk and records whether it is usable. It also tracks open activities so
 * they can be finished together. Activities must call addActivity and removeActivity themselves,
 * because the list holds only what they register. It also offers a connectivity check and a
 * screen-size test.
 */
package com.mibetia.research.s.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.mibetia.research.s.activity.LoginActivity;
import com.tencent.smtt.sdk.QbSdk;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class App extends Application {
    public static int checkedPosition;

    private static final String TAG = "AppApplication";

    private static App app;

    public static boolean isSupportTbs;

    @Override
    public void onCreate() {
        super.onCreate();
        // getCtx returns null until this assignment runs, so static helpers relying on it need
        // onCreate to have happened.
        app = this;
        initX5();
    }

    private void initX5() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("use_speedy_classloader", true);
        map.put("use_dexloader_service", true);
        QbSdk.initTbsSettings(map);
        QbSdk.initX5Environment(getApplicationContext(), new QbSdk.PreInitCallback() {
            @Override
            public void onCoreInitFinished() {
                Log.d("app", " onViewInitFinished is ");
                // Core init marks support as true; the view-init callback then overwrites it with
                // its own result.
                isSupportTbs = true;
            }

            @Override
            public void onViewInitFinished(boolean b) {
                Log.d("app", " onViewInitFinished is " + b);
                isSupportTbs = b;
            }
        });
    }

    public static App getCtx() {
        return app;
    }

    private List<Activity> activityList = new LinkedList<>();

    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    public void removeActivity(Activity activity) {
        activityList.remove(activity);
    }

    public void closeMainActivity() {

    }

    /**
     * Finishes every registered activity except LoginActivity instances; entries stay in the list
     * unless the activities remove themselves.
     */
    public void gotoLoginActivity() {
        Iterator<Activity> iterator = activityList.iterator();
        while (iterator.hasNext()) {
            Activity next = iterator.next();
            if (next instanceof LoginActivity) {
                continue;
            } else {
                next.finish();
            }
        }
    }

    public void exit() {
        Iterator<Activity> iterator = activityList.iterator();
        while (iterator.hasNext()) {
            Activity next = iterator.next();
            next.finish();
        }
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager conn = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conn == null) {
            return false;
        }
        // Returns true at the first network in CONNECTED state, printing state and type for each
        // one checked up to it; an empty array or no connected network gives false.
        NetworkInfo[] infos = conn.getAllNetworkInfo();
        if (infos.length > 0) {
            for (int i = 0; i < infos.length; i++) {
                System.out.println(i + "===状态===" + infos[i].getState());
                System.out.println(i + "===类型===" + infos[i].getTypeName());
                if (infos[i].getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isTabletDevice() {
        // Masks out the screen-size bits of the layout. LARGE and XLARGE both compare at or above
        // LARGE, so both count as tablets. Throws if called before onCreate sets the instance.
        return (getCtx().getApplicationContext().getResources()
                .getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
