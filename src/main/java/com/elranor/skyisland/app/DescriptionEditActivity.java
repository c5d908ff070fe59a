package com.elranor.skyisland.app;

import android.app.Activity;

// Only what other files use (none of its members yet); step 5 writes the intro editor.
public class DescriptionEditActivity extends Activity {
}
