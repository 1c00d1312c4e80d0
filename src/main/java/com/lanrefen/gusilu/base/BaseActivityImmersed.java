/*
 * Adds the translucent status flag before BaseActivity.onCreate runs its setup hooks.
 */
package com.lanrefen.gusilu.base;

import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

/**
 * A screen drawn under a translucent status bar (API 19 and up).
 */
public abstract class BaseActivityImmersed extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Older versions skip the flag and keep the normal status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Added before super.onCreate, so the flag is in place before initView builds the
            // views.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        super.onCreate(savedInstanceState);
    }
}
