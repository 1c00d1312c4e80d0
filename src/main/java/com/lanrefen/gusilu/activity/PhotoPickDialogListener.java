package com.lanrefen.gusilu.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.widget.Button;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;

/**
 * Position 0 takes a camera photo. Any other position goes to the photopicker call.
 */
class PhotoPickDialogListener implements com.wevey.selector.dialog.b {
    final UserInfoActivity userInfoActivity;

    PhotoPickDialogListener(UserInfoActivity userInfoActivity) {
        this.userInfoActivity = userInfoActivity;
    }

    @Override
    public void a(Button button, int position) {
        if (position == 0) {
            File sdCardDir = Environment.getExternalStorageDirectory();
            // Kept on the activity so the captured file is still known when request 1 returns.
            userInfoActivity.cameraFile = new File(
                    sdCardDir,
                    new DateFormat().format(
                            "yyyyMMdd_hhmmss",
                            Calendar.getInstance(Locale.CHINA)
                    ) + ".jpg"
            );
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(
                    MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(userInfoActivity.cameraFile)
            );
            // Request code 1 is for the camera and 233 for the picker, so results can be told
            // apart.
            userInfoActivity.startActivityForResult(intent, 1);
        } else {
            me.iwf.photopicker.e.a()
                    .a(1)
                    .c(false)
                    .b(false)
                    .a(false)
                    .a(userInfoActivity, 233);
        }
        // Runs for both choices, after the next screen was started.
        userInfoActivity.pickerDialog.b();
    }
}
