package com.elranor.skyisland.app;

import android.app.Activity;
import android.net.Uri;
import android.os.Environment;
import android.widget.Button;

import com.elranor.skyisland.entity.Voice;

import java.io.File;

// Only the members other files use; step 6 writes the record-and-publish screen.
public class CreationActivity extends Activity {

    /**
     * 相机拍照保存的位置
     */
    public static Uri picUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "pic.jpg"));
    /**
     * 裁剪后图片保存的位置
     */
    public static Uri imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp.jpg"));

    public Button uploadButton;
    public Button loginButton;
    public boolean justGetSession = false;
    public boolean shareToFacebook = false;
    public Voice voice;

    public void resetBackButton() {
    }

    public void setToNextStep() {
    }
}
