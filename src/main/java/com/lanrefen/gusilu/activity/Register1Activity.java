/*
 * First registration step: it collects a phone number and an SMS code, asks the server to send a
 * code to that number, and then asks it to check the code the user typed. initView binds the views
 * and styles the status bar, and initData sets the title. setListener routes the code, next and
 * back taps to onClick, so it relies on the views initView assigned. Both requests go through
 * HttpUtils.post with the phone encoded by AESUtils.encodePhone, and their replies go to
 * SmsCodeCallback and CheckCodeCallback, each given this activity. Back, by button or key, opens
 * Login1Activity and closes this screen.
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
import com.lanrefen.gusilu.bean.CheckInfo;
import com.lanrefen.gusilu.util.AESUtils;
import com.lanrefen.gusilu.util.CountDownTimerUtils;
import com.lanrefen.gusilu.util.HttpUtils;
import com.lanrefen.gusilu.util.NetworkUtil;
import com.lanrefen.gusilu.util.ToastUtil;
import com.lanrefen.gusilu.util.Util;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.HashMap;

public class Register1Activity extends BaseActivityImmersed implements View.OnClickListener {

    private TextView titleText;
    private ImageView backButton;
    private EditText phoneEdit;
    private EditText captchaEdit;
    TextView codeButton;

    private Button nextButton;
    String phone;
    String captcha;
    private CheckInfo checkInfo;

    /**
     * 短信验证码读秒
     */
    final void startCountDown() {
        // Runs for 60000 ms in 1000 ms ticks, which is 60 ticks on the code button. It is
        // package-private and final, so it can be called from outside this class but not
        // overridden.
        CountDownTimerUtils countDownTimerUtils = new CountDownTimerUtils(
                codeButton, 60000L,1000L);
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
        // OR sets the translucent-status bit and AND with its complement clears it, leaving every
        // other window flag unchanged. setAttributes then applies the changed params to the
        // window.
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    @Override
    protected void initData() {
        titleText.setText("用户注册");

    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_register1);
        // The translucent-status flag exists only from API 19 (KitKat), so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setStatusBarTranslucent(true);
        }
        // Tints the status-bar area with R.color.top, so the translucent bar shows the title
        // colour.
        SystemBarTintManager systemStatusManager = new SystemBarTintManager(this);
        systemStatusManager.setStatusBarTintEnabled(true);
        systemStatusManager.setStatusBarTintResource(R.color.top);//动态设置标题背景颜色
        titleText = (TextView)findViewById(R.id.title_text);
        backButton = (ImageView)findViewById(R.id.back_btn);
        phoneEdit = (EditText)findViewById(R.id.phone_edit);
        captchaEdit = (EditText)findViewById(R.id.captcha_edit);
        codeButton = (TextView)findViewById(R.id.code_btn);
        nextButton = (Button)findViewById(R.id.btn_next);

        checkInfo = new CheckInfo();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.code_btn:
                phone = phoneEdit.getText().toString().trim();
                // Checks run in order: empty, then format, then network. The first failure shows a
                // toast and leaves the switch without sending anything.
                if (phone.isEmpty()) {
                    ToastUtil.showShort(Register1Activity.this, "手机号不能为空");
                    break;
                }
                if (!Util.isMobileNO(phone)) {
                    ToastUtil.showShort(Register1Activity.this, "手机号不正确");
                    break;
                }
                if (!NetworkUtil.CheckConnection(Register1Activity.this)) {
                    ToastUtil.showShort(Register1Activity.this, "请检查网络");
                    break;
                }
                // Detaches the click listener before sending, so later taps on the code button do
                // nothing until a listener is set on it again.
                codeButton.setOnClickListener(null);
                HashMap<String, String> params = new HashMap<>();
                params.put("mobile", AESUtils.encodePhone(phone));
                SmsCodeCallback smsCodeCallback = new SmsCodeCallback(Register1Activity.this);
                HttpUtils.post(UrlConstants.regSmsApiUrl, null, params, false, false, null, "", smsCodeCallback);
                break;
            case R.id.btn_next:
                // Reads the field again instead of reusing the value from the code tap, so an edit
                // made after requesting the code is the number that gets checked.
                phone = phoneEdit.getText().toString().trim();
                if (phone.isEmpty()) {
                    ToastUtil.showShort(Register1Activity.this, "手机号不能为空");
                    break;
                }

                captcha = captchaEdit.getText().toString().trim();
                if (captcha.isEmpty()) {
                    ToastUtil.showShort(Register1Activity.this, "验证码不能为空");
                    break;
                }

                if (!NetworkUtil.CheckConnection(Register1Activity.this)) {
                    ToastUtil.showShort(Register1Activity.this, "请检查网络");
                    break;
                }

                //post请求获取验证码检查结果
                HashMap<String, String> checkParams = new HashMap<>();
                checkParams.put("mobile", AESUtils.encodePhone(phone));
                checkParams.put("captcha", captcha);

                HttpUtils.post(UrlConstants.checkSmsApiUrl, null, checkParams, false, false, null, "", new CheckCodeCallback(this));

                break;
            case R.id.back_btn:
                // Opens the login screen explicitly and finishes this one, the same as the back
                // key in onKeyDown.
                startActivity(new Intent(Register1Activity.this,Login1Activity.class));
                finish();
                break;
        }

    }

    /**
     * 按返回键回到登录页
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press (repeat count 0) navigates, so holding the key does not start the
        // login screen repeatedly. Returning true consumes the key, and every other key goes to
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            startActivity(new Intent(Register1Activity.this,
                    Login1Activity.class));
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void setListener() {
        codeButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }
}
