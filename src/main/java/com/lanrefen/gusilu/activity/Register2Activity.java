/*
 * Second registration step: it takes the phone and SMS code passed in the intent, collects a
 * nickname and a password typed twice, validates them, and posts the sign-up request. initView
 * reads the extras and binds the views, so the checks on phone and checkCode in onClick depend on
 * it having run. The request goes through OkHttpUtils with a device header and the phone encoded
 * by AESUtils.encodePhone, and RegisterCallback handles the reply. Back, by button or key, returns
 * to Register1Activity, and the agreement text opens the service page.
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
import com.lanrefen.gusilu.util.NetworkUtil;
import com.lanrefen.gusilu.util.ToastUtil;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.zhy.http.okhttp.OkHttpUtils;

public class Register2Activity extends BaseActivityImmersed implements View.OnClickListener {

    private TextView titleText;
    private ImageView backButton;
    private EditText nameEdit;
    private EditText passwordEdit;
    private EditText confirmPasswordEdit;
    private Button submitButton;
    private TextView agreementView;

    private String phone;
    private String checkCode;
    private String name;
    private String password;
    private String confirmPassword;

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
        titleText.setText("用户注册");
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_register2);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setStatusBarTranslucent(true);
        }
        SystemBarTintManager systemStatusManager = new SystemBarTintManager(this);
        systemStatusManager.setStatusBarTintEnabled(true);
        systemStatusManager.setStatusBarTintResource(R.color.top);//动态设置标题背景颜色
        titleText = (TextView)findViewById(R.id.title_text);
        backButton = (ImageView)findViewById(R.id.back_btn);

        Intent intent = getIntent();
        // The extras keys are "phone" and "checknum"; the empty check in onClick requires both
        // values.
        phone = intent.getExtras().getString("phone");
        checkCode = intent.getExtras().getString("checknum");

        nameEdit = (EditText)findViewById(R.id.nickname_edit);
        passwordEdit = (EditText)findViewById(R.id.pwd_edit);
        confirmPasswordEdit = (EditText)findViewById(R.id.repeat_pwd_edit);
        submitButton = (Button)findViewById(R.id.btn_submit);
        agreementView = (TextView)findViewById(R.id.agreement);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                name = nameEdit.getText().toString().trim();
                password = passwordEdit.getText().toString().trim();
                confirmPassword = confirmPasswordEdit.getText().toString().trim();

                // Checks run in order, and the first failure shows a toast and stops.
                // confirmPassword has no empty test of its own: once password is non-empty, an
                // empty confirmation fails the equality check below.
                if (phone.isEmpty() || checkCode.isEmpty()||name.isEmpty()||password.isEmpty()) {
                    ToastUtil.showShort(Register2Activity.this, "内容不能为空");
                    break;
                }

                // Accepts 2 to 20 characters after trimming: "A" (length 1) and any 21-character
                // name are rejected, while "Al" passes.
                if (name.length() > 20||name.length() < 2) {
                    ToastUtil.showShort(Register2Activity.this, "昵称不合法");
                    break;
                }

                // Requires at least 6 characters: "12345" is rejected and "123456" passes. No
                // upper limit is checked.
                if (password.length() < 6){
                    ToastUtil.showShort(Register2Activity.this, "请输入6位以上的密码");
                    break;
                }

                // Both entries are trimmed before the comparison, so they match even when only
                // surrounding spaces differ.
                if (!password.equals(confirmPassword)) {
                    ToastUtil.showShort(Register2Activity.this, "两次输入密码不同");
                    break;
                }

                if(!NetworkUtil.CheckConnection(Register2Activity.this)) {
                    ToastUtil.showShort(Register2Activity.this, "请检查网络");
                    break;
                }

                //post请求注册Api
                OkHttpUtils.post().addHeader("device", "android")
                        .url(UrlConstants.signupApiUrl)
                        .addParams("mobile", AESUtils.encodePhone(phone))
                        .addParams("captcha", checkCode)
                        .addParams("name", name)
                        .addParams("password", password)
                        .build().execute(new RegisterCallback(Register2Activity.this));

                break;
            case R.id.back_btn:
                // Starts step one again and finishes this screen, as onKeyDown does for the back
                // key.
                startActivity(new Intent(Register2Activity.this,Register1Activity.class));
                finish();
                break;
            case R.id.agreement:
                // Passes the service page address to SencodActivity under the "url" key; this
                // screen stays open underneath.
                Intent intent = new Intent(this, SencodActivity.class);
                intent.putExtra("url", UrlConstants.serviceUrl);
                startActivity(intent);
                break;
        }

    }

    /**
     * 按返回键回到注册第一步
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Acts on the first press only and consumes it; other keys fall through to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            startActivity(new Intent(Register2Activity.this,
                    Register1Activity.class));
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void setListener() {
        submitButton.setOnClickListener(this);
        agreementView.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }
}
