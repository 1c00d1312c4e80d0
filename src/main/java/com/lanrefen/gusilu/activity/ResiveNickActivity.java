/*
 * Edits the logged-in user's nickname. The field starts with the stored name, and the save button
 * stays greyed and unclickable until the text differs from it. Saving validates the length and
 * posts the new name with the login token. Text changes reach onTextChanged and afterTextChanged
 * through the watcher registered in initData. ChangeNickCallback handles the reply and also
 * receives the submitted name.
 */
package com.lanrefen.gusilu.activity;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrefen.gusilu.R;
import com.lanrefen.gusilu.base.BaseActivityImmersed;
import com.lanrefen.gusilu.base.UrlConstants;
import com.lanrefen.gusilu.util.NetworkUtil;
import com.lanrefen.gusilu.util.ToastUtil;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.zhy.http.okhttp.OkHttpUtils;

public class ResiveNickActivity extends BaseActivityImmersed implements TextWatcher, View.OnClickListener {

    private ImageView backButton;
    private TextView saveButton;
    private EditText nicknameEdit;

    /**
     * 是否设置状态栏透明
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setStatusBarTranslucent(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    @Override
    protected void initData() {

        //实现昵称绑定用户信息
        nicknameEdit.setText(mApplication.getLoginUser().getUser().getName());
        // Registered after the stored name is filled in, so that initial text does not trigger the
        // watcher callbacks.
        nicknameEdit.addTextChangedListener(this);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_resive_nick);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setStatusBarTranslucent(true);
        }
        SystemBarTintManager systemStatusManager = new SystemBarTintManager(this);
        systemStatusManager.setStatusBarTintEnabled(true);
        systemStatusManager.setStatusBarTintResource(R.color.top);//动态设置标题背景颜色

        backButton = (ImageView)findViewById(R.id.back_btn);
        saveButton = (TextView)findViewById(R.id.save_button);
        nicknameEdit = (EditText)findViewById(R.id.nick_edit);
        // Greyed colour (and, once its listener is set, unclickable) until a different name is typed.
        saveButton.setTextColor(Color.rgb(196,146,143));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.save_button:
                // The nickname is not trimmed, so surrounding spaces count toward the 2-to-20
                // length limit: " a" has length 2 and passes.
                String nickname = nicknameEdit.getText().toString();
                if (nickname.isEmpty()) {
                    ToastUtil.showShort(ResiveNickActivity.this, "昵称不能为空");
                    break;
                }
                if (nickname.length() > 20 || nickname.length() < 2) {
                    ToastUtil.showShort(ResiveNickActivity.this, "昵称不合法");
                    break;
                }
                if(!NetworkUtil.CheckConnection(ResiveNickActivity.this)) {
                    ToastUtil.showShort(ResiveNickActivity.this, "请检查网络");
                    break;
                }

                // Authenticated with the login token; the nickname is also handed to
                // ChangeNickCallback along with this activity.
                OkHttpUtils.post().addHeader("device", "android")
                        .addHeader("Authorization", "Bearer " + mApplication.getLoginUser().getToken())
                        .url(UrlConstants.nameChangeApiUrl)
                        .addParams("name", nickname)
                        .build().execute(new ChangeNickCallback(ResiveNickActivity.this, nickname));
                break;
            case R.id.back_btn:
                finish();
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence local_nickname, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence local_nickname, int start, int before, int count) {
        // Compares the text with the stored name on every change, and any difference turns the
        // save button white and makes it clickable. Neither this method nor afterTextChanged greys
        // the button again, so it stays enabled once differing text has been typed.
        if (!local_nickname.toString().equals(mApplication.getLoginUser().getUser().getName())) {
            saveButton.setTextColor(Color.WHITE);
            saveButton.setClickable(true);
        }

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Applies the same test to the final text after each change.
        if (!s.toString().equals(mApplication.getLoginUser().getUser().getName())) {
            saveButton.setTextColor(Color.WHITE);
            saveButton.setClickable(true);
        }
    }

    @Override
    protected void setListener() {
        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        // Must come after setOnClickListener, which makes a view clickable; in the other order the
        // button would start enabled.
        saveButton.setClickable(false);
    }
}
