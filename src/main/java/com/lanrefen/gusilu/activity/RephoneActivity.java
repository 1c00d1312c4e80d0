/*
 * Binds or rebinds the logged-in user's phone number. The user requests an SMS code for the new
 * number and then submits the number together with the code. Whether the user already has a stored
 * mobile decides both the title and which request the code button sends. Requests go through
 * OkHttpUtils with the phone encoded by AESUtils.encodePhone, and the authenticated ones carry the
 * login token as a Bearer header. Replies go to SendCodeCallback, CheckInfoCallback or
 * BindPhoneCallback, each given this activity.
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
import com.lanrefen.gusilu.base.BaseActivityImmersed;
import com.lanrefen.gusilu.base.UrlConstants;
import com.lanrefen.gusilu.util.AESUtils;
import com.lanrefen.gusilu.util.CountDownTimerUtils;
import com.lanrefen.gusilu.util.NetworkUtil;
import com.lanrefen.gusilu.util.ToastUtil;
import com.lanrefen.gusilu.util.Util;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.zhy.http.okhttp.OkHttpUtils;

public class RephoneActivity extends BaseActivityImmersed implements View.OnClickListener {

    private TextView titleText;
    private ImageView backButton;
    private TextView bindButton;
    private EditText phoneEdit;
    private EditText captchaEdit;
    private TextView codeButton;

    /**
     * 短信验证码读秒
     */
    final void startCountDown() {
        // Runs for 60000 ms in 1000 ms steps, which is 60 ticks shown on the code button. It is
        // package-private and final, so it can be called from outside this class but not
        // overridden.
        CountDownTimerUtils countDownTimerUtils = new CountDownTimerUtils(
                codeButton, 60000L, 1000L);
        countDownTimerUtils.start();
    }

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
        // Any stored mobile other than the empty string, null included, counts as already bound
        // and gives the rebind title. Only an empty string gives the bind title.
        if (!"".equals(mApplication.getLoginUser().getUser().getMobile())) {
            titleText.setText("换绑手机");
        }else{
            titleText.setText("绑定手机");
        }
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_rephone);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setStatusBarTranslucent(true);
        }
        SystemBarTintManager systemStatusManager = new SystemBarTintManager(this);
        systemStatusManager.setStatusBarTintEnabled(true);
        systemStatusManager.setStatusBarTintResource(R.color.top);//动态设置标题背景颜色
        titleText = (TextView)findViewById(R.id.title_text);
        backButton = (ImageView)findViewById(R.id.back_btn);
        bindButton = (TextView)findViewById(R.id.bind_btn);
        phoneEdit = (EditText)findViewById(R.id.new_phone_edit);
        captchaEdit = (EditText)findViewById(R.id.sms_code_edit);
        codeButton = (TextView)findViewById(R.id.sms_code_btn);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sms_code_btn:
                // Checks run in order: empty, then format via Util.isMobileNO, then network. The
                // first failure shows a toast and sends nothing.
                String phone = phoneEdit.getText().toString().trim();
                if (phone.isEmpty()) {
                    ToastUtil.showShort(RephoneActivity.this, "手机号不能为空");
                    break;
                }
                if (!Util.isMobileNO(phone)) {
                    ToastUtil.showShort(RephoneActivity.this, "手机号不正确");
                    break;
                }
                if (!NetworkUtil.CheckConnection(RephoneActivity.this)) {
                    ToastUtil.showShort(RephoneActivity.this, "请检查网络");
                    break;
                }

                // Uses the same test as initData. A user with a stored mobile gets the
                // authenticated SMS request to smsApiUrl, with the token and a versioned Accept
                // header.
                if (!"".equals(mApplication.getLoginUser().getUser().getMobile())) {
                    //push短信验证码
                    OkHttpUtils.post().url(UrlConstants.smsApiUrl)
                            .addHeader("device", "android")
                            .addHeader("Authorization", "Bearer " + mApplication.getLoginUser().getToken())
                            .addHeader("Accept", "application/vnd.51gsl.v1.1+json")
                            .addParams("mobile", AESUtils.encodePhone(phone))
                            .build().execute(new SendCodeCallback(this));
                } else {
                    // Without a stored mobile, the request goes to checkSmsApiUrl with only the
                    // device header and the encoded mobile, and no token.
                    OkHttpUtils.post().url(UrlConstants.checkSmsApiUrl)
                            .addHeader("device", "android")
                            .addParams("mobile", AESUtils.encodePhone(phone))
                            .build().execute(new CheckInfoCallback(this));
                }

                break;
            case R.id.bind_btn:
                // Read again at submit time, so the field's current text is what gets sent for
                // binding.
                String bindPhone = phoneEdit.getText().toString().trim();
                if (bindPhone.isEmpty()) {
                    ToastUtil.showShort(RephoneActivity.this, "手机号不能为空");
                    break;
                }

                String captcha = captchaEdit.getText().toString().trim();
                if (captcha.isEmpty()) {
                    ToastUtil.showShort(RephoneActivity.this, "验证码不能为空");
                    break;
                }

                if (!NetworkUtil.CheckConnection(RephoneActivity.this)) {
                    ToastUtil.showShort(RephoneActivity.this, "请检查网络");
                    break;
                }

                // Binding sends the token whether or not the user had a stored mobile when the
                // code was requested.
                OkHttpUtils.post().addHeader("Authorization", "Bearer " + mApplication.getLoginUser().getToken())
                        .url(UrlConstants.mobileBindApiUrl)
                        .addHeader("device", "android")
                        .addHeader("Accept", "application/vnd.51gsl.v1.1+json")
                        .addParams("mobile", AESUtils.encodePhone(bindPhone))
                        .addParams("captcha", captcha)
                        .build().execute(new BindPhoneCallback(RephoneActivity.this));
                break;
            case R.id.back_btn:
                // Only finishes, returning to whichever screen started this one.
                finish();
                break;
        }

    }

    @Override
    protected void setListener() {
        // Uses views assigned in initView, so it must run after it.
        backButton.setOnClickListener(this);
        bindButton.setOnClickListener(this);
        codeButton.setOnClickListener(this);
    }
}
