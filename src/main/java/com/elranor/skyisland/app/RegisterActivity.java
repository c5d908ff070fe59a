package com.elranor.skyisland.app;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.elranor.skyisland.entity.ListenerManager;
import com.elranor.skyisland.entity.User;
import com.elranor.skyisland.util.OnCompleteCallback;
import com.elranor.skyisland.view.ProgressBarWhite;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

// An Activity that shows the register window
public class RegisterActivity extends Activity {

    private User user;
    // Progress Bar
    private ProgressBarWhite progressBar;
    // EditText
    private EditText userName;
    private EditText password;
    private EditText password2;

    // Button
    private Button registerButton;
    private Button backButton;
    private TextView toLoginButton;

    // SharePreferences
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;

    // Overrides the Activity.onCreate()
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        user = new User();

        userName = (EditText)findViewById(R.id.register_username);
        password = (EditText)findViewById(R.id.register_password);
        password2 = (EditText)findViewById(R.id.register_confirmation_password);
        registerButton = (Button)findViewById(R.id.register_registerbutton);
        toLoginButton = (TextView)findViewById(R.id.register_login);

        backButton = (Button)findViewById(R.id.register_record_back);

        progressBar = new ProgressBarWhite(RegisterActivity.this);

        // SharePreferences
        sharedPreferences = getSharedPreferences("USER_INFO", Activity.MODE_PRIVATE);
        editor = sharedPreferences.edit();

        ListenerManager.getListenerManager().addListener(backButton, "backButtonListener", this);


        ListenerManager.getListenerManager().addListener(registerButton, "RegisterButtonOnClick", this);
        ListenerManager.getListenerManager().addListener(toLoginButton, "toLoginButtonOnClick", this);


    }

    public void backButtonListener(){
       Intent intent = new Intent(RegisterActivity.this,ContentActivity.class);
       startActivity(intent);
       finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.register, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // Validates the input fields and registers the user
    private void RegisterButtonOnClick() {

        if (userName.getText().toString().trim().equals("") || password.getText().toString().trim().equals("") || password2.getText().toString().trim().equals("")) {
            Toast.makeText(RegisterActivity.this, getString(R.string.register_toast_cantbenull), Toast.LENGTH_SHORT).show();
        } else if(!checkUserName(userName.getText().toString())){
            Toast.makeText(RegisterActivity.this, getString(R.string.register_toast_notmatch), Toast.LENGTH_SHORT).show();
        } else if(password.length() < 6){
            Toast.makeText(RegisterActivity.this, getString(R.string.register_toast_tooshort), Toast.LENGTH_SHORT).show();
        } else if (password.getText().toString().equals(password2.getText().toString())) {

            user.setUsername(userName.getText().toString());
            user.setPassword(password.getText().toString());

            user.setOnRegisterCallback(new OnCompleteCallback() {
                @Override
                public void callback() {
                    progressBar.dismiss();
                    Toast.makeText(RegisterActivity.this, getString(R.string.register_toast_successful), Toast.LENGTH_SHORT).show();
                    user.login();
                    editor.putString("USERNAME",userName.getText().toString());
                    editor.remove("PASSWORD");
                    editor.commit();
                    Intent intent = new Intent(RegisterActivity.this,ImproveActivity.class);
                    startActivity(intent);
                    finish();
                }
            });

            user.setOnRegisterFailedCallback(new User.OnRegisterFieldCallback() {
                @Override
                public void callback(AVException e) {
                    progressBar.dismiss();
                    switch (e.getCode()){
                        case 1: Toast.makeText(RegisterActivity.this, getString(R.string.register_toast_servererror), Toast.LENGTH_SHORT).show(); break;
                        case 200: Toast.makeText(RegisterActivity.this, getString(R.string.register_toast_usernamemissing), Toast.LENGTH_SHORT).show(); break;
                        case 202: Toast.makeText(RegisterActivity.this, getString(R.string.register_toast_usernametaken), Toast.LENGTH_SHORT).show(); break;
                        case 203: Toast.makeText(RegisterActivity.this, getString(R.string.register_toast_usernametaken), Toast.LENGTH_SHORT).show(); break;
                        default: Toast.makeText(RegisterActivity.this, getString(R.string.register_toast_failed)+"："+e.getCode(), Toast.LENGTH_SHORT).show(); break;
                    }
                }
            });

            user.register(); // enable register
            progressBar.show();

        } else {
            Toast.makeText(RegisterActivity.this, getString(R.string.register_toast_passnotmatch), Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onBackPressed() {
        Intent intent =new Intent(RegisterActivity.this,ContentActivity.class);
        startActivity(intent);
        finish();
    }

    //验证邮箱
    public static boolean checkUserName(String userName){
        String regex = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(userName);
        return m.matches();
    }
    private void toLoginButtonOnClick(){
        Intent intent = new Intent(RegisterActivity.this,LoginActivity.class);
        startActivity(intent);
        finish();
    }

}
