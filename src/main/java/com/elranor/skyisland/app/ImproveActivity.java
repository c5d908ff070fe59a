package com.elranor.skyisland.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Toast;

import com.avos.avoscloud.AVUser;
import com.elranor.skyisland.entity.ListenerManager;
import com.elranor.skyisland.entity.NetFiles;
import com.elranor.skyisland.entity.User;
import com.elranor.skyisland.util.OnCompleteCallback;
import com.elranor.skyisland.view.ProgressBarWhite;

import java.io.File;
import java.io.FileNotFoundException;

// An Activity where a new user completes the profile: nickname, gender, intro and head picture
public class ImproveActivity extends Activity {

    private User user;
    private ProgressBarWhite progressBar;

    private ImageView headPic;
    private EditText nickname;
    private RadioButton male;
    private EditText intro;
    private Button saveButton;

    // 头像对话框：拍照或相册
    private AlertDialog dialogHead;
    // The camera and the gallery both write the picture here
    private Uri imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp.jpg"));
    // The chosen picture; null until one is chosen
    private Bitmap headBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_improve);

        user = new User();

        headPic = (ImageView)findViewById(R.id.improve_head_pic);
        nickname = (EditText)findViewById(R.id.improve_nickname);
        male = (RadioButton)findViewById(R.id.improve_male);
        intro = (EditText)findViewById(R.id.improve_intro);
        saveButton = (Button)findViewById(R.id.improve_savebutton);

        progressBar = new ProgressBarWhite(ImproveActivity.this);

        // 初始化changeHead对话框
        AlertDialog.Builder dialogBuilderHead = new AlertDialog.Builder(this);
        dialogBuilderHead.setMessage(getString(R.string.dialogmessage));
        dialogBuilderHead.setTitle(getString(R.string.dialog_title));
        // Request 1: a photo from the camera
        dialogBuilderHead.setPositiveButton(getString(R.string.dialog_button_type), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                startActivityForResult(intent, 1);
            }
        });
        // Request 2: a square crop from the gallery
        dialogBuilderHead.setNegativeButton(getString(R.string.dialog_button_type_2), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setType("image/*");
                intent.putExtra("crop", "true");
                intent.putExtra("aspectX", 1);
                intent.putExtra("aspectY", 1);
                intent.putExtra("outputX", 300);
                intent.putExtra("outputY", 300);
                intent.putExtra("scale", true);
                intent.putExtra("return-data", false);
                intent.putExtra("output", imageUri);
                intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                startActivityForResult(intent, 2);
            }
        });
        dialogHead = dialogBuilderHead.create();

        ListenerManager.getListenerManager().addListener(headPic, "headPicOnClick", this);
        ListenerManager.getListenerManager().addListener(saveButton, "saveButtonOnClick", this);
    }

    private void headPicOnClick() {
        dialogHead.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if ((requestCode == 1 || requestCode == 2) && resultCode == RESULT_OK) {
            try {
                Bitmap bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(imageUri));
                if (bitmap != null) {
                    headBitmap = bitmap;
                    headPic.setImageBitmap(bitmap);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    // Checks that the nickname is free, then saves the profile and goes to the content page
    private void saveButtonOnClick() {
        final String name = nickname.getText().toString();

        user.setOnExistThisNikenameCallback(new OnCompleteCallback() {
            @Override
            public void callback() {
                progressBar.dismiss();
                Toast.makeText(ImproveActivity.this, getString(R.string.improve_toast_nicknametaken), Toast.LENGTH_SHORT).show();
            }
        });

        user.setOnNotExistNikenameCallback(new OnCompleteCallback() {
            @Override
            public void callback() {
                // setCurrentUser reads the server fields, so the form's values go in after it
                user.setCurrentUser(AVUser.getCurrentUser());
                user.setNickname(name);
                // 1 男 2 女
                user.setGender(male.isChecked() ? "1" : "2");
                user.setIntro(intro.getText().toString());
                // saveImproveInformation always uploads a picture: the default one when none was chosen
                Bitmap bitmap = headBitmap != null ? headBitmap : BitmapFactory.decodeResource(getResources(), R.drawable.default_head_pic);
                user.setHead_pic(NetFiles.bitmapToAvFile(bitmap));
                user.setOnSaveImproveInformationCallback(new OnCompleteCallback() {
                    @Override
                    public void callback() {
                        progressBar.dismiss();
                        Intent intent = new Intent(ImproveActivity.this, ContentActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });
                user.saveImproveInformation();
            }
        });

        user.readNikeName(name);
        progressBar.show();
    }

}
