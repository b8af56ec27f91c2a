/*
 * Stand-in for the maker's vdframework library, which can't be had here: keeps the app context and
 * the debug switch the library is started with.
 */
package com.norrolin.vdframework_android.utils;

import android.content.Context;

public class AppDataManager {
    private static final AppDataManager INSTANCE = new AppDataManager();

    private Context context;
    private boolean debug;

    public static AppDataManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, boolean debug) {
        this.context = context.getApplicationContext();
        this.debug = debug;
    }
}
