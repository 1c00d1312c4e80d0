/*
 * Payment-confirmation screen for an existing or newly created order. initView registers with
 * EventBus and shows the loading overlay, then branches on mApplication.fromPayUrl. If the flag is
 * set, it clears it and fetches the order named by mApplication.payUrl; otherwise it creates an
 * Alipay order for the product in mApplication.orderUrl. The confirm button asks the server for
 * WeChat prepay data, and the cancel button requests Alipay for the payUrl order. Each reply is
 * handled by a callback class built with this activity. TextHolder events and a token-refresh path
 * set by payType schedule follow-up runnables on Handlers after fixed delays.
 */
package com.lanrefen.gusilu.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lanrefen.gusilu.R;
import com.lanrefen.gusilu.base.BaseActivityImmersed;
import com.lanrefen.gusilu.base.TextHolder;
import com.lanrefen.gusilu.base.UrlConstants;
import com.lanrefen.gusilu.bean.Autoinfo;
import com.lanrefen.gusilu.bean.OrderStateinfo;
import com.lanrefen.gusilu.bean.Wxinfo;
import com.lanrefen.gusilu.util.SharePreferenceUtil;
import com.lanrefen.gusilu.util.ToastUtil;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class Payactivity extends BaseActivityImmersed implements View.OnClickListener {

    Wxinfo wxInfo;

    /**
     * Order shown on screen. initData tolerates null, but bindOrderInfo needs it set.
     */
    OrderStateinfo orderState;

    /**
     * Shown from the start by findViews; hidden by bindOrderInfo, by a "1" event, or when WeChat
     * is unavailable.
     */
    RelativeLayout loadingLayout;

    /**
     * Selects which follow-up onTokenRefreshed schedules. With the default 0 none is scheduled.
     */
    int payType = 0;

    private IWXAPI wxApi;

    private ImageView backButton;

    private TextView titleText;

    private TextView confirmText;

    private TextView productTitleText;

    private TextView priceText;

    private TextView startDateText;

    private TextView endDateText;

    private LinearLayout normalLayout;

    private LinearLayout analystLayout;

    private RelativeLayout payLayout;

    private RelativeLayout cancelLayout;

    private ProgressBar progressBar;

    /**
     * PayHandler is given this activity; the annotation only silences the lint warning about
     * non-static Handlers.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new PayHandler(this);

    @Override
    protected void initData() {
        backButton.setVisibility(View.VISIBLE);
        titleText.setText("确认支付");

        if (orderState != null) {
            productTitleText.setText(orderState.getTitle());

            // The literal comes first, so a null product type selects the normal layout instead of
            // throwing.
            if ("analyst".equals(orderState.getProduct_type())) {
                analystLayout.setVisibility(View.VISIBLE);
                normalLayout.setVisibility(View.GONE);
            } else {
                analystLayout.setVisibility(View.GONE);
                normalLayout.setVisibility(View.VISIBLE);
            }

            priceText.setText(orderState.getPrice());
            // Keeps the text before the first space; a value with no space is shown whole.
            startDateText.setText(orderState.getStart_at().split(" ")[0]);
            endDateText.setText(orderState.getEnd_at().split(" ")[0]);
        }
    }

    @Override
    protected void initView() {
        setContentView(R.layout.payact_layout);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            setStatusBarTranslucent(true);
        // Registered before any request is made, so events raised by their handling are received;
        // onDestroy unregisters.
        EventBus.getDefault().register(this);
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.page_toolbar);

        wxApi = WXAPIFactory.createWXAPI(this, UrlConstants.wechatAppId);

        wxApi.registerApp(UrlConstants.wechatAppId);

        // Views must be bound before either request below, so the overlay is already showing while
        // it runs.
        findViews();

        // fromPayUrl is a one-shot flag: it is reset before fetching, so the next opening takes
        // the Alipay branch unless it is set again.
        if (mApplication.fromPayUrl == true) {
            mApplication.fromPayUrl = false;
            fetchOrderDetail();
        } else {
            requestAlipayPay();
        }
    }

    /**
     * The order id sent here is mApplication.payUrl, the pay link's order id.
     * PayOrderInfoCallback handles the reply.
     */
    final void fetchOrderDetail() {

        OkHttpUtils
                .get()
                .url(UrlConstants.orderApiUrl)
                .addHeader("device", "android")
                .addHeader("Authorization", "Bearer " + mApplication.getLoginUser().getToken())
                .addParams("id", mApplication.payUrl)
                .build()
                .execute(new PayOrderInfoCallback(Payactivity.this));
    }

    @Override
    protected void setListener() {
        backButton.setOnClickListener(this);
        payLayout.setOnClickListener(this);
        cancelLayout.setOnClickListener(this);
    }

    /**
     * Besides binding views, it puts the screen into its loading state, with the overlay and
     * progress bar visible at progress 1 of 100.
     */
    private void findViews() {

        backButton = (ImageView) findViewById(R.id.back_button);
        titleText = (TextView) findViewById(R.id.title);
        productTitleText = (TextView) findViewById(R.id.product_title);
        normalLayout = (LinearLayout) findViewById(R.id.normal_layout);
        analystLayout = (LinearLayout) findViewById(R.id.analyst_info_layout);
        priceText = (TextView) findViewById(R.id.order_price);
        payLayout = (RelativeLayout) findViewById(R.id.confirm_pay_layout);
        loadingLayout = (RelativeLayout) findViewById(R.id.page_loading);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        confirmText = (TextView) findViewById(R.id.confirm_text);
        startDateText = (TextView) findViewById(R.id.start_date);
        endDateText = (TextView) findViewById(R.id.end_date);
        cancelLayout = (RelativeLayout) findViewById(R.id.cancel_layout);
        loadingLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(1);
        progressBar.setMax(100);
    }

    /**
     * Same field filling as initData without the null check, and it also hides the overlay once
     * the order is on screen.
     */
    final void bindOrderInfo() {
        productTitleText.setText(orderState.getTitle());

        if ("analyst".equals(orderState.getProduct_type())) {
            analystLayout.setVisibility(View.VISIBLE);
            normalLayout.setVisibility(View.GONE);
        } else {
            analystLayout.setVisibility(View.GONE);
            normalLayout.setVisibility(View.VISIBLE);
        }

        priceText.setText(orderState.getPrice());
        startDateText.setText(orderState.getStart_at().split(" ")[0]);
        endDateText.setText(orderState.getEnd_at().split(" ")[0]);
        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * Sets or clears only the translucent-status bit and leaves the other window flags unchanged.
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
    public void onClick(View v) {

        if (v.getId() == R.id.back_button) {
            finish();
        } else if (v.getId() == R.id.confirm_pay_layout) {
            HashMap<String, String> params = new HashMap<>();
            // The order id here comes from mApplication.orderUrl, as in requestAlipayPay, unlike
            // requestAlipayForOrder and fetchOrderDetail, which use mApplication.payUrl.
            params.put("order_id", mApplication.orderUrl);
            loadingLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(1);
            progressBar.setMax(100);
            // The reply carries WeChat prepay data and is handled by PayWxInfoCallback.
            OkHttpUtils.post()
                    .addHeader("device", "android")
                    .addHeader("Authorization", "Bearer " + mApplication.getLoginUser().getToken())
                    .url(UrlConstants.weipay2ApiUrl)
                    .params(params).build()
                 .execute(new PayWxInfoCallback(Payactivity.this));
        } else if (v.getId() == R.id.cancel_layout) {
            requestAlipayForOrder();
        }

    }

    /**
     * Posts the payUrl order id to the Alipay endpoint without touching the overlay;
     * OrderCreateCallback handles the reply.
     */
    final void requestAlipayForOrder() {
        HashMap<String, String> params = new HashMap<>();
        params.put("order_id", mApplication.payUrl);
        OkHttpUtils.post()
                .addHeader("device", "android")
                .addHeader("Authorization", "Bearer " + mApplication.getLoginUser().getToken())
                .url(UrlConstants.alipayApiUrl)
                .params(params).build()
                .execute(new OrderCreateCallback(Payactivity.this));
    }

    /**
     * Posts to orderApiUrl, the same URL fetchOrderDetail queries with GET, sending the product id
     * and pay "ali"; PayResultCallback handles the reply.
     */
    final void requestAlipayPay() {
        HashMap<String, String> params = new HashMap<>();
        params.put("product_id", mApplication.orderUrl);
        params.put("pay", "ali");
        OkHttpUtils.post()
                .addHeader("device", "android")
                .addHeader("Authorization", "Bearer " + mApplication.getLoginUser().getToken())
                .url(UrlConstants.orderApiUrl)
                .params(params).build()
                .execute(new PayResultCallback(Payactivity.this));
    }

    /**
     * Parses the response as Autoinfo, stores the new token on the login user, saves that user
     * under "user" and marks the app logged in. It then schedules a runnable after 500 ms: payType
     * 1 PayQueryRunnable, 2 PayCheckRunnable, 3 PayStatusRunnable. new Handler() binds to the
     * calling thread's Looper, so this must run on a thread that has one.
     */
    final void onTokenRefreshed(String response) {

        Autoinfo loginInfo = new Gson().fromJson(response, Autoinfo.class);

        mApplication.getLoginUser().setToken(loginInfo.getToken());

        SharePreferenceUtil.saveObject(this, "user", mApplication.getLoginUser());

        mApplication.loggedIn = true;

        if (payType == 1) {
            new Handler().postDelayed(new PayQueryRunnable(Payactivity.this), 500);
        } else if (payType == 2){
            new Handler().postDelayed(new PayCheckRunnable(Payactivity.this), 500);
        } else if(payType == 3){
            new Handler().postDelayed(new PayStatusRunnable(Payactivity.this), 500);
        }
    }

    /**
     * Runs PayRunnable with the order info string on a new background thread, so the main thread
     * is never blocked by it.
     */
    final void startPayThread(String info) {
        Runnable payRunnable = new PayRunnable(Payactivity.this, info);
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Registers the app id again, then requires WeChat to be installed with a supported API level
     * of at least PAY_SUPPORTED_SDK_INT.
     */
    private boolean isWxAvailable() {

        wxApi.registerApp(UrlConstants.wechatAppId);

        return wxApi.isWXAppInstalled() && wxApi.getWXAppSupportAPI() >= com.tencent.mm.opensdk.constants.Build.PAY_SUPPORTED_SDK_INT;
    }

    /**
     * Copies the prepay fields into a PayReq. If WeChat is unavailable it toasts and hides the
     * overlay instead of sending.
     */
    final void sendWxPayRequest(Wxinfo wxinfo) {
        PayReq request = new PayReq();
        request.appId = wxinfo.getAppid();
        request.partnerId = wxinfo.getPartnerid();
        request.prepayId = wxinfo.getPrepayid();
        request.packageValue = wxinfo.getPackageX();
        request.nonceStr = wxinfo.getNoncestr();
        request.timeStamp = String.valueOf(wxinfo.getTimestamp());
        request.sign = wxinfo.getSign();

        if (isWxAvailable() == false) {
            ToastUtil.showShort(Payactivity.this, "微信未安装，无法完成支付");
            loadingLayout.setVisibility(View.GONE);
        } else {
            wxApi.sendReq(request);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TextHolder msg) {

        // "0" shows the overlay and re-requests after a delay; "1" hides it with a cancel toast;
        // "basetoken" schedules PaymentStepRunnable after 500 ms. Other texts are ignored.
        if (msg.getText().equals("0")) {
            delayedReload();
            loadingLayout.setVisibility(View.VISIBLE);
        } else if (msg.getText().equals("1")) {
            loadingLayout.setVisibility(View.GONE);
            ToastUtil.showShort(Payactivity.this, "取消支付");
        } else if (msg.getText().equals("basetoken")) {
            new Handler().postDelayed(new PaymentStepRunnable(Payactivity.this), 500);
        }
    }

    /**
     * onPause, onResume and onStop only delegate to super.
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy, pairing the register call in initView.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Schedules PayStatusRequestRunnable after 2000 ms on a Handler of the calling thread; it is
     * reached from the MAIN-thread event handler.
     */
    final void delayedReload() {
        new Handler().postDelayed(new PayStatusRequestRunnable(Payactivity.this),2000);
    }

    /**
     * Posts to the token refresh endpoint with the current bearer token; PayTokenCallback handles
     * the reply.
     */
    public void refreshToken() {
        OkHttpUtils
                .post()
                .addHeader("device", "android")
                .addHeader("Authorization", "Bearer " + mApplication.getLoginUser().getToken())
                .url(UrlConstants.refreshTokenApiUrl)
                .build()
                .execute(new PayTokenCallback(Payactivity.this));
    }
}
