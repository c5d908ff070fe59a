package com.elranor.skyisland.app;

import android.app.Activity;

// Only what other files use (none of its members yet); step 8 writes the messages screen.
public class MessageActivity extends Activity {
}
