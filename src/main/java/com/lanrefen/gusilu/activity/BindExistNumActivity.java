/*
 * Inflates the bind-existing-number layout and looks up a back image and a mobile text field. Both
 * are held only in local variables, and the listener and data hooks do nothing, so the screen just
 * shows its layout.
 */
package com.lanrefen.gusilu.activity;

import android.widget.EditText;
import android.widget.ImageView;

import com.lanrefen.gusilu.R;
import com.lanrefen.gusilu.base.BaseActivityImmersed;

public class BindExistNumActivity extends BaseActivityImmersed {

    @Override
    protected void initView() {
        setContentView(R.layout.activity_bind_exist_num);
        ImageView mBack = (ImageView) findViewById(R.id.iv_right);
        EditText mEtMobile = (EditText) findViewById(R.id.et_add_name);
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void initData() {

    }
}
