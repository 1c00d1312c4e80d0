/*
 * Shows and edits the logged-in user's profile: avatar, nickname, phone and password. initView
 * wires the views, may reload the user once, and asks for storage and location permissions;
 * initData fills the views from the user held by mApplication. Tapping the avatar row opens a
 * two-item picker, and a photo from the album (request 233) or the camera (request 1) is
 * compressed and uploaded through AvatarUploadCallback. Nickname and phone edits come back through
 * onActivityResult, and a "basetoken" event or a changed phone schedules a reload 500 ms later.
 */
package com.lanrefen.gusilu.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanrefen.gusilu.R;
import com.lanrefen.gusilu.base.BaseActivityImmersed;
import com.lanrefen.gusilu.base.TextHolder;
import com.lanrefen.gusilu.base.UrlConstants;
import com.lanrefen.gusilu.bean.User;
import com.lanrefen.gusilu.util.BitmapUtils;
import com.lanrefen.gusilu.util.NetworkUtil;
import com.lanrefen.gusilu.util.ToastUtil;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.wevey.selector.dialog.NormalSelectionDialog;
import com.yanzhenjie.permission.AndPermission;
import com.zhy.http.okhttp.OkHttpUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserInfoActivity extends BaseActivityImmersed implements View.OnClickListener {
    /**
     * cameraFile is read when the camera result (request 1) arrives; photoFile is whichever image
     * uploadAvatar sends next.
     */
    File cameraFile, photoFile;
    private ImageView backButton;
    private TextView titleText;
    private RelativeLayout avatarItem;
    private RelativeLayout nicknameItem;
    private RelativeLayout phoneItem;
    private RelativeLayout passwordItem;
    CircleImageView avatarView;
    TextView nameText;
    TextView mobileText;
    NormalSelectionDialog pickerDialog;
    /**
     * Taken from the login user in initData and used to fill the name, phone and avatar views.
     */
    User.UserBean user;
    /**
     * Filled in initView and given to the picker dialog, so its items appear in this order: camera
     * first, album second.
     */
    ArrayList<String> pickOptions = new ArrayList<>();
    String pendingAvatar;
    LinearLayout uploadProgressLayout;
    ProgressBar uploadProgress;

    private void requestPermissions() {
        // Request code 105 identifies this batch in onRequestPermissionsResult, which hands the
        // result back to AndPermission.
        AndPermission.with(this)
                .requestCode(105)// 请求码
                .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.ACCESS_FINE_LOCATION)
                .send();
    }

    /**
     * Keeps the other window flags and changes only the translucent-status bit.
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

    /**
     * Fetches the profile with the bearer token; UserInfoLoadCallback receives this activity to
     * apply the reply.
     */
    final void loadUserInfo(){
        OkHttpUtils
                .get()
                .addHeader("device", "android")
                .addHeader("Authorization", "Bearer " + mApplication.getLoginUser().getToken())
                .url(UrlConstants.userApiUrl)
                .build()
                .execute(new UserInfoLoadCallback(this));
    }
    /**
     * Refreshes the token; on success UserInfoTokenCallback posts "basetoken", and the user info
     * reloads.
     */
    final void requestToken() {
        OkHttpUtils
                .post()
                .addHeader("device", "android")
                .addHeader("Authorization", "Bearer " + mApplication.getLoginUser().getToken())
                .url(UrlConstants.refreshTokenApiUrl)
                .build()
                .execute(new UserInfoTokenCallback(this));
    }
    /**
     * Posts UserInfoRefreshTask to the UI thread, so callers on other threads can ask for a view
     * update.
     */
    final void refreshView(){
        runOnUiThread(new UserInfoRefreshTask(this));
    }
    private void uploadAvatar() {
        // A null photoFile makes the call do nothing, and no request is sent while offline.
        if (photoFile != null) {
            if (NetworkUtil.CheckConnection(this)) {
                // The progress layout is shown at 1 of 100 before the file is checked and sent.
                uploadProgressLayout.setVisibility(View.VISIBLE);
                uploadProgress.setMax(100);
                uploadProgress.setProgress(1);
                if (photoFile.exists()) {
                    // The upload sends the compressed copy whose path BitmapUtils returns, not
                    // photoFile itself.
                    String fileCompressUpload = BitmapUtils.compressImageUpload(photoFile.getAbsolutePath());
                    File mediaFile = new File(fileCompressUpload);
                    // The part name is the current time formatted as yyyyMMdd_hhmmss plus .jpg,
                    // sent under the form field "file".
                    final String fileName = new SimpleDateFormat("yyyyMMdd_hhmmss", Locale.CHINA)
                            .format(Calendar.getInstance(Locale.CHINA).getTime()) + ".jpg";
                    OkHttpUtils
                            .post()
                            .url(UrlConstants.avatarApiUrl)
                            .addFile("file", fileName, mediaFile)
                            .addHeader("device", "android")
                            .addHeader("Authorization", "Bearer " + mApplication.getLoginUser().getToken())
                            .build()
                            .execute(new AvatarUploadCallback(this));
                }
            } else {
                uploadProgressLayout.setVisibility(View.GONE);
                ToastUtil.showShort(this, "请检查网络");
            }
        }
    }

    @Override
    protected void initData() {
        titleText.setText("个人信息");
        user = mApplication.getLoginUser().getUser();
        // An empty avatar URL shows the bundled default; otherwise "@60w" is appended to the URL
        // and the default stays as placeholder while Glide loads.
        if (user.getAvatar().isEmpty()) {
            avatarView.setImageResource(R.mipmap.default_male);
        } else {
            Glide
                    .with(this)
                    .load(user.getAvatar() + "@60w")
                    .dontAnimate()
                    .placeholder(R.mipmap.default_male)
                    .into(avatarView);
        }
        // Enables the full-size viewer that the avatar_view click checks.
        mApplication.canLookPhoto = true;
        nameText.setText(user.getName());
        // An empty mobile shows the bind-phone prompt text instead of a number.
        if (!"".equals(user.getMobile())) {
            mobileText.setText(user.getMobile());
        } else {
            mobileText.setText("绑定手机");
        }
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_user_info);
        // Versions older than API 19 skip the translucent flag; the tint still applies.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //实现沉浸式状态栏
            setStatusBarTranslucent(true);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.mainfgcolor);
        // Registered before loadUserInfo may run below; paired with unregister in onDestroy.
        EventBus.getDefault().register(this);
        backButton = (ImageView) findViewById(R.id.header_back_button);
        titleText = (TextView) findViewById(R.id.titleTextView);
        avatarItem = (RelativeLayout) findViewById(R.id.avatar_item);
        nicknameItem = (RelativeLayout) findViewById(R.id.nickname_item);
        phoneItem = (RelativeLayout) findViewById(R.id.phone_item);
        passwordItem = (RelativeLayout) findViewById(R.id.password_item);
        avatarView = (CircleImageView) findViewById(R.id.avatar_view);
        nameText = (TextView) findViewById(R.id.nickname_text);
        mobileText = (TextView) findViewById(R.id.phone_view_text);
        uploadProgressLayout = (LinearLayout) findViewById(R.id.uploadProgressLayout);
        uploadProgress = (ProgressBar) findViewById(R.id.uploadProgressBar);

        pickOptions.add("拍照");
        pickOptions.add("从手机相册选择");

        // The flag is cleared before the load, so the reload happens once per request and not on
        // every later open.
        if (mApplication.needReloadUser) {
            mApplication.needReloadUser = false;
            loadUserInfo();
        }
        requestPermissions();
    }

    @Override
    protected void setListener() {
        nicknameItem.setOnClickListener(this);
        avatarItem.setOnClickListener(this);
        phoneItem.setOnClickListener(this);
        passwordItem.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the first path from the album result is used; an empty list stops with a toast.
        if (resultCode == RESULT_OK && requestCode == 233 && data != null) {
            ArrayList<String> photos = data.getStringArrayListExtra(
                    "SELECTED_PHOTOS");
            if (photos.isEmpty()) {
                ToastUtil.showShort(this, "选择照片出错！");
                return;
            }
            photoFile = new File(photos.get(0));
            uploadAvatar();
        }
        // The requestCode test comes before cameraFile.exists(), so the file is only touched for
        // request 1.
        if (resultCode == RESULT_OK && requestCode == 1 && cameraFile.exists()) {
            photoFile = cameraFile;
            uploadAvatar();
        }
        //修改昵称
        if (resultCode == RESULT_OK && requestCode == 1001) {
            String newName = data.getStringExtra("newname");
            nameText.setText(newName);
        }
        // After a phone change, UserInfoReloadTask reloads the profile 500 ms later.
        if (resultCode == RESULT_OK && requestCode == 1100) {
            new Handler().postDelayed(new UserInfoReloadTask(this), 500);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back_button:
                // Back always reports RESULT_CANCELED with an empty intent.
                this.setResult(RESULT_CANCELED, new Intent());
                finish();
                break;
            case R.id.nickname_item:
                Intent intent1 = new Intent(this, ResiveNickActivity.class);
                startActivityForResult(intent1, 1001);
                break;
            case R.id.phone_item:
                Intent intent2 = new Intent(this, RephoneActivity.class);
                startActivityForResult(intent2, 1100);
                break;
            case R.id.password_item:
                Intent intent3 = new Intent(this, SetPwdActivity.class);
                startActivity(intent3);
                break;
            case R.id.avatar_item:
                List<String> defPath = new ArrayList<>();
                defPath.add(getExternalFilesDir(Environment.DIRECTORY_DCIM).getPath());
                // A fresh dialog is built on every tap; PhotoPickDialogListener receives this
                // activity to act on the chosen item.
                pickerDialog = new NormalSelectionDialog.Builder(UserInfoActivity.this)
                        .setCanceledOnTouchOutside(true)
                        .setTitleHeight(50)
                        .setTitleText("上传头像")
                        .setTitleTextSize(14)
                        .setTitleTextColor(R.color.dialog_title_color)
                        .setItemHeight(50)
                        .setWidth(0.9f)
                        .setBackgroundColor(R.color.dialog_bg_color)
                        .setItemTextSize(20)
                        .setCancelButtonText("取消")
                        .setOnItemListener(new PhotoPickDialogListener(UserInfoActivity.this))
                        .setCancelable(true)
                        .build();
                pickerDialog.setDatas(pickOptions);
                pickerDialog.show();
                break;
            case R.id.avatar_view:
                // The viewer opens only while canLookPhoto is true.
                if (mApplication.canLookPhoto) {
                    Intent intent = new Intent(this, LookPhotoActivity.class);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        AndPermission.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters after super.onDestroy, so the bus stops delivering events to this activity.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TextHolder textHolder) {
        // Only "basetoken" is handled, by a reload through UserInfoDelayedReload 500 ms later on a
        // main-thread Handler.
        if (textHolder.getText().equals("basetoken")) {
            new Handler().postDelayed(new UserInfoDelayedReload(this), 500);
        }
    }
}
