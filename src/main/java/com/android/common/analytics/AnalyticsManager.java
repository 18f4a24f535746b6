/*
 * Sets up the app's outside services from an Application, in the order Google Analytics, Mobile
 * Ads, then Umeng, through init. Each service is started inside its own try block, so an exception
 * in one is printed and the next still starts. The Analytics tracker is built lazily by getTracker
 * and kept in the tracker field, so every later call reuses that one instance.
 */
package com.android.common.analytics;

import android.app.Application;

import com.android.common.R;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.umeng.commonsdk.UMConfigure;

public class AnalyticsManager {

    /**
     * Stays null until a getTracker call gets past its assignment; getTracker is synchronized so
     * concurrent callers build only one tracker.
     */
    private Tracker tracker = null;

    public void init(final Application application){
        //初始化分析服务
        initGoogleAnalytics(application);
        //初始化广告
        initAds(application);
        //初始化友盟
        initUmeng(application);
    }

    private void initGoogleAnalytics(final Application application){
        // Both getTracker calls return the same cached tracker; if it came back null, the call on
        // it throws and the catch below skips the rest of this block.
        try {
            //启用自动跟踪新建的活动，这样可以跟踪应用程序以及启动另一个类中的新活动
            getTracker(application).enableAutoActivityTracking(true);
            //异常抛出是否被跟踪
            getTracker(application).enableExceptionReporting(true);

            GoogleAnalytics.getInstance(application).enableAutoActivityReports(application);

        } catch (Exception e1) {
            e1.printStackTrace();
        }

        try {
            //初始化广告
            MobileAds.initialize(application);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    private void initAds(final Application application){
        try {
            //初始化广告
            MobileAds.initialize(application);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    private void initUmeng(final Application application){
        try {
            //初始化友盟
            UMConfigure.init(application, UMConfigure.DEVICE_TYPE_PHONE, null);
        } catch (Exception e3) {
            e3.printStackTrace();
        }
    }

    /**
     * Catches only NullPointerException: if one happens before the assignment, null is returned
     * and the next call tries again; any other exception reaches the caller.
     */
    private synchronized Tracker getTracker(final Application application) {
        try {
            if(tracker == null){
                GoogleAnalytics analytics = GoogleAnalytics.getInstance(application);
                analytics.enableAutoActivityReports(application);
                tracker = analytics.newTracker(application.getString(R.string.google_id));
                tracker.enableAdvertisingIdCollection(true);
                tracker.enableAutoActivityTracking(true);
                tracker.enableExceptionReporting(true);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return tracker;
    }

}
