package com.elranor.skyisland.app;

import android.app.Activity;

// The shortest form that opens; step 2 writes the profile screen.
public class ImproveActivity extends Activity {
}
