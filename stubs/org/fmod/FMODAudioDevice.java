package org.fmod;

import android.content.Context;

/**
 * Stand-in for the FMOD audio engine's device class, which cannot be had here. The engine's
 * output device is not rebuilt: init and close do nothing.
 */
public class FMODAudioDevice {

    public static void init(Context context) {
    }

    public static void close() {
    }
}
