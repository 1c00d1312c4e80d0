/*
 * Lets the user reset a password by phone in two steps. The code button checks the phone number
 * and asks the SMS endpoint for a verification code. The submit button checks phone, code and both
 * password fields, then posts them with the bearer token. The phone is sent in the form returned
 * by AESUtils.encodePhone, while all checks run on the raw text. Replies go to
 * SetPwdSendCodeCallback and ChangePwdCallback, which each receive this activity.
 */
package com.lanrefen.gusilu.activity;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrefen.gusilu.R;
import com.lanrefen.gusilu.base.BaseActivity;
import com.lanrefen.gusilu.base.UrlConstants;
import com.lanrefen.gusilu.util.AESUtils;
import com.lanrefen.gusilu.util.CountDownTimerUtils;
import com.lanrefen.gusilu.util.NetworkUtil;
import com.lanrefen.gusilu.util.ToastUtil;
import com.lanrefen.gusilu.util.Util;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.zhy.http.okhttp.OkHttpUtils;

public class SetPwdActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backButton;
    private EditText phoneInput, codeInput, passwordInput, confirmInput;
    private TextView getCodeButton, submitButton;
    /**
     * Hold the encoded phone and the trimmed code from the latest click; both buttons rewrite
     * phone.
     */
    private String phone, captcha;

    @Override
    protected void initData() {
    }

    /**
     * Counts down on the code button for 60000 ms in 1000 ms steps, 60 ticks; nothing in this
     * class calls it.
     */
    final void startCountdown() {
        new CountDownTimerUtils(getCodeButton, 60000, 1000).start();
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setStatusBarTranslucent(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        // Toggles only the translucent-status bit and leaves the other flags as set.
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_set_pwd);
        // The translucent flag needs API 19, so older versions skip it and rely on the tint alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //实现沉浸式状态栏
            setStatusBarTranslucent(true);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.mainfgcolor);
        backButton = (ImageView) findViewById(R.id.header_back_button);
        phoneInput = (EditText) findViewById(R.id.phone_input);
        codeInput = (EditText) findViewById(R.id.auth_input);
        getCodeButton = (TextView) findViewById(R.id.auth_button);
        passwordInput = (EditText) findViewById(R.id.password_input);
        confirmInput = (EditText) findViewById(R.id.password_input2);
        submitButton = (TextView) findViewById(R.id.set_pwd_button);

    }

    @Override
    protected void setListener() {
        backButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back_button:
                finish();
                break;
            case R.id.set_pwd_button:
                String phoneStr = phoneInput.getText().toString().trim();
                // Encoding happens before the checks below, so phone is overwritten even when
                // validation then fails and nothing is sent.
                phone = AESUtils.encodePhone(phoneStr);

                if (phoneStr.isEmpty()) {
                    ToastUtil.showShort(this, "手机号不能为空");
                    return;
                } else if (!Util.isMobileNO(phoneStr)) {
                    ToastUtil.showShort(this, "手机号不正确");
                    return;
                }
                captcha = codeInput.getText().toString().trim();
                if (captcha.isEmpty()) {
                    ToastUtil.showShort(this, "验证码不能为空");
                    return;
                }
                // Both fields are trimmed, so leading or trailing spaces never count toward the
                // password.
                String passwordStr = passwordInput.getText().toString().trim();
                String passwordStr2 = confirmInput.getText().toString().trim();
                // Equality is tested before length: "abc" typed twice passes the match but, at
                // length 3, fails the 6-character minimum; a 6-character password passes.
                if (!passwordStr.equals(passwordStr2)) {
                    ToastUtil.showShort(this, "两次密码不一致");
                    return;
                } else if (passwordStr.length() < 6) {
                    ToastUtil.showShort(this, "请设置6位以上密码");
                    return;
                }
                // Without a connection nothing is posted and only a toast is shown.
                if (NetworkUtil.CheckConnection(this)) {
                    // mobile carries the encoded phone, while captcha and password carry the
                    // trimmed raw values.
                    OkHttpUtils
                            .post()
                            .addHeader("device", "android")
                            .addHeader("Authorization", "Bearer " + mApplication.getLoginUser().getToken())
                            .url(UrlConstants.passwordApiUrl)
                            .addParams("mobile", phone)
                            .addParams("captcha", captcha)
                            .addParams("password", passwordStr)
                            .build()
                            .execute(new ChangePwdCallback(this));
                } else {
                    ToastUtil.showShort(this, "请检查网络");
                }
                break;
            case R.id.auth_button:
                // Re-reads the field here instead of using phone, since the input may have changed
                // since the last click.
                String phoneNum = phoneInput.getText().toString().trim();
                if (phoneNum.isEmpty()) {
                    ToastUtil.showShort(this, "手机号不能为空");
                    return;
                } else if (!Util.isMobileNO(phoneNum)) {
                    ToastUtil.showShort(this, "手机号格式不正确");
                    return;
                }
                phone = AESUtils.encodePhone(phoneNum);
                if (NetworkUtil.CheckConnection(this)) {
                    // The code request carries no Authorization header, unlike the password
                    // change.
                    OkHttpUtils
                            .post()
                            .url(UrlConstants.smsApiUrl)
                            .addHeader("device", "android")
                            .addParams("mobile", phone)
                            .build()
                            .execute(new SetPwdSendCodeCallback(this));
                } else {
                    ToastUtil.showShort(this, "请检查网络");
                }
            // The code branch has no break and falls into default, which only breaks.
            default:
                break;
        }
    }
}
