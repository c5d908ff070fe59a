package com.elranor.skyisland.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.avos.avoscloud.AVUser;
import com.elranor.skyisland.entity.User;
import com.elranor.skyisland.util.OnCompleteCallback;
import com.elranor.skyisland.view.FaceEditText;

/**
 * 编辑个人简介：HomePageActivity 以请求码 8 启动，原简介在 "text" 里；
 * 保存到当前用户后，把新简介放在 "string" 里返回。返回键不带结果。
 */
public class DescriptionEditActivity extends Activity {

    private User user;
    private FaceEditText descriptionEdit;
    private Button saveButton;
    private Button backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_description_edit);

        user = new User();
        user.setCurrentUser(AVUser.getCurrentUser());

        descriptionEdit = (FaceEditText) findViewById(R.id.description_edit);
        // 简介里可能有 [e_NN] 表情
        String text = getIntent().getStringExtra("text");
        if (text != null) {
            descriptionEdit.setFaceText(text);
        }

        saveButton = (Button) findViewById(R.id.description_save);
        backButton = (Button) findViewById(R.id.description_back);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveButtonListener();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 保存简介，服务器回调后返回结果
     */
    public void saveButtonListener() {
        final String text = descriptionEdit.getText().toString();
        user.setIntro(text);
        user.setOnChangeIntroCallback(new OnCompleteCallback() {
            @Override
            public void callback() {
                Intent intent = new Intent();
                intent.putExtra("string", text);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        user.changeIntro();
    }
}
