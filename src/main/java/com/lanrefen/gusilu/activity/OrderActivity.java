/*
 * Checkout screen for one product, paid through WeChat. initView shows a loading overlay and posts
 * the product id from mApplication.orderUrl to the order-time endpoint; OrderInfoCallback takes
 * the reply, and orderBean feeds bindOrderData. The AmountView picks 1 to 12 months, and
 * onAmountChanged recomputes the total and end date from orderBean. The pay button goes to
 * submitOrder only once the agreement box is ticked; WxInfoCallback handles that reply, and
 * sendWxPayRequest hands a PayReq to the WeChat app. The screen registers with EventBus in
 * initView and unregisters in onDestroy; a TextHolder "0" re-queries the order and "1" shows a
 * failure toast.
 */
package com.lanrefen.gusilu.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrefen.gusilu.R;
import com.lanrefen.gusilu.base.BaseActivityImmersed;
import com.lanrefen.gusilu.base.TextHolder;
import com.lanrefen.gusilu.base.UrlConstants;
import com.lanrefen.gusilu.bean.Orderbean;
import com.lanrefen.gusilu.bean.Wxinfo;
import com.lanrefen.gusilu.util.HttpUtils;
import com.lanrefen.gusilu.util.ToastUtil;
import com.lanrefen.gusilu.util.Util;
import com.lanrefen.gusilu.view.AmountView;
import com.lanrefen.gusilu.view.OnAmountChangeListener;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.wevey.selector.dialog.NormalAlertDialog;
import com.zhy.http.okhttp.OkHttpUtils;

import java.math.BigDecimal;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OrderActivity extends BaseActivityImmersed implements View.OnClickListener, OnAmountChangeListener {

    /**
     * Order data shown on the screen. initData checks it for null, but bindOrderData, submitOrder
     * and onAmountChanged dereference it directly, so it must be set before any of them runs.
     */
    Orderbean orderBean;

    /**
     * Overlay shown while a request is in flight (initView, submitOrder); bindOrderData hides it.
     */
    RelativeLayout loadingLayout;

    Wxinfo wxInfo;

    /**
     * Holds the most recently built dialog; each pay click with the box unticked builds a new one.
     */
    NormalAlertDialog agreementDialog;

    private ImageView backButton;

    private TextView titleText;

    private TextView payButton;

    private TextView userNameText;

    private TextView productTitleText;

    private TextView priceText;

    private TextView introText;

    private TextView totalPriceText;

    private TextView startDateText;

    private TextView endDateText;

    private ProgressBar progressBar;

    private TextView protocolText;

    /**
     * Gates submission: onClick only calls submitOrder when this is checked.
     */
    CheckBox agreeCheckBox;

    private LinearLayout payLayout;

    private LinearLayout analystLayout;

    /**
     * Created and registered in initView; isWxAvailable and sendWxPayRequest rely on it being
     * non-null.
     */
    private IWXAPI wxApi;

    /**
     * Goes through Double.toString and BigDecimal so the product follows the decimal digits as
     * printed. For example 0.1 * 3 with plain doubles gives 0.30000000000000004, but here gives
     * 0.3.
     */
    public static double multiply2(double d1,double d2){
        BigDecimal b1 = new BigDecimal(Double.toString(d1));
        BigDecimal b2 = new BigDecimal(Double.toString(d2));
        return b1.multiply(b2).doubleValue();
    }
    AmountView amountView ;

    @Override
    protected void initData() {
        titleText.setText("支付界面");

        userNameText.setText(mApplication.getLoginUser().getUser().getName());

        // initData runs before any reply arrives, so orderBean may still be null here; the fields
        // are then filled later by bindOrderData.
        if (orderBean != null) {
            productTitleText.setText(orderBean.getProduct().getTitle());
            priceText.setText(orderBean.getProduct().getPrice());
            introText.setText(orderBean.getProduct().getIntro());
            totalPriceText.setText(orderBean.getProduct().getPrice());
            // Keeps only the first ten characters of the start and end strings; a string shorter
            // than ten throws StringIndexOutOfBoundsException.
            startDateText.setText(orderBean.getStart().substring(0,10));
            endDateText.setText(orderBean.getEnd().substring(0,10));
        }
    }

    @Override
    protected void initView() {
        // The layout must be inflated before any findViewById below, or every lookup returns null.
        setContentView(R.layout.order_layout);
        // FLAG_TRANSLUCENT_STATUS exists only from KitKat on, so the call is guarded by SDK level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            setStatusBarTranslucent(true);

        // Paints the area behind the translucent status bar with the page_toolbar colour.
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.page_toolbar);

        // The handle is created with the app id and then registered with the same id before any
        // pay request is sent.
        wxApi = WXAPIFactory.createWXAPI(this, UrlConstants.wechatAppId);

        wxApi.registerApp(UrlConstants.wechatAppId);

        backButton = (ImageView) findViewById(R.id.back_button);
        titleText = (TextView) findViewById(R.id.title);
        userNameText = (TextView) findViewById(R.id.user_name);
        productTitleText = (TextView) findViewById(R.id.product_title);
        priceText = (TextView) findViewById(R.id.product_price);
        introText = (TextView) findViewById(R.id.intro_text);
        totalPriceText = (TextView) findViewById(R.id.total_price_text);
        startDateText = (TextView) findViewById(R.id.start_date);
        endDateText = (TextView) findViewById(R.id.end_date);
        payButton = (TextView) findViewById(R.id.pay_button);
        amountView = (AmountView) findViewById(R.id.amount);
        loadingLayout = (RelativeLayout) findViewById(R.id.loading);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        agreeCheckBox = (CheckBox) findViewById(R.id.check_box);
        protocolText = (TextView) findViewById(R.id.protocol);
        payLayout = (LinearLayout) findViewById(R.id.pay_layout);
        analystLayout = (LinearLayout) findViewById(R.id.analyst_layout);

        // Needed to receive TextHolder events in onMessageEvent; onDestroy unregisters, and the
        // two calls must stay paired.
        EventBus.getDefault().register(this);
        // Caps the selectable months at 12, which matches the highest case handled in
        // onAmountChanged.
        amountView.setGoods_storage(12);
        HashMap<String, String> params = new HashMap<>();
        params.put("product_id", mApplication.orderUrl);
        loadingLayout.setVisibility(View.VISIBLE);
        progressBar.setProgress(1);
        progressBar.setMax(100);
        // Sends the bearer token and the product id; OrderInfoCallback gets this activity to act
        // on the reply.
        HttpUtils.post(UrlConstants.newOrderTimeApiUrl, mApplication.getLoginUser().getToken(), params, true, false, null, "",
                new OrderInfoCallback(this));
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy so no event is delivered to a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void setListener() {
        // Only these three views get click handling here; onClick tells them apart by view id.
        payButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        protocolText.setOnClickListener(this);
    }

    /**
     * Posts the product id, the month count as a decimal string (for example amount 3 becomes "3")
     * and the order's start to the WeChat pay endpoint. The overlay stays visible until the reply
     * is handled by WxInfoCallback.
     */
    final void submitOrder() {

        HashMap<String, String> params = new HashMap<>();
        params.put("product_id", mApplication.orderUrl);
        params.put("month", amountView.getAmount()+"");
        params.put("start", orderBean.getStart());

        loadingLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(1);
        progressBar.setMax(100);
        OkHttpUtils.post()
                .addHeader("device", "android")
                .addHeader("Authorization", "Bearer " + mApplication.getLoginUser().getToken())
                .url(UrlConstants.weipayApiUrl)
                .params(params).build()
                .execute(new WxInfoCallback(this));
    }

    /**
     * Fills every field from orderBean and the logged-in user, hides the overlay, and shows the
     * analyst block only when the product's object_type equals "analyst". A null object_type
     * throws, because equals is called on it.
     */
    final void bindOrderData() {
        userNameText.setText(mApplication.getLoginUser().getUser().getName());
        productTitleText.setText(orderBean.getProduct().getTitle());
        priceText.setText(orderBean.getProduct().getPrice());
        introText.setText(orderBean.getProduct().getIntro());
        totalPriceText.setText(orderBean.getProduct().getPrice());
        startDateText.setText(orderBean.getStart().substring(0,10));
        endDateText.setText(orderBean.getEnd().substring(0,10));
        progressBar.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);

        if (orderBean.getProduct().getObject_type().equals("analyst")) {
            analystLayout.setVisibility(View.VISIBLE);
        } else {
            analystLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Registers the app id again, then reports true only if WeChat is installed and its supported
     * API level is at least the SDK's PAY_SUPPORTED_SDK_INT.
     */
    private boolean isWxAvailable() {

        wxApi.registerApp(UrlConstants.wechatAppId);

        return wxApi.isWXAppInstalled() && wxApi.getWXAppSupportAPI() >= com.tencent.mm.opensdk.constants.Build.PAY_SUPPORTED_SDK_INT;
    }

    /**
     * Copies the server's prepay fields one-to-one into a PayReq, with the numeric timestamp
     * turned into a string. When WeChat is unavailable, only a toast is shown and nothing is sent.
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
            ToastUtil.showShort(OrderActivity.this, "微信未安装，无法完成支付");
        } else {
            wxApi.sendReq(request);
        }
    }

    /**
     * GETs the order whose id is mApplication.orderUrl, with the bearer token;
     * OrderPayStateCallback handles the reply.
     */
    private void refreshOrderState() {
        OkHttpUtils
                .get()
                .url(UrlConstants.orderApiUrl)
                .addHeader("device", "android")
                .addHeader("Authorization", "Bearer " + mApplication.getLoginUser().getToken())
                .addParams("id", mApplication.orderUrl)
                .build()
                .execute(new OrderPayStateCallback(OrderActivity.this));
    }

    /**
     * Sets or clears only the translucent-status bit in the window flags and leaves the other bits
     * unchanged.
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

        // Pay button: with the box unticked it shows the agreement dialog, whose
        // OrderDialogListener gets this activity; otherwise it submits at once.
        if (v.getId() == R.id.pay_button) {

            // Agreeing in the dialog ticks the checkbox before the submission, so the dialog does
            // not show again.
            if (!agreeCheckBox.isChecked()) {
                agreementDialog = new NormalAlertDialog.Builder(OrderActivity.this)
                        .setHeight(0.28f)
                        .setWidth(0.75f)
                        .setTitleVisible(true)
                        .setTitleText("提示")
                        .setTitleTextColor(R.color.black)
                        .setContentText("是否已阅读并同意\n《示例服务协议》")
                        .setContentTextColor(R.color.black)
                        .setLeftButtonText("暂不同意")
                        .setLeftButtonTextColor(R.color.black_0x5d)
                        .setRightButtonText("我同意")
                        .setRightButtonTextColor(R.color.black)
                        .setOnClickListener(new OrderDialogListener(OrderActivity.this))
                        .build();
                        agreementDialog.show();
            } else {
                submitOrder();
            }
        } else if (v.getId() == R.id.back_button) {
            finish();
        } else if (v.getId() == R.id.protocol) {
            // Opens SencodActivity with the service-agreement URL in the "url" extra.
            Intent intent = new Intent(OrderActivity.this, SencodActivity.class);
            intent.putExtra("url", UrlConstants.serviceUrl);
            startActivity(intent);
        }
    }

    /**
     * The price string is parsed as a double, and a non-numeric price throws
     * NumberFormatException. For amount n from 2 to 12, the total is multiply2(price, n) and the
     * end date is getMonthStartAndEnd(start, n - 1). For example price "30" and amount 3 display
     * "90.0", because a double is concatenated. Amount 1 restores the server's price and end date,
     * and any other amount leaves both texts unchanged.
     */
    @Override
    public void onAmountChanged(View view, int amount) {
        double price = Double.parseDouble( orderBean.getProduct().getPrice());
        String starttime =  Util.getStringDate(Util.getDate(orderBean.getStart()));
        switch (amount){
            case 1:
                totalPriceText.setText(orderBean.getProduct().getPrice());
                endDateText.setText(orderBean.getEnd().substring(0,10));
                break;
            case 2:
                totalPriceText.setText(multiply2(price,2) + "");
                endDateText.setText( Util.getMonthStartAndEnd(starttime , 1));
                break;
            case 3:
                totalPriceText.setText(multiply2(price,3) + "");

                endDateText.setText( Util.getMonthStartAndEnd(starttime , 2));
                break;
            case 4:
                totalPriceText.setText(multiply2(price,4) + "");

                endDateText.setText( Util. getMonthStartAndEnd(starttime , 3));
                break;
            case 5:
                totalPriceText.setText(multiply2(price,5) + "");

                endDateText.setText( Util.getMonthStartAndEnd(starttime , 4));
                break;
            case 6:
                totalPriceText.setText(multiply2(price,6) + "");

                endDateText.setText( Util.getMonthStartAndEnd(starttime , 5));
                break;
            case 7:
                totalPriceText.setText(multiply2(price,7) + "");

                endDateText.setText( Util.getMonthStartAndEnd(starttime , 6));
                break;
            case 8:
                totalPriceText.setText(multiply2(price,8) + "");

                endDateText.setText( Util.getMonthStartAndEnd(starttime , 7));
                break;
            case 9:
                totalPriceText.setText(multiply2(price,9) + "");

                endDateText.setText( Util.getMonthStartAndEnd(starttime , 8));
                break;
            case 10:
                totalPriceText.setText(multiply2(price,10) + "");

                endDateText.setText( Util.getMonthStartAndEnd(starttime , 9));
                break;
            case 11:
                totalPriceText.setText(multiply2(price,11) + "");

                endDateText.setText( Util.getMonthStartAndEnd(starttime , 10));
                break;
            case 12:
                totalPriceText.setText(multiply2(price,12) + "");

                endDateText.setText( Util.getMonthStartAndEnd(starttime , 11));
                break;
        }
    }

    /**
     * POSTING runs this on the thread that posted the event. refreshOrderState only enqueues a
     * request, and texts other than "0" and "1" are ignored.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onMessageEvent(TextHolder msg) {
        if (msg.getText().equals("0")) {
            refreshOrderState();
        } else if (msg.getText().equals("1")) {
            ToastUtil.showShort(OrderActivity.this, "支付失败even11111");
        }
    }
}
