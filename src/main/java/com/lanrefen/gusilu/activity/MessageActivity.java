/*
 * Opens the page named in a push notification's JSON extra in a WebView. It returns to
 * MainActivity when the extra is empty, has no url, or loading fails. initData uses pageLoader,
 * backButton and titleText from initView, so initView must run first, and setListener needs the
 * buttons it binds. requestToken refreshes the token, and reloadWithCookies copies the cookies for
 * the push page into the WebView before reloading it.
 */
package com.lanrefen.gusilu.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.lanrefen.gusilu.R;
import com.lanrefen.gusilu.base.BaseActivityImmersed;
import com.lanrefen.gusilu.base.UrlConstants;
import com.lanrefen.gusilu.bean.Pushmsgbean;
import com.lanrefen.gusilu.util.NetworkUtil;
import com.lanrefen.gusilu.util.ToastUtil;
import com.lanrefen.gusilu.web.WebViewLoader;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.zhy.http.okhttp.OkHttpUtils;

public class MessageActivity extends BaseActivityImmersed implements View.OnClickListener {


    private WebViewLoader pageLoader;
    private LinearLayout contentLayout;
    private ImageView backButton;
    private TextView titleText;
    LinearLayout errorLayout;
    private Button retryButton;
    private Pushmsgbean  pushMessage;
    /**
     * Passed into every load, including the retry, so the pages opened here share one client bound
     * to this activity.
     */
    WebViewClient webViewClient=new MessageWebViewClient(this);

    /**
     * Same flag toggle as in MainActivity: only FLAG_TRANSLUCENT_STATUS changes, and setAttributes
     * applies it.
     */
    @TargetApi( Build.VERSION_CODES.KITKAT )
    private void setStatusBarTranslucent( boolean on ){
        Window win=getWindow();
        WindowManager.LayoutParams winParams=win.getAttributes();
        final int bits=WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if( on ){
            winParams.flags|=bits;
        } else{
            winParams.flags&=~bits;
        }
        win.setAttributes( winParams );
    }




    @Override
    protected void initData() {
        if(getIntent()!=null) {
            Bundle bundle = getIntent().getExtras();
            String title=bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
            String alert=bundle.getString(JPushInterface.EXTRA_ALERT);
            String extra=bundle.getString(JPushInterface.EXTRA_EXTRA);
            // An empty or "{}" extra carries nothing to open, so the user is sent to the main
            // screen instead.
            if("".equals(extra) || "{}".equals(extra)){
                startActivity(new Intent(this,MainActivity.class));
                finish();
            }else {
                Gson gson = new Gson();
                pushMessage = gson.fromJson(extra, Pushmsgbean.class);

                int httpindex = alert.indexOf("http");
                if (pushMessage == null || pushMessage.getUrl() == null || "".equals(pushMessage.getUrl())) {
                    Log.d("", extra);
                    startActivity(new Intent(this, MainActivity.class));
                    finish();
                } else {
                    try {
                        // Escaped slashes such as "\/" in the JSON value become "/" before
                        // loading.
                        String url = pushMessage.getUrl().replace("\\", "");
                        pageLoader.load(url, webViewClient);
                    } catch (RuntimeException e) {
                        startActivity(new Intent(this, MainActivity.class));
                        finish();
                    }
                    backButton.setVisibility(View.VISIBLE);
                }
            }
        }
       // Runs on every path, including the ones that already called finish().
       titleText.setText("");
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_message);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setStatusBarTranslucent(true);
        }

        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.JPColor);
        contentLayout=(LinearLayout) this.findViewById(R.id.content_container);
        errorLayout=(LinearLayout)this.findViewById(R.id.error_container);
        retryButton=(Button)this.findViewById(R.id.retry_button);
        backButton=(ImageView)this.findViewById(R.id.back);
        titleText=(TextView)this.findViewById(R.id.title_text);

        // The loader gets the content, back and error views, so it can switch between page and
        // error display itself.
        pageLoader=WebViewLoader.getInstance(this,contentLayout,backButton,errorLayout);
        backButton.setVisibility(View.VISIBLE);
    }


    @Override
    public void onClick(View view) {

        // Back steps through WebView history first; only at the start of the history does it open
        // MainActivity and close this screen.
        if(view.getId()==R.id.back){
            if(pageLoader.canGoBack()){
                pageLoader.goBack();
            }else {
                this.startActivity(new Intent(this,MainActivity.class));
                this.finish();
            }
        }
        else if(view.getId()==R.id.retry_button) {
            // Retry needs a connection and a parsed pushMessage. Without a connection the error
            // layout stays shown and the content is hidden but keeps its space.
            if(NetworkUtil.CheckConnection(this)){
                pageLoader.load(pushMessage.getUrl().replace("\\", ""),webViewClient);
                contentLayout.setVisibility(View.VISIBLE);
                errorLayout.setVisibility(View.GONE);
            }else {
                ToastUtil.showShort(this, "");
                errorLayout.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    protected void setListener() {
        this.backButton.setOnClickListener(this);
        this.retryButton.setOnClickListener(this);

    }

    /**
     * Refreshes the token; MessageTokenCallback then reloads the page with the stored cookies.
     */
    final void requestToken() {
        OkHttpUtils
                .post()
                .addHeader("device", "android")
                .addHeader("Authorization", "Bearer " + mApplication.getLoginUser().getToken())
                .url(UrlConstants.refreshTokenApiUrl)
                .build()
                .execute(new MessageTokenCallback(this));
    }

    /**
     * Cookies are synced for the push url before reload so the reloaded request carries them;
     * pushMessage must be non-null.
     */
    final void reloadWithCookies() {
        pageLoader.syncCookies(this, pushMessage.getUrl());
        pageLoader.getWebView().reload();
    }
}
