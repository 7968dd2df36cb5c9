/*
 * Starts the camera to capture a photo into a JPEG in the public Pictures directory and returns
 * the file's path to the caller. The target file is chosen before the capture intent is sent and
 * saved in the instance state under "camera". If the activity is recreated while the camera is
 * open, onCreate restores that path instead of starting a second capture. RESULT_OK for request
 * code 3 returns the path in the extra "path"; any other result code finishes without setting a
 * result.
 */
package com.evvadex.insplay.ui.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.evvadex.insplay.Utils;

import java.io.File;

public class CoolActivity extends AppCompatActivity {

    File mCameraFile;

    private void startCamera() {
        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The file name is the current time in milliseconds plus ".jpg", so captures started a
        // millisecond or more apart get distinct files.
        mCameraFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), System.currentTimeMillis()+".jpg");
        i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCameraFile));
        // Request code 3 is the only case onActivityResult handles.
        startActivityForResult(i, 3);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed capture finishes with no result, so the caller gets RESULT_CANCELED.
        if (resultCode != RESULT_OK) {
            finish();
            return;
        }
        switch (requestCode) {
            case 3:
                String path = mCameraFile.getAbsolutePath();
                Intent intent = new Intent();
                intent.putExtra("path", path);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        Utils.setActivityTheme(this);
        super.onCreate(savedInstanceState);
        if(savedInstanceState != null && savedInstanceState.containsKey("camera")) {
            mCameraFile = new File(savedInstanceState.getString("camera"));
        }
        else {
            startCamera();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both branches of onCreate set mCameraFile, so the path saved here is the one the camera
        // writes to.
        outState.putString("camera", mCameraFile.getAbsolutePath());
    }
}
