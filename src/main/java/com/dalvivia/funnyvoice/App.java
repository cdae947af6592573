package com.dalvivia.funnyvoice;

import android.app.Application;

/**
 * The application named in the manifest; RecordFileUtil and SpUtil read it through getInstance.
 */
public class App extends Application {

    private static App instance;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
