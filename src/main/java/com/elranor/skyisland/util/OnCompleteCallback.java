/*
 * Declares one no-argument callback method with no result for listeners to implement.
 */
package com.elranor.skyisland.util;

public interface OnCompleteCallback {
    public abstract void callback();
}
