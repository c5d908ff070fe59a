/*
 * Maps localized tip names to drawable ids in a static map shared by all instances. The
 * constructor fills it from string resources, picking one of two drawable sets by the language
 * resource. The static get then looks names up, so a SelectTip must be built before get is used.
 */
package com.elranor.skyisland.util;

import android.content.Context;

import com.elranor.skyisland.app.R;

import java.util.HashMap;
import java.util.Map;

public class SelectTip {
    static Map<String, Integer> map = new HashMap<String, Integer>();
    /**
     * Fields without a suffix hold the drawables ending in 1, and the suffixed fields hold the
     * plain ones; the zh branch uses the former.
     */
    int bofang = R.drawable.bofang1;
    int daoshu = R.drawable.daoshu1;
    int doge = R.drawable.doge1;
    int geren = R.drawable.geren1;
    int huatong = R.drawable.huatong1;
    int luyinwancheng = R.drawable.luyinwancheng1;
    int yinxiao = R.drawable.yinxiao1;

    int bofang1 = R.drawable.bofang;
    int daoshu1 = R.drawable.daoshu;
    int doge1 = R.drawable.doge;
    int geren1 = R.drawable.geren;
    int huatong1 = R.drawable.huatong;
    int luyinwancheng1 = R.drawable.luyinwancheng;
    int yinxiao1 = R.drawable.yinxiao;

    public SelectTip(Context context) {
        //根据资源中的语言类型选择对应的图标
        if (context.getResources().getString(R.string.lantype).equals("zh")) {
            map.put(context.getResources().getString(R.string.bofang), bofang);
            map.put(context.getResources().getString(R.string.daoshu), daoshu);
            map.put(context.getResources().getString(R.string.doge), doge);
            map.put(context.getResources().getString(R.string.geren), geren);
            map.put(context.getResources().getString(R.string.huatong), huatong);
            map.put(context.getResources().getString(R.string.luyinwancheng), luyinwancheng);
            map.put(context.getResources().getString(R.string.yinxiao), yinxiao);
        } else {
            map.put(context.getResources().getString(R.string.bofang), bofang1);
            map.put(context.getResources().getString(R.string.daoshu), daoshu1);
            map.put(context.getResources().getString(R.string.doge), doge1);
            map.put(context.getResources().getString(R.string.geren), geren1);
            map.put(context.getResources().getString(R.string.huatong), huatong1);
            map.put(context.getResources().getString(R.string.luyinwancheng), luyinwancheng1);
            map.put(context.getResources().getString(R.string.yinxiao), yinxiao1);
        }
    }

    public static int get(String name) {
        // Unboxing a missing entry throws NullPointerException for an unknown name.
        return map.get(name);
    }


}
