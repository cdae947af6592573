package org.fmod;

import android.content.Context;

/**
 * Stand-in for the FMOD audio engine's device class, which cannot be had here. The engine's
 * output device is not rebuilt: init and close only keep and drop the context.
 */
public class FMODAudioDevice {

    private static Context context;

    public static void init(Context context) {
        FMODAudioDevice.context = context;
    }

    public static void close() {
        context = null;
    }
}
