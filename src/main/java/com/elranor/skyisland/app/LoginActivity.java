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
import com.elranor.skyisland.entity.BundleImpl;
import com.elranor.skyisland.entity.ListenerManager;
import com.elranor.skyisland.entity.User;
import com.elranor.skyisland.util.OnCompleteCallback;
import com.elranor.skyisland.view.ProgressBarWhite;

// An Activity that shows the login window
public class LoginActivity extends Activity {

    private User user;
    // Progress Bar
    private ProgressBarWhite progressBar;
    // EditText
    private EditText userName;
    private EditText password;

    // Button
    private Button loginButton;
    private Button backButton;
    private TextView toRegisterButton;

    // SharePreferences
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        user = new User();

        userName = (EditText)findViewById(R.id.login_username);
        password = (EditText)findViewById(R.id.login_password);
        loginButton = (Button)findViewById(R.id.login_loginbutton);
        toRegisterButton = (TextView)findViewById(R.id.login_register);
        backButton = (Button)findViewById(R.id.login_record_back);

        progressBar = new ProgressBarWhite(LoginActivity.this);

        // WelActivity reads the signed-in user again when USERNAME is stored
        sharedPreferences = getSharedPreferences("USER_INFO", Activity.MODE_PRIVATE);
        editor = sharedPreferences.edit();

        ListenerManager.getListenerManager().addListener(backButton, "backButtonListener", this);
        ListenerManager.getListenerManager().addListener(loginButton, "loginButtonOnClick", this);
        ListenerManager.getListenerManager().addListener(toRegisterButton, "toRegisterButtonOnClick", this);
    }

    public void backButtonListener(){
        Intent intent = new Intent(LoginActivity.this,ContentActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.login, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // Logs in; a user without a nickname goes on to complete the profile
    private void loginButtonOnClick() {

        if (userName.getText().toString().trim().equals("") || password.getText().toString().trim().equals("")) {
            Toast.makeText(LoginActivity.this, getString(R.string.login_toast_cantbenull), Toast.LENGTH_SHORT).show();
            return;
        }

        user.setUsername(userName.getText().toString());
        user.setPassword(password.getText().toString());

        user.setOnLoginCallback(new OnCompleteCallback() {
            @Override
            public void callback() {
                progressBar.dismiss();
                editor.putString("USERNAME",userName.getText().toString());
                editor.remove("PASSWORD");
                editor.commit();
                // ContentActivity opens on the "me" page after a login
                BundleImpl.FROM_LOGIN_TO_CONTENT = true;
                Intent intent;
                if (user.getNickname() == null) {
                    intent = new Intent(LoginActivity.this,ImproveActivity.class);
                } else {
                    intent = new Intent(LoginActivity.this,ContentActivity.class);
                }
                startActivity(intent);
                finish();
            }
        });

        user.setOnLoginFailedCallback(new User.OnLoginFieldCallback() {
            @Override
            public void callback(AVException e) {
                progressBar.dismiss();
                switch (e.getCode()){
                    case 210: Toast.makeText(LoginActivity.this, getString(R.string.login_toast_wrongpassword), Toast.LENGTH_SHORT).show(); break;
                    case 211: Toast.makeText(LoginActivity.this, getString(R.string.login_toast_nouser), Toast.LENGTH_SHORT).show(); break;
                    default: Toast.makeText(LoginActivity.this, getString(R.string.login_toast_failed)+"："+e.getCode(), Toast.LENGTH_SHORT).show(); break;
                }
            }
        });

        user.login();
        progressBar.show();
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(LoginActivity.this,ContentActivity.class);
        startActivity(intent);
        finish();
    }

    private void toRegisterButtonOnClick(){
        Intent intent = new Intent(LoginActivity.this,RegisterActivity.class);
        startActivity(intent);
        finish();
    }

}
