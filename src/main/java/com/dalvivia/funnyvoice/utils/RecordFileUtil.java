/*
 * Resolves where recordings and voice-changed WAV outputs are stored, under a root directory
 * chosen once when the class loads. The raw recording sits at one fixed name in the root. Each
 * changed output gets a timestamped name in a "voice" subdirectory, which the listing method reads
 * back. Two parallel tables pair effect name strings with their icons.
 */
package com.dalvivia.funnyvoice.utils;

import android.os.Environment;

import com.dalvivia.funnyvoice.App;
import com.dalvivia.funnyvoice.R;

import java.io.File;
import java.util.Calendar;
import java.util.List;

public class RecordFileUtil {
    /**
     * Effect display names; entry i matches icon i in VOICE_CHAGE_ICON, and both tables hold 24
     * entries in the same order.
     */
    public static final int[] VOICE_CHANGE_NAME = new int[]{R.string.voice_normal, R.string.voice_drunk, R.string.voice_cave, R.string.voice_monster,
            R.string.voice_quirrel, R.string.voice_helium, R.string.voice_hexafloride, R.string.voice_murf, R.string.voice_robot,
            R.string.voice_chorus, R.string.voice_death, R.string.voice_fast, R.string.voice_backwards, R.string.voice_kid,
            R.string.voice_alien, R.string.voice_bathroom, R.string.voice_bee, R.string.voice_oldradio, R.string.voice_underwater,
            R.string.voice_fan, R.string.voice_telephone, R.string.voice_space, R.string.voice_lowbattery, R.string.voice_wolf
    };
    public static final int[] VOICE_CHAGE_ICON = new int[]{R.drawable.normal, R.drawable.suv_drunk, R.drawable.suv_cave, R.drawable.suv_monster,
            R.drawable.quirrel, R.drawable.suv_helium, R.drawable.suv_hexafloride, R.drawable.murf, R.drawable.robot,
            R.drawable.suv_chorus, R.drawable.suv_death, R.drawable.suv_fast, R.drawable.suv_backwards, R.drawable.suv_kid,
            R.drawable.suv_alien, R.drawable.suv_bathroom, R.drawable.suv_bee, R.drawable.oldradio, R.drawable.suv_underwater,
            R.drawable.suv_fan, R.drawable.suv_telephone, R.drawable.pace, R.drawable.suv_lowbattery, R.drawable.suv_wolf
    };
    private static final String TAG = RecordFileUtil.class.getSimpleName();
    private static String ROOT_PATH;
    private static String RECORD_AUDIO_FILE = "record.wav";

    static {
        File ext = null;
        // App-specific external storage is used only when media is mounted and getExternalFilesDir
        // returns non-null; otherwise the internal files directory becomes the root, so ROOT_PATH
        // is always set before any getter runs.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            ext = App.getInstance().getExternalFilesDir(null);
        }
        ROOT_PATH = (ext != null ? ext : App.getInstance().getFilesDir()).getAbsolutePath();
        //Create dir if not exist
        FileUtils.createOrExistsDir(ROOT_PATH);
    }

    //获取录制的音频文件
    public static String getRecordAudioFile() {
        // The name is constant, so every call returns the same path.
        return new File(ROOT_PATH, RECORD_AUDIO_FILE).getAbsolutePath();
    }

    //获取voice变声文件
    public static String getVoiceChangeFile(int changeType, String filePrefix) {
        // All date-time parts are read from this one Calendar, so they describe the same instant.
        Calendar calendar = Calendar.getInstance();
        String voiceDir = ROOT_PATH + File.separator + "voice";
        FileUtils.createOrExistsDir(voiceDir);

        // MONTH is zero-based, hence the +1, and no field is zero-padded. Example: prefix "rec",
        // changeType 103 at 14:05:09 yields rec_year_month_day_14_5_9_3.wav, the type written
        // minus 100.
        String fileName = new StringBuilder(filePrefix).append("_")
                .append(calendar.get(Calendar.YEAR)).append("_")
                .append(calendar.get(Calendar.MONTH) + 1).append("_")
                .append(calendar.get(Calendar.DAY_OF_MONTH)).append("_")
                .append(calendar.get(Calendar.HOUR_OF_DAY)).append("_")
                .append(calendar.get(Calendar.MINUTE)).append("_")
                .append(calendar.get(Calendar.SECOND)).append("_")
                .append(changeType - 100).append(".wav").toString();

        return new File(voiceDir, fileName).getAbsolutePath();
    }

    public static List<File> getVoiceChangeFileList() {
        // Builds the same voice directory path as getVoiceChangeFile, but does not create it
        // first.
        String voiceDir = ROOT_PATH + File.separator + "voice";
        return FileUtils.listFilesInDir(voiceDir);
    }

}
