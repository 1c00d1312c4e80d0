/*
 * A phone-and-password login screen that can also log in through WeChat via ShareSDK. initView
 * inflates the layout, starts ShareSDK and tints the status bar. initData and setListener then
 * wire listeners onto those views, so they rely on initView having run first. A tap on the login
 * button validates the input and posts it to the login URL. A tap on the WeChat icon asks ShareSDK
 * for the user's profile, and onComplete forwards it to the WeChat login URL. Both requests report
 * to the same loginCallback. The wechatLoginInProgress flag stops a second WeChat attempt from
 * starting while one is pending, and every exit path of that flow clears it.
 */
package com.lanrefen.gusilu.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.lanrefen.gusilu.R;
import com.lanrefen.gusilu.base.BaseActivityImmersed;
import com.lanrefen.gusilu.base.UrlConstants;
import com.lanrefen.gusilu.bean.User;
import com.lanrefen.gusilu.util.HttpUtils;
import com.lanrefen.gusilu.util.NetworkUtil;
import com.lanrefen.gusilu.util.ToastUtil;
import com.lanrefen.gusilu.util.Util;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;

/**
 * 登陆
 * Describe:登陆
 */
public class Login1Activity extends BaseActivityImmersed implements View.OnClickListener, TextWatcher, PlatformActionListener {

    private TextView titleView;
    private ImageView backButton;
    private EditText phoneEdit;
    private EditText passwordEdit;
    private Button loginButton;
    private TextView registerText;
    private TextView forgotPasswordText;

    private ImageView wechatLoginView;

    private String phone, password;
    User user;

    LinearLayout progressLayout;
    private ProgressBar progressBar;

    /**
     * One callback instance serves both the password request and the WeChat request, so any
     * response handling in LoginCallback applies to both logins.
     */
    StringCallback loginCallback = new LoginCallback(this);

    private Platform wechatPlatform;
    /**
     * Set in onClick before loginWithWechat runs, and cleared when the client is missing, on
     * cancel, on error and after the WeChat request is queued.
     */
    private boolean wechatLoginInProgress = false;

    /**
     * Reads the phone and password fields that onClick has just trimmed and validated. Call it
     * only after that step, or stale or null values are sent.
     */
    private void loginWithPassword() {
            OkHttpUtils
                    .post()
                    .url(UrlConstants.loginApiUrl)
                    .addParams("mobile", phone)
                    .addParams("password", password)
                    .addParams("remember", "1")
                    .build()
                    .execute(loginCallback);
    }



    /**
     * Removing an existing account first means showUser cannot reuse an earlier authorization and
     * must fetch the profile again. The listener has to be set before showUser, because the result
     * comes back only through onComplete, onError or onCancel on this activity.
     */
    private void authorizePlatform (Platform  platform) {
        if (platform.isValid()) {
            platform.removeAccount();
        }
        platform.setPlatformActionListener(this);
        platform.SSOSetting(true);
        platform.showUser(null);
        progressLayout.setVisibility(View.GONE);
    }

    /**
     * The annotation only quiets API-level lint checks; initView calls this method only on KitKat
     * or later.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setStatusBarTranslucent(boolean makeTranslucent) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (makeTranslucent) {
            // OR-ing sets the translucent-status bit and keeps every other window flag; the else
            // branch clears just that bit.
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        // The edited LayoutParams take effect only when they are written back to the window.
        win.setAttributes(winParams);
    }

    /**
     * If the WeChat client is missing, the method resets the in-progress flag so a later tap can
     * retry. Otherwise it starts authorization and then shows the progress layout. Because that
     * last line runs after the GONE inside authorizePlatform, the layout ends up VISIBLE while
     * authorization is pending.
     */
    private void loginWithWechat() {
        wechatPlatform = ShareSDK.getPlatform(mApplication, Wechat.NAME);
        wechatPlatform.SSOSetting(true);
        if (!wechatPlatform.isClientValid()) {
            progressLayout.setVisibility(View.GONE);
            ToastUtil.showShort(Login1Activity.this, "微信未安装,请先安装微信");
            runOnUiThread(new HideLogin1ProgressRunnable(Login1Activity.this));
            wechatLoginInProgress = false;
            return;
        }

        authorizePlatform(wechatPlatform);
        progressLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initData() {
        titleView.setText("用户登录");
        backButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        registerText.setOnClickListener(this);
        forgotPasswordText.setOnClickListener(this);
        wechatLoginView.setOnClickListener(this);
        backButton.setVisibility(View.VISIBLE);

    }

    @Override
    protected void initView() {
        // The layout must be set before any findViewById call below. initSDK must run before
        // loginWithWechat calls ShareSDK.getPlatform, and onDestroy pairs it with stopSDK.
        setContentView(R.layout.activity_log_in);
        ShareSDK.initSDK(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setStatusBarTranslucent(true);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.main_color);
        titleView = (TextView) findViewById(R.id.tv_title);
        backButton = (ImageView) findViewById(R.id.iv_back);
        phoneEdit = (EditText) findViewById(R.id.et_userphone);
        passwordEdit = (EditText) findViewById(R.id.et_password);
        loginButton = (Button) findViewById(R.id.btn_login);
        registerText = (TextView) findViewById(R.id.tv_register);
        forgotPasswordText = (TextView) findViewById(R.id.tv_forget);
        wechatLoginView = (ImageView) findViewById(R.id.iv_wechat);
        progressLayout = (LinearLayout) findViewById(R.id.progress_layout);
        progressBar = (ProgressBar) findViewById(R.id.progress);

    }

    @Override
    protected void setListener() {
        phoneEdit.addTextChangedListener(this);
        // LengthFilter drops any characters past 11, the length of a mainland mobile number.
        phoneEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onCancel(Platform platform, int i) {

        // INVISIBLE hides the spinner but keeps its layout space, unlike the GONE used elsewhere.
        progressLayout.setVisibility(View.INVISIBLE);
        ToastUtil.showShort(mApplication, "取消授权");
        wechatLoginInProgress = false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                // The checks run in a fixed order and stop at the first failure. For example, an
                // empty phone field shows the empty-phone toast even when offline, and a bad
                // number format is reported before an empty password.
                phone = phoneEdit.getText().toString().trim();
                password  = passwordEdit.getText().toString().trim();
                if(phone.isEmpty()){
                    ToastUtil.showShort(mApplication,"手机号为空");
                    return;
                } else if(!NetworkUtil.CheckConnection(this)){
                    ToastUtil.showShort(mApplication,"请检查网络");
                    return;
                } else if (!Util.isMobileNO(phone)) {
                    ToastUtil.showShort(Login1Activity.this, "手机号不正确");
                    return;
                } else if (password.isEmpty()){
                    ToastUtil.showShort(mApplication,"密码为空");
                    return;
                }
                // The progress layout appears before the request is sent. It is hidden again only
                // by code outside this method, such as the callback.
                progressLayout.setVisibility(View.VISIBLE);
                progressBar.setProgress(1);
                progressBar.setMax(100);
                loginWithPassword();
                // The keyboard is dismissed through the decor view's window token, so it closes
                // whichever field had focus.
                InputMethodManager imm = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(Login1Activity.this.getWindow().getDecorView().getWindowToken(), 0);
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_register:
                // The register and forgot-password targets finish this screen, so pressing back
                // there does not return here.
                startActivity(new Intent(Login1Activity.this, Register1Activity.class));
                finish();
                break;
            case R.id.tv_forget:
                startActivity(new Intent(Login1Activity.this, FindPwdActivity.class));
                finish();
                break;
            case R.id.iv_wechat:
                // Ignores repeat taps while an authorization is already running.
                if (!wechatLoginInProgress) {
                    wechatLoginInProgress = true;
                    loginWithWechat();
                }

                break;
        }
    }

    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {

                // Each value comes from the ShareSDK profile map. A key that is absent makes get
                // return null, and the toString call then throws a NullPointerException.
                String nickname = hashMap.get("nickname").toString();
                String unionid = hashMap.get("unionid").toString();
                String openid = hashMap.get("openid").toString();
                String headimgurl = hashMap.get("headimgurl").toString();
                OkHttpUtils
                        .post()
                        .url(UrlConstants.wechatLoginApiUrl)
                        .addParams("nickname", nickname)
                        .addParams("unionid", unionid)
                        .addParams("openid", openid)
                        .addParams("remember", "1")
                        .addParams("headimgurl", headimgurl)
                        .build()
                        .execute(loginCallback);
        // The flag is cleared as soon as the request is queued, not when the server answers.
        wechatLoginInProgress = false;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        ShareSDK.stopSDK(this);
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        progressLayout.setVisibility(View.INVISIBLE);
        ToastUtil.showShort(mApplication, "登陆失败");
        wechatLoginInProgress = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Checking for repeat count 0 reacts only to the first back event, not to a key held down.
        // needLogin is cleared before finishing, and returning true consumes the event so the
        // default back handling does not also run.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getRepeatCount() == 0)) {
            if (mApplication.needLogin) {
                mApplication.needLogin = false;
            }
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 设备信息存入服务器
     */
    final void uploadDeviceInfo() {
        // The upload carries the push registration id, a fixed system name and the device model.
        // It is authorized with the token of mApplication.getLoginUser(), so a logged-in user with
        // a token must exist before it is called.
        HashMap<String, String> params = new HashMap<>();
        params.put("registration_id", mApplication.registrationId);
        params.put("system", "Android");
        params.put("build_model", Build.MODEL);
        HttpUtils.post(UrlConstants.pushApiUrl, mApplication.getLoginUser().getToken(), params, true, false, null, "", new Login1SaveCallback(this));
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        if (i2 > 11){
            phoneEdit.setEnabled(false);
        } else {
            phoneEdit.setEnabled(true);
        }
    }



    @Override
    public void afterTextChanged(Editable editable) {

    }
}
