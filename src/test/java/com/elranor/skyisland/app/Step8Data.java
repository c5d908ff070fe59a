package com.elranor.skyisland.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.SaveCallback;
import com.avos.avoscloud.SignUpCallback;

import java.util.List;

/** Users and voices made through the cloud replacement, and list rows as the app binds them. */
class Step8Data {

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A signed-up user with a profile; the new user becomes the current one. */
    static AVUser user(String nickname) {
        AVUser user = new AVUser();
        user.setUsername(nickname + System.nanoTime());
        user.setPassword("secret1");
        user.setEmail(user.getUsername() + "@example.com");
        user.put("nickname", nickname);
        user.put("gender", "1");
        user.put("head_pic", "http://127.0.0.1:9/head.png");
        for (String count : new String[]{"recordnumber", "followernumber", "followeenumber"}) {
            user.put(count, 0);
        }
        user.signUpInBackground(new SignUpCallback() {
            public void done(AVException e) {
            }
        });
        return user;
    }

    static AVObject voice(AVUser publisher, String description, boolean isPublic) {
        AVObject voice = new AVObject("Voice");
        voice.put("publisher", publisher.getObjectId());
        voice.put("description", description);
        voice.put("voice_file", new AVFile("v.mp3", new byte[]{1}));
        voice.put("cover", "http://127.0.0.1:9/cover.png");
        for (String count : new String[]{"length", "views", "like", "comment", "share", "recommend"}) {
            voice.put(count, 0);
        }
        voice.put("tag", "fun");
        voice.put("permission", isPublic);
        voice.put("nickname", publisher.get("nickname"));
        voice.put("gender", "1");
        voice.put("head_pic", publisher.get("head_pic"));
        voice.saveInBackground(new SaveCallback() {
            public void done(AVException e) {
            }
        });
        return voice;
    }

    /** The stored object with that id. */
    static AVObject fetch(String className, String id) {
        final AVObject[] found = new AVObject[1];
        AVQuery<AVObject> query = new AVQuery<AVObject>(className);
        query.whereEqualTo("objectId", id);
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                found[0] = list.get(0);
            }
        });
        idle();
        return found[0];
    }

    /** Row i of an XListView (its header is position 0), bound by the list's adapter. */
    static View row(ListView list, int i) {
        return list.getAdapter().getView(i + 1, null, list);
    }

    /** The number of rows, without the header and footer. */
    static int rows(ListView list) {
        return list.getAdapter().getCount() - 2;
    }
}
