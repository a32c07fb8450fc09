/*
 * Runs once per process at startup. It publishes itself as the static context that PreferenceUtil
 * and SessionManager read, then sets up xUtils and the Sonic engine.
 */
package cn.ellator.thmovie.film;

import android.app.Application;
import android.content.Context;

import com.baidu.location.LocationClient;
import com.tencent.sonic.sdk.SonicConfig;
import com.tencent.sonic.sdk.SonicEngine;
import com.tencent.sonic.sdk.SonicRuntime;

import org.xutils.x;

/**
 * 应用入口：保存全局Context，初始化xUtils与Sonic引擎
 */
public class MyAppApplication extends Application {

    private static Context appContext;

    /**
     * 百度定位客户端。LocationManager在此有值时复用，为空时自行创建
     */
    public LocationClient locationClient;

    /**
     * @return 应用级Context，onCreate之前为null
     */
    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the two inits, so anything they start can already call getAppContext.
        appContext = this;
        x.Ext.init(this);
        SonicEngine.createInstance(new SonicRuntime(this), new SonicConfig.Builder().build());
    }
}
