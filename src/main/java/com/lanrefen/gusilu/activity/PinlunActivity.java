/*
 * Comment-detail screen that shows a web page from the "url" intent extra inside a
 * PlainWebViewLoader bound to the content area, back button and retry layout. initData loads that
 * page with PinlunWebViewClient, and the reload button loads it again and swaps the retry layout
 * back for the content. rememberLogin and requestToken post to cookie and token endpoints, and
 * their callbacks get the page URL. A "loginok" EventBus message syncs cookies and reloads the web
 * view.
 */
package com.lanrefen.gusilu.activity;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrefen.gusilu.R;
import com.lanrefen.gusilu.base.BaseActivityImmersed;
import com.lanrefen.gusilu.base.Myapp;
import com.lanrefen.gusilu.base.TextHolder;
import com.lanrefen.gusilu.base.UrlConstants;
import com.lanrefen.gusilu.web.PlainWebViewLoader;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PinlunActivity extends BaseActivityImmersed implements View.OnClickListener {

    private ImageView backButton;

    private TextView titleText;

    private Button reloadButton;

    private String url;

    private Myapp app;

    private LinearLayout contentLayout;

    LinearLayout retryLayout;

    ArrayList list;

    private PlainWebViewLoader webHelper;

    /**
     * Built at field initialisation with this activity, and reused for every load of the page.
     */
    WebViewClient webViewClient = new PinlunWebViewClient(PinlunActivity.this);

    @Override
    protected void initView() {
        setContentView(R.layout.pinlun_detail_activity);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            setStatusBarTranslucent(true);

        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.page_toolbar);

        backButton = (ImageView) findViewById(R.id.comment_back);
        titleText = (TextView) findViewById(R.id.title);
        contentLayout = (LinearLayout) findViewById(R.id.comment_detail_content);
        retryLayout = (LinearLayout) findViewById(R.id.retry_layout);
        app = Myapp.getInstance();
        backButton.setVisibility(View.VISIBLE);

        reloadButton = (Button) findViewById(R.id.reload_button);

        // The loader is obtained with the views it toggles between content and retry states, so it
        // must come after they are looked up.
        webHelper = PlainWebViewLoader.getInstance(PinlunActivity.this, contentLayout, backButton, retryLayout);

        // url stays null when no "url" extra is present, and initData then throws on isEmpty, so
        // callers must supply it.
        if (getIntent() != null) {
            url = getIntent().getStringExtra("url");
        }
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initData() {
        titleText.setText("评论详情");
        if (!url.isEmpty()) {
            webHelper.load(url, webViewClient);
            backButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void setListener() {
        backButton.setOnClickListener(this);
        reloadButton.setOnClickListener(this);
    }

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

        if (v.getId() == R.id.comment_back) {
            finish();
        } else if (v.getId() == R.id.reload_button) {
            // INVISIBLE hides the retry layout but keeps its space in the layout.
            webHelper.load(url, webViewClient);
            contentLayout.setVisibility(View.VISIBLE);
            retryLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Posts remember=1 to the cookie endpoint with the bearer token; CookieSaveCallback receives
     * the page URL to act on after saving.
     */
    final void rememberLogin(final String urlString) {
        OkHttpUtils
                .post()
                .url(UrlConstants.refreshCookieApiUrl)
                .addHeader("device", "android")
                .addHeader("Authorization", "Bearer " + mApplication.getLoginUser().getToken())
                .addParams("remember", "1")
                .build()
                .execute(new CookieSaveCallback(PinlunActivity.this, urlString));
    }

    /**
     * Cookies are synced for urlString before the reload, so the reloaded request carries them.
     */
    final void reloadWithCookies(String urlString) {
        webHelper.syncCookies(PinlunActivity.this, urlString);
        webHelper.getWebView().reload();
    }

    /**
     * PinlunTokenCallback receives urlString, so the reply can be tied back to the page being
     * shown.
     */
    final void requestToken(String urlString) {
        OkHttpUtils
                .post()
                .addHeader("device", "android")
                .addHeader("Authorization", "Bearer " + mApplication.getLoginUser().getToken())
                .url(UrlConstants.refreshTokenApiUrl)
                .build()
                .execute(new PinlunTokenCallback(PinlunActivity.this, urlString));
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * MAIN thread delivery is required because the handler touches the WebView; texts other than
     * "loginok" are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TextHolder msg) {
        if (msg.getText().equals("loginok")) {
            reloadWithCookies("m.example");
        }
    }
}
