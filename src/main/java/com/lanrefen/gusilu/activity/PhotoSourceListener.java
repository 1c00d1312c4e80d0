/*
 * Handles FeedBackActivity's photo source dialog. Item 0 starts the system camera writing to a new
 * file named from the current time, and any other index opens PhotoPicker for one image with no
 * preview, GIFs or camera. Results come back under request codes 1 and 233, and the dialog is
 * dismissed either way.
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

class PhotoSourceListener implements DialogOnItemClickListener {
    final FeedBackActivity activity;

    PhotoSourceListener(FeedBackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(Button button, int index) {
        if (index == 0) {
            File folder = Environment.getExternalStorageDirectory();
            String picname = DateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";
            // The file is kept on the activity because, with EXTRA_OUTPUT set, the camera writes
            // the image to this path instead of returning it in the result.
            activity.cameraFile = new File(folder, picname);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(activity.cameraFile));
            activity.startActivityForResult(intent, 1);

        } else {

            PhotoPicker.builder().setPhotoCount(1).setPreviewEnabled(false).setShowGif(false).setShowCamera(false).
                    start(activity, 233);
        }

        activity.photoDialog.dismiss();
    }
}
