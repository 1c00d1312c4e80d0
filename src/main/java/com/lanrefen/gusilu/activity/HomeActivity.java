/*
 * Runs the app's main screen: a bottom tab bar switches one cookie-aware WebView between portal
 * pages, and a profile tab shows a native user panel whose menus open SencodActivity or the login
 * screen. onCreate binds the views, then initHomePage loads the first page and, when logged in,
 * fills the user header and refreshes the token once per process. Login state lives on the shared
 * Myapp object and is reread after login results, new intents and EventBus TextHolder events.
 * Logout clears the saved user, the WebView cookies and the push registration. Network calls go
 * through OkHttpUtils with device and bearer-token headers, and each response goes to a callback
 * class that is given this activity.
 */
package com.lanrefen.gusilu.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanrefen.gusilu.R;
import com.lanrefen.gusilu.callback.ApiCallback;
import com.lanrefen.gusilu.base.Myapp;
import com.lanrefen.gusilu.base.TextHolder;
import com.lanrefen.gusilu.base.UrlConstants;
import com.lanrefen.gusilu.bean.Message;
import com.lanrefen.gusilu.util.NetworkUtil;
import com.lanrefen.gusilu.util.SharePreferenceUtil;
import com.lanrefen.gusilu.util.ToastUtil;
import com.lanrefen.gusilu.web.CookieWebViewLoader;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.readystatesoftware.viewbadger.BadgeView;
import com.wevey.selector.dialog.NormalAlertDialog;
import com.yanzhenjie.permission.AndPermission;
import com.zhy.http.okhttp.OkHttpUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * One click listener serves every tab and menu view, so onClick and the view helpers need
 * bindViews to have run in onCreate first.
 */
public class HomeActivity extends FragmentActivity implements View.OnClickListener {
	private RadioButton tabLive, tabTrain, tabStrategy, tabArticle;
	RadioButton tabProfile;
	private RadioGroup tabGroup;
	private LinearLayout tabBar;
	private RelativeLayout headerLayout;
	private ImageView logoView;
	private TextView tabTitle;
	/**
	 * Shared Myapp singleton, read and written here for loggedIn, the login user and token,
	 * registrationId and the resultPending and tokenRefreshed flags.
	 */
	Myapp app;
	protected final String className = this.getClass().getName();
	private boolean initialized = false;
	/**
	 * Set to 1 to 4 by the web tabs and to 0 by the profile tab in onClick.
	 */
	private int currentTab = 0;


	/**
	 * Asks for phone-state, Wi-Fi, task and location permissions under request code 101; onCreate
	 * calls it only when logged in, and the results come back through onRequestPermissionsResult.
	 */
	private void askPermissions(){
		AndPermission.with(this).requestCode(101).permission(
				Manifest.permission.READ_PHONE_STATE ,
				Manifest.permission.ACCESS_WIFI_STATE ,
				Manifest.permission.GET_TASKS,
				Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION
		).send();
	}
	/**
	 * Only called on KitKat and later, matching the annotation; the edited attributes take effect
	 * only when passed back through setAttributes.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT) private void setTranslucentStatus(boolean on) {
		Window win = HomeActivity.this.getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			// Clearing ANDs with the complement, so all other window flags are kept.
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	/**
	 * Must run after setContentView and before initHomePage, which needs webContainer, logoView
	 * and networkErrorLayout to be bound.
	 */
	private void bindViews(){
		tabGroup = (RadioGroup)this.findViewById(R.id.navibar);
		tabLive = (RadioButton)this.findViewById(R.id.tab_live);
		tabTrain = (RadioButton)this.findViewById(R.id.tab_train);
		tabStrategy = (RadioButton)this.findViewById(R.id.tab_strategy);
		tabArticle = (RadioButton)this.findViewById(R.id.tab_article);
		tabProfile = (RadioButton)this.findViewById(R.id.tab_profile);
		tabBar = (LinearLayout)this.findViewById(R.id.footer);
		headerLayout = (RelativeLayout) this.findViewById(R.id.header);
		tabTitle = (TextView) this.findViewById(R.id.title);
		logoView = (ImageView)this.findViewById(R.id.logo);
		
		webContainer = (LinearLayout) this.findViewById(R.id.web_root);
		guestLayout = (LinearLayout) this.findViewById(R.id.guest_layout);
		networkErrorLayout = (LinearLayout) this.findViewById(R.id.no_net_root);
		retryButton = (Button) this.findViewById(R.id.no_net_retry);

		avatarView = (CircleImageView) this.findViewById(R.id.user_avatar);
		nameText = (TextView) this.findViewById(R.id.user_name);
		roleGroup = (LinearLayout) this.findViewById(R.id.role_group);
		menuCreateStatus =  (TextView) this.findViewById(R.id.menu_create_status);
		menuCreateStrategy =  (TextView) this.findViewById(R.id.menu_create_strategy);
		menuCreateArticle =  (TextView) this.findViewById(R.id.menu_create_article);
		menuHistory = (RelativeLayout) this.findViewById(R.id.menu_user_history);
		menuCourses = (RelativeLayout) this.findViewById(R.id.menu_course);
		menuOrders = (RelativeLayout) this.findViewById(R.id.menu_user_qa);
		menuCertificates = (RelativeLayout) this.findViewById(R.id.menu_user_certificate);
		logoutLayout = (RelativeLayout) this.findViewById(R.id.menu_vip);
		menuCredit = (RelativeLayout) this.findViewById(R.id.menu_credit);
		teacherEntry = (RelativeLayout) this.findViewById(R.id.user_screen);
		favoriteLayout = (RelativeLayout) this.findViewById(R.id.menu_my_order);


		messageLayout = (LinearLayout) this.findViewById(R.id.menu_message);
		messageBadge = (BadgeView) this.findViewById(R.id.messages);
		reviewLayout = (LinearLayout) this.findViewById(R.id.menu_review);
		reviewBadge = (BadgeView) this.findViewById(R.id.reviews);
		contentLayout = (RelativeLayout) this.findViewById(R.id.home_content);
		progressBar = (ProgressBar) this.findViewById(R.id.progress);

		courseLayout = (LinearLayout) this.findViewById(R.id.courses_layout);
		liveLayout = (LinearLayout) this.findViewById(R.id.lives_layout);
		courseBadge = (BadgeView) this.findViewById(R.id.courses);
		noticeTitle = (TextView) this.findViewById(R.id.course_title);


		// Only views registered here reach onClick; the message, review and course layouts get no
		// listener.
		tabLive.setOnClickListener(this);
		tabTrain.setOnClickListener(this);
		tabStrategy.setOnClickListener(this);
		tabArticle.setOnClickListener(this);
		tabProfile.setOnClickListener(this);
		
		menuCreateStatus.setOnClickListener(this);
		menuCreateStrategy.setOnClickListener(this);
		menuCreateArticle.setOnClickListener(this);
		menuHistory.setOnClickListener(this);
		menuCourses.setOnClickListener(this);
		menuOrders.setOnClickListener(this);
		menuCertificates.setOnClickListener(this);
		logoutLayout.setOnClickListener(this);
		menuCredit.setOnClickListener(this);

		logoView.setOnClickListener(this);
		teacherEntry.setOnClickListener(this);
		favoriteLayout.setOnClickListener(this);

		retryButton.setOnClickListener(this);
		avatarView.setOnClickListener(this);
		nameText.setOnClickListener(this);



	}

	/**
	 * Created in initHomePage; every page load, cookie sync and the onDestroy cleanup go through
	 * it, so it is null until then.
	 */
	CookieWebViewLoader webHelper;

	/**
	 * Starts on the live tab: it checks that tab, shows the web content, hides the guest and error
	 * panels and loads the home page with webClient.
	 */
	private void initHomePage(){
		webHelper = CookieWebViewLoader.getInstance(app, webContainer, logoView, networkErrorLayout);
		tabLive.setChecked(true);
		webContainer.setVisibility(View.VISIBLE);
		guestLayout.setVisibility(View.GONE);
		networkErrorLayout.setVisibility(View.GONE);
		contentLayout.setVisibility(View.VISIBLE);
		webHelper.load("http://m.portal.example/home?android=1", webClient);
		if (app.loggedIn) {
			updateUserView();
			// tokenRefreshed sits on the app object rather than this activity, and it is set
			// before the request is sent, so a recreated activity will not refresh again.
			if(NetworkUtil.CheckConnection(HomeActivity.this) && !app.tokenRefreshed) { // 已登录时只上报一次
				app.tokenRefreshed = true;
				refreshToken();
			}
		} else {
			// While logged out, the name stays tappable so it can open the login screen through
			// the user_name case.
			nameText.setClickable(true);
		}
	}

	final void updateUserView() {
		if (app.getLoginUser().getUser().getAvatar().isEmpty())
			avatarView.setImageResource(R.drawable.user_avatar);
		else
			Glide.with(this).load(app.getLoginUser().getUser().getAvatar() + "@80w")
					.dontAnimate().placeholder(R.drawable.user_avatar).into(avatarView);
		nameText.setText(app.getLoginUser().getUser().getName() + ",你好");
		// Once logged in, the name is not tappable, so tapping it cannot reopen login.
		nameText.setClickable(false);
		if (app.getLoginUser().getUser().getRole() == 1) {
			roleGroup.setVisibility(View.VISIBLE);
			teacherEntry.setVisibility(View.VISIBLE);
		}
		else {
			roleGroup.setVisibility(View.GONE);
			teacherEntry.setVisibility(View.GONE);
		}
		logoutLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Shared by onActivityResult, the loginok event and onNewIntent. It only fills in or
	 * re-enables views and never hides the logged-in ones; logout does that.
	 */
	private void refreshLoginState() {
		if (app.loggedIn) {
			updateUserView();
		} else {
			nameText.setClickable(true);
		}
	}

	/**
	 * Cookies for the portal host are synced before reloading so the reloaded page carries the
	 * current session.
	 */
	final void reloadWebView() {
		webHelper.syncCookies(HomeActivity.this, "m.portal.example");
		webHelper.getWebView().reload();
	}

	/**
	 * Same request as refreshToken, but the response goes to HomeLinkTokenCallback instead of
	 * HomeTokenCallback.
	 */
	final void refreshTokenForLink() {
		OkHttpUtils.post().addHeader("device", "android")
				.addHeader("Authorization", "Bearer " + app.getLoginUser().getToken())
				.url(UrlConstants.refreshTokenApiUrl).build().execute(new HomeLinkTokenCallback(this));
	}

	/**
	 * Sent at most once per login from the profile tab, guarded by courseCountLoaded;
	 * OrderCountCallback2 handles the counts.
	 */
	private void loadBadgeCounts() {
		OkHttpUtils.get()
				.addHeader("device", "android")
				.addHeader("Authorization", "Bearer " + app.getLoginUser().getToken())
				.url(UrlConstants.orderCountApiUrl).build().execute(new OrderCountCallback2(this));
	}

	/*Reset and save login state after logout*/
	final void logout() {
		// Resetting both request guards lets the next login fetch unread and badge counts again.
		app.loggedIn= false;
		unreadCountLoading = courseCountLoaded = false;
		// Switches to the native profile panel, which hides the header and the web content.
		showGuestPanel(true);
		nameText.setText("登录/注册");
		nameText.setClickable(true);
		avatarView.setImageResource(R.drawable.user_avatar);
		roleGroup.setVisibility(View.GONE);
		logoutLayout.setVisibility(View.GONE);
		teacherEntry.setVisibility(View.GONE);
		courseLayout.setVisibility(View.GONE);
		liveLayout.setVisibility(View.GONE);
		messageLayout.setVisibility(View.GONE);
		reviewLayout.setVisibility(View.GONE);
		//Save state
		SharePreferenceUtil.saveObject(app, "user", "");
		// The persisted "user" entry is first overwritten with an empty value and then removed.
		SharePreferenceUtil.remove(app, "user");
		app.loggedIn = false;
		//Clear webview cookies
		webHelper.clearCookies();
		// After webHelper.clearCookies, the process-wide CookieManager is also cleared of both
		// session and persistent cookies.
		cookieManager = CookieManager.getInstance();
		cookieManager.removeSessionCookie();
		cookieManager.removeAllCookie();
		// Before Lollipop, CookieSyncManager writes the cookie changes to storage; from Lollipop
		// on, CookieManager.flush does it.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
			CookieSyncManager.getInstance().sync();
		else
			cookieManager.getInstance().flush();
		// Runs last and still sends the token from getLoginUser, which logout does not clear,
		// together with app.registrationId.
		deletePushRegistration();
	}

	/**
	 * Sent from the live tab at most once per login, guarded by unreadCountLoading;
	 * HomeMessageCountCallback handles the result.
	 */
	private void loadUnreadCount() {
		OkHttpUtils.get()
				.addHeader("device", "android")
				.addHeader("Authorization", "Bearer " + app.getLoginUser().getToken())
				.url(UrlConstants.unreadCountApiUrl).build().execute(new HomeMessageCountCallback(this));
	}

	private void deletePushRegistration() {
		OkHttpUtils.post()
				.addHeader("device", "android")
				.addHeader("Authorization", "Bearer " + app.getLoginUser().getToken())
				.url(UrlConstants.pushDeleteApiUrl)
				.addParams("registration_id", app.registrationId)
				.build().execute(new LogoutCallback(this));
	}

	/**
	 * Called only from initHomePage when logged in, online and not yet refreshed;
	 * HomeTokenCallback handles the response.
	 */
	private void refreshToken() {
		OkHttpUtils.post().addHeader("device", "android")
				.addHeader("Authorization", "Bearer " + app.getLoginUser().getToken())
				.url(UrlConstants.refreshTokenApiUrl).build().execute(new HomeTokenCallback(this));
	}

	/**
	 * Posts remember=1 with device and token headers; CookieCallback handles the result.
	 */
	final void refreshCookies() {
		OkHttpUtils.post().url(UrlConstants.refreshCookieApiUrl)
				.addHeader("device", "android")
				.addHeader("Authorization", "Bearer " + app.getLoginUser().getToken())
				.addParams("remember", "1").build().execute(new CookieCallback(this));
	}

	/**
	 * Same cookie request without the device header; the result goes to CookieLoginCallback.
	 */
	final void refreshCookiesForLink() {
		OkHttpUtils.post().url(UrlConstants.refreshCookieApiUrl)
				.addHeader("Authorization", "Bearer " + app.getLoginUser().getToken())
				.addParams("remember", "1").build().execute(new CookieLoginCallback(this));
	}

	/**
	 * Starts at 0, so the first back press always shows the toast.
	 */
	private long lastBackPressTime = 0;

	/**
	 * A back press more than 2000 ms after the last recorded one shows a toast and records the
	 * time; a press within 2000 ms finishes the activity. Example: presses at 10000 and 11500 ms
	 * differ by 1500, so the activity finishes; a press at 12500 instead differs by 2500, so the
	 * toast shows again and the time is reset.
	 */
	public void exitOnDoubleBack() {
		if (System.currentTimeMillis() - lastBackPressTime > 2000) {
			ToastUtil.showShort(HomeActivity.this, "再按一次将退出程序");
			lastBackPressTime = System.currentTimeMillis();
		} else {
			this.finish();
		}
	}

	/**
	 * Static handle set in onCreate and cleared in onDestroy, so other code can reach the running
	 * instance.
	 */
	public static HomeActivity currentActivity = null;

	// 控件和标记
	LinearLayout webContainer, networkErrorLayout, messageLayout, reviewLayout, liveLayout;
	private LinearLayout guestLayout, courseLayout;
	RelativeLayout contentLayout;
	private RelativeLayout logoutLayout;
	BadgeView messageBadge, reviewBadge;
	private BadgeView courseBadge;
	private TextView menuCreateStatus, menuCreateStrategy, menuCreateArticle, nameText, noticeTitle;
	private LinearLayout roleGroup;
	private Button retryButton; // “重新加载”按钮，位于“未联网”面板
	private RelativeLayout menuHistory, menuCourses, menuOrders, menuCertificates, menuCredit, teacherEntry, favoriteLayout;
	private CircleImageView avatarView;
	private ProgressBar progressBar;
	/**
	 * Each flag is set when its request is sent and reset only by logout, which limits those
	 * requests to one per login.
	 */
	boolean unreadCountLoading = false, courseCountLoaded = false;
	NormalAlertDialog exitDialog;
	List<String> items;
	List<String> urlList;
	Message message;

	/**
	 * true shows the native profile panel and hides the header and web container; false does the
	 * reverse. contentLayout and the error panel are left alone, so callers set them.
	 */
	public void showGuestPanel(boolean isGuest) {
		if (!isGuest) {
			webContainer.setVisibility(View.VISIBLE);
			guestLayout.setVisibility(View.GONE);
			headerLayout.setVisibility(View.VISIBLE);
		} else {
			headerLayout.setVisibility(View.GONE);
			webContainer.setVisibility(View.GONE);
			guestLayout.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Passed to every webHelper.load call in this class.
	 */
	WebViewClient webClient = new HomeWebViewClient(this);

	ApiCallback webListener = new PendingUrlCookieCallback(this);

	//for cookies
	String pendingUrl = "";
	private CookieManager cookieManager;

	/**
	 * Cookies for the URL are synced before loading so the request carries the session.
	 */
	final void openUrl(String url) {
		webHelper.syncCookies(HomeActivity.this, url);
		webHelper.load(url, webClient);
	}

	/**
	 * Request code 1002 is the user-info screen opened from the avatar, and a cancelled result
	 * there posts HomeStartupTask to the UI thread. Code 1005 is the login screen, and a
	 * successful login redraws the header.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_CANCELED && requestCode == 1002)
			this.runOnUiThread(new HomeStartupTask(this));
		if (resultCode == RESULT_OK && requestCode == 1005) { //登录成功，进行资源刷新动作
			refreshLoginState();
		}
	}

	@Override
	public void onClick(View v) {
		// The web tabs share one pattern: web mode on, the container made INVISIBLE (keeping its
		// layout space) while the page loads, the progress bar reset to 1 of 100, the title set
		// and the tab's page loaded.
		switch(v.getId()) {
			case R.id.tab_live:
				currentTab = 1;
				showGuestPanel(false);
				webContainer.setVisibility(View.INVISIBLE);
				contentLayout.setVisibility(View.VISIBLE);
				progressBar.setProgress(1);
				progressBar.setMax(100);
				tabTitle.setText("直播");
				webHelper.load("http://m.portal.example/home?android=1", webClient);
				networkErrorLayout.setVisibility(View.GONE);
				// Only the live tab also fetches unread counts, once per login.
				if (app.loggedIn && !unreadCountLoading) {
					unreadCountLoading = true;
					loadUnreadCount();
				}
				break;
			case R.id.tab_train:
				currentTab = 2;
				showGuestPanel(false);
				webContainer.setVisibility(View.INVISIBLE);
				tabTitle.setText("培训");
				contentLayout.setVisibility(View.VISIBLE);
				progressBar.setProgress(1);
				progressBar.setMax(100);
				webHelper.load("http://m.portal.example/train?android=1", webClient);
				networkErrorLayout.setVisibility(View.GONE);
				break;
			case R.id.tab_strategy:
				currentTab = 3;
				showGuestPanel(false);
				tabTitle.setText("策略");
				webContainer.setVisibility(View.INVISIBLE);
				contentLayout.setVisibility(View.VISIBLE);
				progressBar.setProgress(1);
				progressBar.setMax(100);
				webHelper.load("http://m.portal.example/strategy?android=1", webClient);
				networkErrorLayout.setVisibility(View.GONE);
				break;
			case R.id.tab_article:
				currentTab = 4;
				showGuestPanel(false);
				webContainer.setVisibility(View.INVISIBLE);
				tabTitle.setText("博文");
				contentLayout.setVisibility(View.VISIBLE);
				progressBar.setProgress(1);
				progressBar.setMax(100);
				webHelper.load("http://m.portal.example/article?android=1", webClient);
				networkErrorLayout.setVisibility(View.GONE);
				break;
			// The profile tab fetches badge counts once per login, or hides the course and live
			// layouts when logged out, then shows the native panel and hides the web content.
			case R.id.tab_profile:
				if (app.loggedIn) {
					if (!courseCountLoaded) {
						courseCountLoaded = true;
						loadBadgeCounts();
					}
				} else {
					courseLayout.setVisibility(View.GONE);
					liveLayout.setVisibility(View.GONE);
				}
				currentTab = 0;
				showGuestPanel(true);
				contentLayout.setVisibility(View.GONE);
				networkErrorLayout.setVisibility(View.GONE);
				break;
			// While still offline, the error panel stays up and the web view stays hidden; once
			// online, it reloads home and returns to the live tab.
			case R.id.no_net_retry:
				if (!NetworkUtil.CheckConnection(HomeActivity.this)) {
					ToastUtil.showShort(this, "请检查网络");
					networkErrorLayout.setVisibility(View.VISIBLE);
					webContainer.setVisibility(View.INVISIBLE);
					return;
				}
				webHelper.load("http://m.portal.example/home?android=1", webClient);
				tabLive.setChecked(true);
				showGuestPanel(false);
				networkErrorLayout.setVisibility(View.GONE);
				webContainer.setVisibility(View.VISIBLE);
				break;
			case R.id.user_avatar:
				if (app.loggedIn) {
					// Started with 1002 so a cancel is handled in onActivityResult.
					startActivityForResult(new Intent(HomeActivity.this, UserInfoActivity.class), 1002);
				} else {
					// resultPending is set on the app before login is opened with 1005, so a
					// successful login returns to onActivityResult and refreshes the header.
					app.resultPending = true;
					startActivityForResult(new Intent(HomeActivity.this, Login1Activity.class), 1005);
				}
				break;
			case R.id.user_name:
				app.resultPending = true;
				startActivityForResult(new Intent(HomeActivity.this, Login1Activity.class), 1005);
				break;
			case R.id.menu_create_status:
				Intent webIntent = new Intent(HomeActivity.this, SencodActivity.class);
				webIntent.putExtra("url", UrlConstants.createStatusUrl);
				startActivity(webIntent);
				break;
			case R.id.menu_create_strategy:
				Intent strategyIntent = new Intent(HomeActivity.this, SencodActivity.class);
				strategyIntent.putExtra("url", UrlConstants.createStrategyUrl);
				startActivity(strategyIntent);
				break;
			case R.id.menu_create_article:
				Intent artIntent = new Intent(HomeActivity.this, SencodActivity.class);
				artIntent.putExtra("url", UrlConstants.createArticleUrl);
				startActivity(artIntent);
				break;
			case R.id.menu_user_history:
				Intent qIntent = new Intent(HomeActivity.this, SencodActivity.class);
				qIntent.putExtra("url", UrlConstants.vipUrl);
				startActivity(qIntent);
				break;
			// The user page URL is userUrlPrefix plus the logged-in user's id plus "?android=1";
			// this view is only visible after updateUserView saw role 1.
			case R.id.user_screen:
				Intent teacherWebIntent = new Intent(HomeActivity.this, SencodActivity.class);
				String userUrl = UrlConstants.userUrlPrefix + app.getLoginUser().getUser().getId() + "?android=1";
				teacherWebIntent.putExtra("url", userUrl);
				startActivity(teacherWebIntent);
				break;
			// This and the following menu items open SencodActivity with a page URL when logged
			// in; otherwise they start the same login flow as the avatar.
			case R.id.menu_my_order:
				if (app.loggedIn) {
					Intent fIntent = new Intent(HomeActivity.this, SencodActivity.class);
					fIntent.putExtra("url", UrlConstants.myOrderUrl);
					startActivity(fIntent);
				} else {
					app.resultPending = true;
					startActivityForResult(new Intent(HomeActivity.this, Login1Activity.class), 1005);
				}
				break;
			case R.id.menu_user_certificate:
				if (app.loggedIn) {
					Intent mIntent = new Intent(HomeActivity.this, SencodActivity.class);
					mIntent.putExtra("url", UrlConstants.messageUrl);
					startActivity(mIntent);
				} else {
					app.resultPending = true;
					startActivityForResult(new Intent(HomeActivity.this, Login1Activity.class), 1005);
				}
				break;
			case R.id.menu_course:
				if (app.loggedIn) {
					Intent wIntent = new Intent(HomeActivity.this, SencodActivity.class);
					wIntent.putExtra("url", UrlConstants.qaUrl);
					startActivity(wIntent);
				} else {
					app.resultPending = true;
					startActivityForResult(new Intent(HomeActivity.this, Login1Activity.class), 1005);
				}
				break;
			case R.id.menu_user_qa:
				if (app.loggedIn) {
					Intent rIntent = new Intent(HomeActivity.this, SencodActivity.class);
					rIntent.putExtra("url", UrlConstants.followUrl);
					startActivity(rIntent);
				} else {
					app.resultPending = true;
					startActivityForResult(new Intent(HomeActivity.this, Login1Activity.class), 1005);
				}
				break;
			case R.id.menu_credit:
				if (app.loggedIn) {
					Intent cIntent = new Intent(HomeActivity.this, SencodActivity.class);
					cIntent.putExtra("url", UrlConstants.feedbackPageUrl);
					startActivity(cIntent);
				} else {
					app.resultPending = true;
					startActivityForResult(new Intent(HomeActivity.this, Login1Activity.class), 1005);
				}
				break;
			// menu_vip is the view bound as logoutLayout, visible only when logged in; it opens a
			// confirmation dialog at 75% width and 28% height, and HomeDialogListener handles its
			// buttons.
			case R.id.menu_vip:
				exitDialog = new NormalAlertDialog.Builder(HomeActivity.this)
						.setHeight(.28f)
						.setWidth(.75f)
						.setTitleVisible(true)
						.setTitleText("提示")
						.setTitleTextColor(R.color.selector_dialog_title)
						.setContentText("是否退出？")
						.setContentTextColor(R.color.selector_dialog_title)
						.setLeftButtonText("取消")
						.setLeftButtonTextColor(R.color.selector_dialog_title)
						.setRightButtonText("确定")
						.setRightButtonTextColor(R.color.selector_dialog_title)
						.setOnClickListener(new HomeDialogListener(this))
						.build();
				exitDialog.show();
				break;

		}
	}

	@Override
	protected void onResume() {
		super.onResume();


	}

	/**
	 * Order matters: layout first, then the app singleton and static handle, the status bar tint,
	 * view binding, the first page, permissions when logged in, and finally EventBus registration.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView( R.layout.activity_home);

		app = Myapp.getInstance();
		currentActivity = HomeActivity.this;

		// The status bar is made translucent only on KitKat and later; the tint manager then
		// colors the area behind it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.status_bar);
		bindViews();
		initHomePage();
		if(app.loggedIn) {
			askPermissions();
		}

		// Paired with unregister in onDestroy; onMessageEvent receives TextHolder events on the
		// main thread.
		EventBus.getDefault().register(HomeActivity.this);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		AndPermission.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
	}

	/**
	 * The WebView is cleared and destroyed before unregistering from EventBus and dropping the
	 * static handle.
	 */
	@Override
	protected void onDestroy() {
		webHelper.clearWebView();
		webHelper.getWebView().destroy();
		EventBus.getDefault().unregister(this);
		currentActivity = null;
		super.onDestroy();
		
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	/**
	 * Back presses never reach super, so the default back action never runs; the activity closes
	 * only through exitOnDoubleBack.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			exitOnDoubleBack();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Each text is checked separately: "cookie" reopens the home page with synced cookies,
	 * "tuichu" logs out, and "loginok" reloads the page and redraws the header. getText must be
	 * non-null for equals to work.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(TextHolder event) {
		if (event.getText().equals("cookie")) {
			openUrl("http://m.portal.example/home?android=1");
		}
		if(event.getText().equals("tuichu")){
			logout();
		}
		if(event.getText().equals("refrsh")){
		}
		if(event.getText().equals("loginok")){
			reloadWebView();
			refreshLoginState();
		}


	}

	/**
	 * Refreshing here lets a login finished while this activity was in the background show up when
	 * it receives a new intent.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		refreshLoginState();
		super.onNewIntent(intent);
	}
}
