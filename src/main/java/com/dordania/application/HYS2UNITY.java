/*
 * Application subclass that passes itself to ContextInstaller as soon as its base context is
 * attached, then initializes org.xutils through x.Ext.init in onCreate.
 */
package com.dordania.application;

import android.app.Application;
import android.content.Context;

import base.install.ContextInstaller;

import org.xutils.x;

public class HYS2UNITY extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        ContextInstaller.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        x.Ext.init(this);
    }
}
