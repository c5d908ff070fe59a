package com.elranor.skyisland.app;

import android.app.Activity;

// Only what other files use (none of its members yet); step 6 writes the first-time tip screen.
public class TipActivity extends Activity {
}
