package com.elranor.skyisland.app;

import android.app.Activity;

// Only what other files use (none of its members yet); step 7 writes the voice detail page.
public class VoiceDetailActivity extends Activity {
}
