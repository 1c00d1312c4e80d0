/*
 * Base screen that caches the Myapp instance before subclasses set up.
 */
package com.lanrefen.gusilu.base;

import android.app.Activity;
import android.os.Bundle;

/**
 * Screens build their views, then attach listeners, then load their data.
 */
public abstract class BaseActivity extends Activity {

    public Myapp mApplication;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the hooks so they can use mApplication. The cast needs the application class
        // to be Myapp, or it throws.
        mApplication = (Myapp) getApplication();
        initView();
        setListener();
        initData();
    }

    protected abstract void initView();

    protected abstract void setListener();

    protected abstract void initData();
}
