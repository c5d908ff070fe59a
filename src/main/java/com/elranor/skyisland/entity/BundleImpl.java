/*
 * Holds a single mutable static flag, shared process-wide, starting false.
 */
package com.elranor.skyisland.entity;

/**
 * 从登录页跳转至内容页时使用的标记
 */
public class BundleImpl {

    static public boolean FROM_LOGIN_TO_CONTENT = false;

}
