/*
 * Drives the register, login and profile screens through their own views against the backend that
 * AVUser and AVQuery reach here. The helper type fills in fields, clicks, settles the main looper
 * and returns the activity the click started, so null means the screen stayed where it was.
 * Addresses and nicknames carry System.nanoTime, so tests sharing one store never collide. The
 * current AVUser is shared state: newUser leaves its user logged in, and tests log out when they
 * need a signed-out screen.
 */
package com.elranor.skyisland.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.GetCallback;
import com.avos.avoscloud.SignUpCallback;
import com.elranor.skyisland.entity.BundleImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

// Register, log in and complete the profile, as a user does it
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    /**
     * Runs everything queued on the main looper, so callbacks posted by background calls have
     * arrived before the asserts.
     */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // A user made through the cloud replacement; logged in afterwards, as sign-up does
    private static String newUser(String nickname) {
        AVUser u = new AVUser();
        String mail = "u" + System.nanoTime() + "@mail.org";
        u.setUsername(mail);
        u.setPassword("secret1");
        u.setEmail(mail);
        // recordnumber starts at 0. A null nickname leaves the user without one, which is what
        // sends login to the profile screen.
        u.put("recordnumber", 0);
        if (nickname != null) u.put("nickname", nickname);
        // Errors are ignored; settle lets the sign-up complete before the address is returned.
        u.signUpInBackground(new SignUpCallback() { public void done(AVException e) {} });
        settle();
        return mail;
    }

    private static Intent type(Activity a, int button, Object... idsAndTexts) {
        // Arguments alternate view id and text, so their count must be even and the types must
        // match the casts.
        for (int i = 0; i < idsAndTexts.length; i += 2)
            ((EditText) a.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
        a.findViewById(button).performClick();
        settle();
        // Takes the next started activity off the shadow, so a second call does not see it again;
        // null when the click started none.
        return shadowOf(a).getNextStartedActivity();
    }

    private static Intent register(Activity a, String mail, String p1, String p2) {
        return type(a, R.id.register_registerbutton, R.id.register_username, mail,
                R.id.register_password, p1, R.id.register_confirmation_password, p2);
    }

    private static Intent login(Activity a, String mail, String password) {
        return type(a, R.id.login_loginbutton, R.id.login_username, mail, R.id.login_password, password);
    }

    private static void assertToast(Activity a, int id) {
        // Only the start must match, so a toast that appends text after the resource string still
        // passes.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(a.getString(id)));
    }

    private static SharedPreferences prefs(Activity a) {
        // The screens' own preferences file, checked for the stored username and for never holding
        // a password.
        return a.getSharedPreferences("USER_INFO", Activity.MODE_PRIVATE);
    }

    @Test
    public void registerRefusesBadInput() {
        String taken = newUser(null);
        Activity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Each bad input is refused with its own toast. Empty fields start no screen.
        assertNull(register(a, "", "", ""));
        assertToast(a, R.string.register_toast_cantbenull);
        register(a, "not-a-mail", "secret1", "secret1");
        assertToast(a, R.string.register_toast_notmatch);
        register(a, "a@b.org", "abc", "abc");
        assertToast(a, R.string.register_toast_tooshort);
        register(a, "a@b.org", "secret1", "secret2");
        assertToast(a, R.string.register_toast_passnotmatch);
        // An address already signed up by newUser is refused by the backend, and again no screen
        // is started.
        assertNull(register(a, taken, "secret1", "secret1"));
        assertToast(a, R.string.register_toast_usernametaken);
    }

    @Test
    public void registerSignsUpAndGoesToImprove() {
        Activity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        String mail = "r" + System.nanoTime() + "@mail.org";
        Intent next = register(a, mail, "secret1", "secret1");
        assertToast(a, R.string.register_toast_successful);
        assertEquals(ImproveActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(mail, AVUser.getCurrentUser().getUsername());
        // Sign-up must not store the password on the device.
        assertFalse(prefs(a).contains("PASSWORD"));
        // The register screen finishes itself, so Back does not return to it.
        assertTrue(a.isFinishing());
    }

    @Test
    public void loginWithWrongPasswordIsRefused() {
        String mail = newUser("n" + System.nanoTime());
        AVUser.logOut();
        Activity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertNull(login(a, mail, "wrong12"));
        assertToast(a, R.string.login_toast_wrongpassword);
        assertNull(AVUser.getCurrentUser());
    }

    @Test
    public void loginWithNicknameGoesToContent() {
        String mail = newUser("n" + System.nanoTime());
        AVUser.logOut();
        // Cleared first, so the true asserted below can only come from this login.
        BundleImpl.FROM_LOGIN_TO_CONTENT = false;
        Activity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent next = login(a, mail, "secret1");
        assertEquals(ContentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(mail, AVUser.getCurrentUser().getUsername());
        assertEquals(mail, prefs(a).getString("USERNAME", ""));
        assertFalse(prefs(a).contains("PASSWORD"));
        assertTrue(BundleImpl.FROM_LOGIN_TO_CONTENT);
    }

    @Test
    public void loginWithoutNicknameGoesToImprove() {
        String mail = newUser(null);
        AVUser.logOut();
        Activity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent next = login(a, mail, "secret1");
        assertEquals(ImproveActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void improveRefusesTakenNickname() {
        String nick = "n" + System.nanoTime();
        newUser(nick);
        // The second user becomes current, while the first one holds the nickname typed below.
        newUser(null);
        Activity a = Robolectric.buildActivity(ImproveActivity.class).setup().get();
        assertNull(type(a, R.id.improve_savebutton, R.id.improve_nickname, nick));
        assertToast(a, R.string.improve_toast_nicknametaken);
        // The refusal leaves the current user's nickname unset.
        assertNull(AVUser.getCurrentUser().get("nickname"));
    }

    @Test
    public void improveSavesTheProfileWithAChosenPicture() throws Exception {
        newUser(null);
        String id = AVUser.getCurrentUser().getObjectId();
        Activity a = Robolectric.buildActivity(ImproveActivity.class).setup().get();
        // the gallery hands back a 20x20 picture in the file it was told to write
        a.findViewById(R.id.improve_head_pic).performClick();
        // The negative button of the picture dialog leads to the gallery pick whose intent is read
        // next.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        settle();
        Intent pick = shadowOf(a).getNextStartedActivity();
        Bitmap chosen = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        // The output extra is the Uri the screen wants the picture written to; the test writes a
        // PNG there, doing the gallery's part.
        FileOutputStream out = new FileOutputStream(((Uri) pick.getParcelableExtra("output")).getPath());
        chosen.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // The result carries no data, so the screen has to read the file it named itself.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, null);
        // Female is saved as gender "2", as the assert below checks.
        a.findViewById(R.id.improve_female).performClick();
        String nick = "n" + System.nanoTime();
        Intent next = type(a, R.id.improve_savebutton, R.id.improve_nickname, nick, R.id.improve_intro, "hello");
        assertEquals(ContentActivity.class.getName(), next.getComponent().getClassName());

        final AVUser[] saved = new AVUser[1];
        // Reads the user back from the store by id, so the asserts check what the save wrote, not
        // the in-memory object.
        AVUser.getQuery().whereEqualTo("objectId", id).getFirstInBackground(new GetCallback<AVUser>() {
            public void done(AVUser u, AVException e) { saved[0] = u; }
        });
        settle();
        assertEquals(nick, saved[0].getString("nickname"));
        assertEquals("2", saved[0].getString("gender"));
        assertEquals("hello", saved[0].getString("intro"));
        // Downloads the uploaded head picture from its saved URL. A width of 20 shows that the
        // chosen bitmap itself was uploaded.
        HttpURLConnection c = (HttpURLConnection) new URL(saved[0].getString("head_pic")).openConnection();
        InputStream in = c.getInputStream();
        Bitmap served = BitmapFactory.decodeStream(in);
        in.close();
        assertEquals(20, served.getWidth());
    }
}
