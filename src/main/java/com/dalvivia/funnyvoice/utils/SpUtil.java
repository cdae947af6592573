/*
 * Wraps one private SharedPreferences file in a lazily created singleton that reads and writes
 * boolean flags such as the first-open marker.
 */
package com.dalvivia.funnyvoice.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalvivia.funnyvoice.App;

/**
 * 需要使用到sp数据保存的地方在这
 */

public class SpUtil {
    private SharedPreferences sp;
    private static final String SP_NAME = "funny_voice_sp";

    //是否首次打开
    public static final String FIRST_OPEN = "first_open";

    /**
     * The instance is built only when getInstance first touches Holder, and JVM class
     * initialization makes that happen once.
     */
    private static class Holder{
        private static final SpUtil INSTANCE = new SpUtil();
    }

    public static SpUtil getInstance(){
        return Holder.INSTANCE;
    }

    private SpUtil(){
        sp = App.getInstance().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public void setBoolean(String key, boolean value){
        // apply commits to memory at once and writes to disk asynchronously.
        sp.edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defaultValue){
        return sp.getBoolean(key, defaultValue);
    }
}
