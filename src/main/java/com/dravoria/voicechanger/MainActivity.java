/*
 * Drives native voice-effect playback and saving for one recorded file behind the VoiceControl
 * calls. onCreate initialises the audio device and starts a thread that runs the native main loop;
 * later calls only pass effect indices to native methods. At most one playback is tracked at a
 * time through isPlaying and currentPlayValue, and a timer sized from the recording's duration
 * ends it and reports the index to the listener. Effect 22 and its save form 122 also step a
 * frequency value down from 9 to 3 on timed delays taken from arrayBattery.
 */
package com.dravoria.voicechanger;

import android.content.Context;
import android.os.Handler;

import com.dalvivia.funnyvoice.utils.RecordFileUtil;

import org.fmod.FMODAudioDevice;

public class MainActivity implements VoiceControl , Runnable {
    //加载资源库
    static {
        // Loaded once when the class is initialised, before any native method below can be called.
        System.loadLibrary("fmodL");
        System.loadLibrary("stlport_shared");
        System.loadLibrary("example");
    }

    private boolean mainThreadStarted = false;

    private boolean activeBattery = false;

    /**
     * Created on the thread that constructs this object, so every posted runnable, including the
     * frequency steps, runs on that thread's looper.
     */
    private Handler handler = new Handler(), playHandler = new Handler(), saveHandler = new Handler();
    private final Runnable playFreqRunnable = new PlayFreqRunnable(), saveFreqRunnable = new SaveFreqRunnable();


    private Context context;

    private String recordFile;

    private long recordTime;

    private Thread modThread;

    private boolean isPlaying = false;

    /**
     * -1 whenever nothing is playing.
     */
    private int currentPlayValue = -1;

    private VoicePlayStopListener stopListener;

    /**
     * Countdown values for the play and save frequency steps; each starts at 9, and the steps stop
     * once it reaches 2.
     */
    private int freq, freq2;

    private float[] arrayBattery;

    public interface VoicePlayStopListener {
        void stop(int index);
    }

    public MainActivity(Context context, String recordFile, long recordTime, VoicePlayStopListener stopListener) {
        this.context = context;
        this.recordFile = recordFile;
        this.recordTime = recordTime;
        this.stopListener = stopListener;
    }

    //活动创建
    public void onCreate() {
        // Device setup, the native create state and the delay table all come before the FMOD
        // thread starts main.
        FMODAudioDevice.init(context);
        modThread = new Thread(this, "FMOD");
        setStateCreate();
        initializeBattery();
        // On a new instance the flag is false, so the first call starts the thread; only a repeat
        // call would run main on the caller's thread.
        if (mainThreadStarted) {
            main(recordFile);
        } else {
            modThread.start();
            mainThreadStarted = true;
        }
    }

    @Override
    public void onStart() {
        setStateStart();
    }

    @Override
    public void onStop() {
        setStateStop();
    }

    @Override
    public void onDestroy() {
        // Pending stops, steps and ends of saves are dropped, as they would call into the engine
        // released below. join blocks until the native main returns on the FMOD thread.
        handler.removeCallbacksAndMessages(null);
        playHandler.removeCallbacksAndMessages(null);
        saveHandler.removeCallbacksAndMessages(null);
        release();
        setStateDestroy();
        try {
            modThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        FMODAudioDevice.close();
    }

    @Override
    public void callPlaySound(final int index) {
        // Any request while something plays first ends the current effect and reports it, then
        // recurses once, now with isPlaying false, to start index; this includes a repeat tap on
        // the same index.
        if (isPlaying) {
            playHandler.removeCallbacksAndMessages(null);
            // Passes the current value to soundPlay again; for 22 that takes the branch that
            // cancels the frequency steps and releases the sound.
            soundPlay(currentPlayValue);
            stopListener.stop(currentPlayValue);
            isPlaying = false;
            currentPlayValue = -1;
            callPlaySound(index);
        } else {
            isPlaying = true;
            currentPlayValue = index;
            soundPlay(index);
            // Ends the playback after its computed duration unless a newer request removes this
            // runnable first.
            playHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    soundPlay(currentPlayValue);
                    stopListener.stop(currentPlayValue);
                    isPlaying = false;
                    currentPlayValue = -1;
                }
            } , getPlaySoundTime(index));
        }

    }

    @Override
    public void callSaveSound(final int index, String name) {
        // A save also ends any running playback, with the same reporting as callPlaySound.
        if (isPlaying) {
            playHandler.removeCallbacksAndMessages(null);
            soundPlay(currentPlayValue);
            stopListener.stop(currentPlayValue);
            isPlaying = false;
            currentPlayValue = -1;
        }
        saveSound(index , RecordFileUtil.getVoiceChangeFile(index , name));
        // 122 is effect 22 offset for saving, and it gets its own step countdown through freq2 and
        // updateFreqSave.
        if (index == 122) {
            freq2 = 9;
            handler.postDelayed(saveFreqRunnable, (long)(arrayBattery[9 - freq2]));
        }
        // Saves are cancelled only by onDestroy. After the duration the listener receives the
        // index (>= 100) and the save is released.
        saveHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                stopListener.stop(index);
                releaseSave();
            }
        } , getPlaySoundTime(index));
    }

    public void run() {
        main(recordFile);
    }

    private void initializeBattery() {
        arrayBattery = new float[8];
        // recordTime * 10 / k is integer division, done before the float division by 8; for
        // recordTime 9000, entries 0 to 2 are 1125, 1250 and 1406.25, and timeBattery sums all
        // eight.
        arrayBattery[0] = recordTime * 10 / 10 / 8.0F;
        arrayBattery[1] = recordTime * 10 / 9 / 8.0F;
        arrayBattery[2] = recordTime * 10 / 8 / 8.0F;
        arrayBattery[3] = recordTime * 10 / 7 / 8.0F;
        arrayBattery[4] = recordTime * 10 / 6 / 8.0F;
        arrayBattery[5] = recordTime * 10 / 5 / 8.0F;
        arrayBattery[6] = recordTime * 10 / 4 / 8.0F;
        arrayBattery[7] = recordTime * 10 / 3 / 8.0F;
        timeBattery = arrayBattery[0] + arrayBattery[1] + arrayBattery[2] + arrayBattery[3] + arrayBattery[4] + arrayBattery[5] + arrayBattery[6] + arrayBattery[7];
        // Reset so the next soundPlay(22) starts the steps instead of cancelling them.
        activeBattery = false;
    }

    private void soundPlay(int value) {
        // Effect 22 toggles: one call starts playback and the step countdown, and the next cancels
        // the countdown and releases the sound instead of calling playSound.
        if (value == 22) {
            if (activeBattery) {
                activeBattery = false;
                handler.removeCallbacks(playFreqRunnable);
                releaseSound();
            } else {
                activeBattery = true;
                freq = 9;
                handler.postDelayed(playFreqRunnable, (long)(arrayBattery[9 - freq]));
                playSound(value);
            }
        } else {
            // Other values drop any pending step, then go straight to playSound.
            handler.removeCallbacks(playFreqRunnable);
            playSound(value);
        }
    }

    private float timeBattery;

    //获取播放时长
    private long getPlaySoundTime(int index) {
        int actionIndex;
        // Save indices (100 and up) share the durations of their playback index; for example, 104
        // maps to case 4, giving 3000 for recordTime 5000.
        if (index >= 100) {
            actionIndex = index - 100;
        } else {
            actionIndex = index;
        }
        long recordSoundTime = 0;
        switch (actionIndex) {
            case 0:
                recordSoundTime = recordTime;
                break;
            case 1:
                recordSoundTime = recordTime * 2;
                break;
            case 2:
                recordSoundTime = recordTime + 3;
                break;
            case 3:
                recordSoundTime = recordTime * 2;
                break;
            case 4:
                recordSoundTime = recordTime * 3 / 5;
                break;
            case 5:
                recordSoundTime = recordTime;
                break;
            case 6:
                recordSoundTime = recordTime;
                break;
            case 7:
                recordSoundTime = recordTime;
                break;
            case 8:
                recordSoundTime = recordTime * 10 / 9;
                break;
            case 9:
                recordSoundTime = recordTime;
                break;
            case 10:
                recordSoundTime = recordTime * 3 / 2;
                break;
            case 11:
                recordSoundTime = recordTime / 2;
                break;
            case 12:
                recordSoundTime = recordTime;
                break;
            case 13:
                recordSoundTime = recordTime;
                break;
            case 14:
                recordSoundTime = recordTime;
                break;
            case 15:
                recordSoundTime = recordTime;
                break;
            case 16:
                recordSoundTime = recordTime * 5 / 9;
                break;
            case 17:
                recordSoundTime = recordTime;
                break;
            case 18:
                recordSoundTime = recordTime;
                break;
            case 19:
                recordSoundTime = recordTime;
                break;
            case 20:
                recordSoundTime = recordTime;
                break;
            case 21:
                recordSoundTime = recordTime;
                break;
            case 22:
                recordSoundTime = (long) (timeBattery);
                break;
            case 23:
                recordSoundTime = recordTime * 2;
                break;
            // Unknown indices return 0, so their end timer fires with no delay.
            default:
                break;
        }
        return recordSoundTime;
    }

    /**
     * Implemented natively and resolved from the libraries loaded in the static block.
     */
    private native void main(String recordFile);
    private native void playSound(int value);
    private native void saveSound(int value , String saveFile);
    private native void releaseSave();
    private native void createSound(String recordFile);
    private native void releaseSound();
    private native void release();
    private native String getButtonLabel(int value);
    private native void buttonUp(int value);
    private native void updateFreq(int freq);
    private native void updateFreqSave(int freq);
    private native void setStateCreate();
    private native void setStateDestroy();
    private native void setStateStart();
    private native void setStateStop();

    class PlayFreqRunnable implements Runnable {
        public void run() {
            // Each run sends the current value and then decrements it, so updateFreq receives 9
            // down to 3, seven calls, preceded by delays arrayBattery[0] to [6]. The eighth run,
            // after arrayBattery[7], does nothing, so the whole sequence spans timeBattery, the
            // duration of effect 22.
            if (freq > 2) {
                updateFreq(freq--);
                handler.postDelayed(playFreqRunnable, (long)(arrayBattery[9 - freq]));
            }
        }
    }

    class SaveFreqRunnable implements Runnable {
        public void run() {
            // Same countdown as PlayFreqRunnable, driven by freq2 and sent through updateFreqSave.
            if (freq2 > 2) {
                updateFreqSave(freq2--);
                handler.postDelayed(saveFreqRunnable, (long)(arrayBattery[9 - freq2]));
            }
        }
    }


}
