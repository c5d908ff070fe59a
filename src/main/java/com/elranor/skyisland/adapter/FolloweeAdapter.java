/*
 * Declares an empty public class with no members or behavior.
 */
package com.elranor.skyisland.adapter;

public class FolloweeAdapter {
}
