/*
 * Handles the avatar source dialog. Item 0 opens the camera, which writes to a timestamped JPEG in
 * external storage (request code 1). Any other item opens PhotoPicker for one photo, with no GIFs,
 * preview or camera (request code 233). The dialog is dismissed after either choice.
 */
package com.lanrefen.gusilu.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.widget.Button;

import com.wevey.selector.dialog.DialogOnItemClickListener;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;

import me.iwf.photopicker.PhotoPicker;

class PhotoPickDialogListener implements DialogOnItemClickListener {
    final UserInfoActivity userInfoActivity;

    PhotoPickDialogListener(UserInfoActivity userInfoActivity) {
        this.userInfoActivity = userInfoActivity;
    }

    @Override
    public void onItemClick(Button button, int position) {
        if (position == 0) {
            File sdCardDir = Environment.getExternalStorageDirectory();
            // The file is named yyyyMMdd_hhmmss.jpg from the current time. It is kept in
            // cameraFile because, with EXTRA_OUTPUT set, the camera writes the photo to that file
            // rather than returning it.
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
            // The result handler tells the two sources apart by request code: 1 for the camera
            // here, 233 for the picker below.
            userInfoActivity.startActivityForResult(intent, 1);
        } else {
            PhotoPicker.builder()
                    .setPhotoCount(1)
                    .setPreviewEnabled(false)
                    .setShowGif(false)
                    .setShowCamera(false)
                    .start(userInfoActivity, 233);
        }
        userInfoActivity.pickerDialog.dismiss();
    }
}
