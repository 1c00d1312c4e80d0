/*
 * Password-reset screen: the user enters a mobile number, requests an SMS code, then submits the
 * code with a new password typed twice. The code request posts the mobile, encoded by
 * AESUtils.encodePhone, to the SMS endpoint, and FindPwdSendCodeCallback receives the reply. The
 * reset request posts the encoded mobile, the captcha and the plain new password through
 * HttpUtils, and ResetPasswordCallback receives the reply. Both the toolbar back view and the
 * hardware back key open Login1Activity and finish this screen.
 */
package com.lanrefen.gusilu.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrefen.gusilu.R;
import com.lanrefen.gusilu.base.BaseActivityImmersed;
import com.lanrefen.gusilu.base.UrlConstants;
import com.lanrefen.gusilu.util.AESUtils;
import com.lanrefen.gusilu.util.CountDownTimerUtils;
import com.lanrefen.gusilu.util.HttpUtils;
import com.lanrefen.gusilu.util.NetworkUtil;
import com.lanrefen.gusilu.util.ToastUtil;
import com.lanrefen.gusilu.util.Util;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;

public class FindPwdActivity extends BaseActivityImmersed implements View.OnClickListener {

    private TextView titleView;
    private EditText mobileEdit;
    private EditText captchaEdit;
    private TextView getCodeView;
    private EditText newPasswordEdit;
    private EditText confirmPasswordEdit;
    private Button submitButton;
    private TextView loginView;
    private String mobileNumber;
    private String captchaCode;
    private ImageView backView;
    /**
     * Created once with the activity and reused for every reset submission.
     */
    StringCallback resetPasswordCallback = new ResetPasswordCallback(this);

    /**
     * 60000 ms total at 1000 ms steps gives 60 ticks shown on the get-code view. Each call creates
     * a new timer.
     */
    final void startCountDown() {
        CountDownTimerUtils timer = new CountDownTimerUtils(getCodeView, 60000L, 1000L);
        timer.start();
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_find_password);
        // The translucent status flag is applied only on KitKat and later. The tint then colours
        // the bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setStatusBarTranslucent(true);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.material_bluegrey_custom);
        backView = (ImageView) findViewById(R.id.iv_right);
        titleView = (TextView) findViewById(R.id.tv_center);
        mobileEdit = (EditText) findViewById(R.id.et_forget_mobile);
        captchaEdit = (EditText) findViewById(R.id.et_forget_code);
        getCodeView = (TextView) findViewById(R.id.tv_forget_capcha);
        newPasswordEdit = (EditText) findViewById(R.id.et_forget_pwd);
        confirmPasswordEdit = (EditText) findViewById(R.id.et_forget_conf_pwd);
        submitButton = (Button) findViewById(R.id.btn_forget_submit);
        loginView = (TextView) findViewById(R.id.tv_forget_login);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setStatusBarTranslucent(boolean makeTranslucent) {
        Window window = getWindow();
        WindowManager.LayoutParams winParams = window.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (makeTranslucent) {
            // OR sets only the translucent bit, and AND with its complement clears only that bit.
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        window.setAttributes(winParams);
    }

    @Override
    protected void setListener() {
        getCodeView.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        loginView.setOnClickListener(this);
        backView.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        titleView.setText("找回密码");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_right:
                // Opens the login screen explicitly and finishes, instead of returning to whatever
                // was below on the stack.
                startActivity(new Intent(this, Login1Activity.class));
                finish();
                break;
            case R.id.tv_forget_capcha:// 验证码
                // The number is trimmed, so surrounding spaces do not fail the checks. The empty
                // check comes before the format check so each failure gets its own message.
                mobileNumber = mobileEdit.getText().toString().trim();
                if (mobileNumber.isEmpty()) {
                    ToastUtil.showShort(this, "手机号不能为空");
                } else {
                    if (Util.isMobileNO(mobileNumber)) {
                        if (NetworkUtil.CheckConnection(this)) {
                            OkHttpUtils
                                    .post()
                                    .url(UrlConstants.smsApiUrl)
                                    .addHeader("device", "android")
                                    .addParams("mobile", AESUtils.encodePhone(mobileNumber))
                                    .build()
                                    .execute(new FindPwdSendCodeCallback(this));
                        } else {
                            ToastUtil.showShort(this, "请检查网络");
                        }
                    } else {
                        ToastUtil.showShort(this, "手机号不正确");
                    }
                }
                break;
            case R.id.btn_forget_submit:// 修改密码
                mobileNumber = mobileEdit.getText().toString().trim();
                if (mobileNumber.isEmpty()) {
                    ToastUtil.showShort(this, "手机号不能为空");
                } else {
                    // Checks run in order: mobile empty, captcha empty, mobile format, password
                    // match, then network. The first failure shows its toast and stops.
                    captchaCode = captchaEdit.getText().toString().trim();
                    if (captchaCode.isEmpty()) {
                        ToastUtil.showShort(this, "验证码不能为空");
                    } else {
                        if (Util.isMobileNO(mobileNumber)) {
                            // Passwords are not trimmed and have no length check. Two empty fields
                            // are equal and pass.
                            String newPwd = newPasswordEdit.getText().toString();
                            String newCon = confirmPasswordEdit.getText().toString();
                            if (newPwd.equals(newCon)) {
                                String encodedMobile = AESUtils.encodePhone(mobileNumber);
                                if (NetworkUtil.CheckConnection(this)) {
                                    HashMap<String, String> params = new HashMap<String, String>();
                                    params.put("mobile", encodedMobile);
                                    params.put("captcha", captchaCode);
                                    params.put("password", newPwd);
                                    // Sent with an empty token string, because no login session is
                                    // used on this screen.
                                    HttpUtils.post(UrlConstants.findPasswordApiUrl, "", params, false, false, null, "", resetPasswordCallback);
                                } else {
                                    ToastUtil.showShort(this, "请检查网络");
                                }
                            } else {
                                ToastUtil.showShort(this, "两次输入密码不同");
                            }
                        } else {
                            ToastUtil.showShort(this, "手机号不正确");
                        }
                    }
                }
                break;
            case R.id.tv_forget_login:
                // Opens login without finishing, so this screen stays on the back stack beneath
                // it.
                startActivity(new Intent(FindPwdActivity.this, Login1Activity.class));
                break;
        }
    }

    /**
     * @describe:屏蔽物理返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-key event (repeat count 0) is redirected. Held-key repeats go to the
        // default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            startActivity(new Intent(this, Login1Activity.class));
            finish();
            // Returning true consumes the key, so the default back behaviour does not also run.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
