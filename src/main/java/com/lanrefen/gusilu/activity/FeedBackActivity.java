/*
 * Lets the user type product feedback, optionally attach one photo, and post both to the feedback
 * endpoint with the logged-in user's bearer token. Tapping the photo view opens a source dialog,
 * and PhotoSourceListener handles the choice. The resulting activity result sets selectedFile.
 * onResume then decodes and shows that file and sets hasPhoto. Submit captures the text into
 * content, checks the network, and calls uploadFeedback, which sends multipart data with or
 * without the file. FeedBackCallback receives the response.
 */
package com.lanrefen.gusilu.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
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
import com.lanrefen.gusilu.callback.ApiCallback;
import com.lanrefen.gusilu.util.Bimp;
import com.lanrefen.gusilu.util.BitmapUtils;
import com.lanrefen.gusilu.util.HttpUtils;
import com.lanrefen.gusilu.util.NetworkUtil;
import com.lanrefen.gusilu.util.ToastUtil;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.wevey.selector.dialog.NormalSelectionDialog;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * @describe:产品反馈
 */
public class FeedBackActivity extends BaseActivityImmersed implements View.OnClickListener {

    private Button sendButton, submitButton;
    private EditText contentEdit;
    private ImageView photoView;
    private TextView titleView;
    private ImageView backView;
    NormalSelectionDialog photoDialog;
    /**
     * Target of a camera capture. It is read when a request-code-1 result arrives, so it must be
     * assigned before that result comes back or the exists() call fails.
     */
    File cameraFile;
    /**
     * The image chosen from the camera or the gallery. Activity results set it, and removing the
     * photo clears it. showSelectedPhoto and uploadFeedback both read it.
     */
    private File selectedFile;
    /**
     * Set only after the selected image has been decoded and shown. It decides which upload branch
     * runs.
     */
    private boolean hasPhoto;
    /**
     * Captured from the text box at submit time, so uploadFeedback sends what the box held when
     * the button was tapped.
     */
    private String content;
    /**
     * Item labels for the photo source dialog, added in initView.
     */
    ArrayList<String> photoOptions = new ArrayList<>();
    /**
     * One callback instance, created with this activity, serves both upload branches.
     */
    ApiCallback uploadCallback = new FeedBackCallback(this);

    @Override
    protected void initView() {
        setContentView(R.layout.activity_feedback);
        sendButton = (Button) findViewById(R.id.btn_feedback_send);
        submitButton = (Button) findViewById(R.id.btn_feedback_commit);
        contentEdit = (EditText) findViewById(R.id.et_feedback_contact);
        photoView = (ImageView) findViewById(R.id.iv_feedback_photo);
        titleView = (TextView) findViewById(R.id.tv_center);
        backView = (ImageView) findViewById(R.id.iv_right);
        photoOptions.add("拍照");
        photoOptions.add("从手机相册选择");
        // The translucent status flag is applied only on KitKat and later. The tint manager then
        // colours the area behind the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setStatusBarTranslucent(true);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.material_bluegrey_custom);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setStatusBarTranslucent(boolean makeTranslucent) {
        Window window = getWindow();
        WindowManager.LayoutParams winParams = window.getAttributes();
        // OR sets only the translucent bit, and AND with its complement clears only that bit, so
        // other window flags stay as they were.
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (makeTranslucent) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        // Writing the params back applies the changed flags to the window.
        window.setAttributes(winParams);
    }

    @Override
    protected void setListener() {
        submitButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        photoView.setOnClickListener(this);
        backView.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        titleView.setText("提交产品反馈");
    }

    /**
     * Relies on state set earlier: content from the submit tap, plus hasPhoto and selectedFile
     * from the photo flow. A logged-in user with a token must also exist.
     */
    final void uploadFeedback() {
        if (hasPhoto) {// 有图片的话直接上传文件和内容
            // Uploads the compressed copy at the path the helper returns, under the form field
            // "file". The original image is not sent.
            String file = BitmapUtils.compressImageUpload(selectedFile.getAbsolutePath());
            File photo = new File(file);
            OkHttpUtils
                    .post()
                    .url(UrlConstants.feedbackApiUrl)
                    .addFile("file", photo.getName(), photo)
                    .addParams("content", content)
                    .addHeader("device", "android")
                    .addHeader("Authorization", "Bearer " + mApplication.getLoginUser().getToken())
                    .build()
                    .execute(uploadCallback);
        } else {// 没图片的话直接上传内容
            OkHttpUtils
                    .post()
                    .url(UrlConstants.feedbackApiUrl)
                    .addParams("content", content)
                    .addHeader("device", "android")
                    .addHeader("Authorization", "Bearer " + mApplication.getLoginUser().getToken())
                    .build()
                    .execute(uploadCallback);
        }
    }

    private void showPhotoDialog() {
        photoDialog = new NormalSelectionDialog.Builder(FeedBackActivity.this)
                .setCanceledOnTouchOutside(true)
                .setTitleHeight(50)
                .setTitleText("上传图片")
                .setTitleTextSize(14)
                .setTitleTextColor(R.color.title_color)
                .setItemHeight(50)
                .setWidth(0.9f)
                .setBackgroundColor(R.color.common_text_color_pressed)
                .setItemTextSize(20)
                .setCancelButtonText("取消")
                .setOnItemListener(new PhotoSourceListener(this))
                .setCancelable(true)
                .build();
        // The dialog is rebuilt on each tap, and its items come from photoOptions.
        photoDialog.setDatas(photoOptions);
        photoDialog.show();
    }

    /**
     * Runs on every resume. If decoding throws IOException, the method returns, and both the image
     * and hasPhoto stay unchanged.
     */
    private void showSelectedPhoto() {
        if (selectedFile != null) {
            Bitmap bitmap = null;
            try {
                bitmap = Bimp.revitionImageSize(selectedFile.getAbsolutePath());
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            photoView.setImageBitmap(bitmap);
            // hasPhoto turns true only after the bitmap is shown. A failed decode therefore never
            // causes a file upload.
            hasPhoto = true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 233 returns a path list under SELECTED_PHOTOS. Only the first path is used.
        if (resultCode == RESULT_OK && requestCode == 233) {
            if (data != null) {
                ArrayList<String> picturesPath = data
                        .getStringArrayListExtra("SELECTED_PHOTOS");
                if (picturesPath.isEmpty()) {
                    ToastUtil.showShort(this, "选择照片出错！");
                } else {
                    selectedFile = new File(picturesPath.get(0));
                }
            }
        }
        // Request code 1 is the camera. Its file is accepted only if it exists on disk.
        if (resultCode == RESULT_OK && requestCode == 1) {
            if (cameraFile.exists()) {
                selectedFile = cameraFile;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        showSelectedPhoto();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_right:// 返回
                finish();
                break;
            // The send button closes the screen just like back. It does not submit anything.
            case R.id.btn_feedback_send:
                finish();
                break;
            case R.id.btn_feedback_commit:// 提交反馈
                // The empty check uses the untrimmed text, so whitespace-only feedback passes.
                content = contentEdit.getText().toString();
                if (content.isEmpty()) {
                    ToastUtil.showShort(this, "内容不能为空！");
                } else {
                    if (NetworkUtil.CheckConnection(this)) {
                        uploadFeedback();
                    } else {
                        ToastUtil.showShort(this, "请检查网络");
                    }
                }
                break;
            case R.id.iv_feedback_photo:// 选择照片
                // With no photo, the tap opens the source dialog. With a photo, the image and the
                // selected file are reset and the next submit sends text only.
                if (!hasPhoto) {
                    showPhotoDialog();
                } else {
                    photoView.setImageResource(R.drawable.feedback_photo);
                    hasPhoto = false;
                    selectedFile = null;
                }
                break;
        }
    }


    /**
     * Posts with the current user's token and no parameters; the result goes to
     * FeedBackTokenCallback.
     */
    public void refreshToken() {
        FeedBackTokenCallback callback = new FeedBackTokenCallback(this);
        HttpUtils.post(UrlConstants.refreshTokenApiUrl, mApplication.getLoginUser().getToken(), null,
                true, false, null, "", callback);
    }
}
