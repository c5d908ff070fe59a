package com.elranor.skyisland.app;

import android.app.Activity;

// The shortest form that opens; step 4 writes the main screen.
public class ContentActivity extends Activity {
}
