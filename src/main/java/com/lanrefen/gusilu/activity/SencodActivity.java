/*
 * Hosts one web page inside a WebViewLoader and picks the header title from the URL passed in the
 * launching intent. initView reads the URL and wires the views and the loader, then initData sets
 * the title and starts the load. The back button or back key walks the web history before closing
 * the activity. Two network helpers refresh the login cookie or the token through callbacks that
 * receive this activity and the target URL, and reloadWithCookies copies cookies into the web view
 * before reloading. A "loginok" event on the EventBus also reloads the page.
 */
package com.lanrefen.gusilu.activity;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrefen.gusilu.R;
import com.lanrefen.gusilu.base.BaseActivityImmersed;
import com.lanrefen.gusilu.base.TextHolder;
import com.lanrefen.gusilu.base.UrlConstants;
import com.lanrefen.gusilu.web.WebViewLoader;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.zhy.http.okhttp.OkHttpUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SencodActivity extends BaseActivityImmersed implements View.OnClickListener {
    /**
     * Starts empty and is replaced by the intent's "url" extra in initView; initData and the retry
     * button both load whatever it holds.
     */
    private String url = "";
    TextView titleText;
    private ImageView backButton;
    LinearLayout bottomLayout;
    LinearLayout progressLayout;
    RelativeLayout progressContainer;
    private ProgressBar progressBar;
    private WebViewLoader webViewHelper;
    private Button retryButton;
    RelativeLayout headerLayout;

    /**
     * Posts remember=1 with the stored bearer token to the cookie refresh endpoint;
     * LoginCookieCallback gets this activity and targetUrl to act on the reply.
     */
    final void rememberLogin(String targetUrl) {

        OkHttpUtils
                .post()
                .url(UrlConstants.refreshCookieApiUrl)
                .addHeader("device", "android")
                .addHeader("Authorization", "Bearer " + mApplication.getLoginUser().getToken())
                .addParams("remember", "1")
                .build()
                .execute(new LoginCookieCallback(this,targetUrl));

    }

    @Override
    protected void initData() {
        // Every prefix found anywhere in the URL sets the title, so with several matches the last
        // index wins, and any match in the chain below overwrites it.
        for (int i = 0; i < UrlConstants.detailUrlPrefixes.length; i++) {
            if (url.indexOf(UrlConstants.detailUrlPrefixes[i]) != -1) {//详情页
                titleText.setText(UrlConstants.detailTitles[i]);
            }
        }
        // Fixed pages are matched with equals and pages whose URL carries extra path or query text
        // with contains; only the first matching branch applies.
        if(url.equals(UrlConstants.createStatusUrl)){
            titleText.setText("发直播");
        }else if(url.equals(UrlConstants.createStrategyUrl)){
            titleText.setText("发策略");
        }else if(url.equals(UrlConstants.createArticleUrl)){
            titleText.setText("发长文");
        }else if(url.equals(UrlConstants.vipUrl)) {
                titleText.setText("我的服务");
        }else if(url.contains(UrlConstants.messageUrl)){
            titleText.setText("我的消息");
        }else if(url.equals(UrlConstants.qaUrl)){
            titleText.setText("我的问答");
        }else if(url.equals(UrlConstants.followUrl)){
            titleText.setText("我的关注");
        }else if(url.contains(UrlConstants.feedbackPageUrl)){
            titleText.setText("产品反馈");
        }else if(url.contains(UrlConstants.reportUrl)){
            titleText.setText("举报");
        }else if(url.equals(UrlConstants.serviceUrl)){
            titleText.setText("服务协议");
        }else if(url.contains(UrlConstants.myOrderUrl)){
            titleText.setText("购买记录");
        }else if(url.contains(UrlConstants.orderUrlPrefix)){
            titleText.setText("支付成功");
        }else if(url.contains("live.example")) {
            titleText.setText("示例直播系统");
        }else if(url.contains("mobile.example/my/order/create?product_id")) {
            titleText.setText("微信支付");
        }else if(url.contains("http://mobile.example/user/list")) {
            titleText.setText("名师排行");
        }
        // An empty URL leaves the page blank and the back button untouched.
        if (!url.isEmpty()) {
            webViewHelper.load(url, webViewClient);
            backButton.setVisibility(View.VISIBLE);
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setStatusBarTranslucent(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        // Sets or clears only the translucent-status bit and keeps the other window flags as they
        // are.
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
        setContentView(R.layout.activity_sencod);
        // The translucent flag exists from API 19, so older versions skip it and only get the tint
        // below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //实现沉浸式状态栏
            setStatusBarTranslucent(true);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.mainfgcolor);
        titleText = (TextView) findViewById(R.id.titleTextView);
        backButton = (ImageView) findViewById(R.id.web_back_button);
        bottomLayout = (LinearLayout) findViewById(R.id.bottom_refresh_layout);
        progressLayout = (LinearLayout) findViewById(R.id.top_loading_layout);
        progressContainer = (RelativeLayout) findViewById(R.id.progressContainer);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Paired with unregister in onDestroy; without this registration onMessageEvent never
        // fires.
        EventBus.getDefault().register(this);
        headerLayout = (RelativeLayout) findViewById(R.id.header_layout);
        retryButton = (Button) findViewById(R.id.retry_button);
        // Built after the layouts it shows and hides are looked up, since it is handed those
        // views.
        webViewHelper = WebViewLoader.getInstance(this, progressLayout, backButton, bottomLayout);
        if (null != getIntent()) {
            url = getIntent().getStringExtra("url");
        }
        progressContainer.setVisibility(View.VISIBLE);
        // The bar is shown at 1 of 100 while the first load starts.
        progressBar.setProgress(1);
        progressBar.setMax(100);

    }

    @Override
    protected void setListener() {
        backButton.setOnClickListener(this);
        retryButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.web_back_button) {
            // Goes back one page while the web history has one; only an empty history closes the
            // activity.
            if (webViewHelper.canGoBack()) {
                webViewHelper.goBack();
            } else {
                finish();
            }
        } else if (view.getId() == R.id.retry_button) {
            // Retries the same URL and hides the bottom refresh layout again.
            webViewHelper.load(url, webViewClient);
            bottomLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Set when the field is initialized, before any lifecycle method, so initData and the retry
     * path have a client to pass.
     */
    WebViewClient webViewClient = new SencodWebViewClient(this);

    /**
     * Posts the current bearer token to the token refresh endpoint; SencodTokenCallback receives
     * this activity and the page URL to continue with.
     */
    final void requestToken(String url) {
        OkHttpUtils
                .post()
                .addHeader("device", "android")
                .addHeader("Authorization", "Bearer " + mApplication.getLoginUser().getToken())
                .url(UrlConstants.refreshTokenApiUrl)
                .build()
                .execute(new SencodTokenCallback(this,url));
    }

    /**
     * Syncs cookies for the given URL first, then reloads the current page, which is not
     * necessarily that URL.
     */
    final void reloadWithCookies(String url) {
        webViewHelper.syncCookies(this, url);
        webViewHelper.getWebView().reload();
    }

    @Override
    protected void onDestroy() {
        // The loader is cleared before its web view is destroyed, and the bus is unregistered
        // before super.onDestroy.
        webViewHelper.clearWebView();
        webViewHelper.getWebView().destroy();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down of a press counts; held-key repeats fall through to the default
        // handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getRepeatCount() == 0) {
            if (webViewHelper.canGoBack()) {
                webViewHelper.goBack();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TextHolder textHolder) {
        // Any other text is ignored; "loginok" reloads the current page on the main thread, as the
        // annotation requests.
        if (textHolder.getText().equals("loginok")) webViewHelper.getWebView().reload();
    }
}
