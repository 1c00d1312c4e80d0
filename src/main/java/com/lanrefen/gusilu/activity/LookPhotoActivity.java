/*
 * Shows the logged-in user's avatar in a zoomable PhotoView under a tinted translucent status bar.
 * If the avatar string is empty, the screen shows the default head image and a prompt to set an
 * avatar. Otherwise Glide loads the avatar, with the same default as a placeholder.
 */
package com.lanrefen.gusilu.activity;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import com.bumptech.glide.Glide;
import com.lanrefen.gusilu.R;
import com.lanrefen.gusilu.base.BaseActivityImmersed;
import com.lanrefen.gusilu.util.ToastUtil;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import uk.co.senab.photoview.PhotoView;

public class LookPhotoActivity extends BaseActivityImmersed {

    private PhotoView avatarView;

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_look_photo);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setStatusBarTranslucent(true);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.main_color);
        avatarView = (PhotoView) findViewById(R.id.civ_describe_head);
        // This check reads mApplication.getLoginUser().getUser(), so it needs a logged-in user
        // with a non-null avatar string.
        if (mApplication.getLoginUser().getUser().getAvatar().isEmpty()) {
            ToastUtil.showShort(this, "请设置头像");
            avatarView.setImageResource(R.drawable.default_head);
        } else {
            // dontAnimate shows the loaded image without a fade, and the placeholder fills the
            // view until loading completes.
            Glide.with(this).load(mApplication
                    .getLoginUser()
                    .getUser()
                    .getAvatar())
                    .dontAnimate().placeholder(R.drawable.default_head)
                    .into(avatarView);
        }

    }

    @Override
    protected void setListener() {

    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setStatusBarTranslucent(boolean makeTranslucent) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (makeTranslucent) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Clearing the Glide request tied to the view stops any pending load from writing into the
        // destroyed activity's view.
        Glide.clear(avatarView);
        finish();
    }
}
