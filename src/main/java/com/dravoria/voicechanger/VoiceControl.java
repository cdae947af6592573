/*
 * Lifecycle hooks plus play and save requests, keyed by effect index.
 */
package com.dravoria.voicechanger;

public interface VoiceControl{

    void onCreate();
    void onStart();
    void onStop();
    void onDestroy();

    void callPlaySound(int index);
    void callSaveSound(int index, String name);
}
