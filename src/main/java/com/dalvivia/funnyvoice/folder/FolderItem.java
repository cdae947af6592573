/*
 * Describes one recorded file as a list row: its name, absolute path, a playing flag that starts
 * false, and an icon chosen by a number at the end of the file name.
 */
package com.dalvivia.funnyvoice.folder;

import com.dalvivia.funnyvoice.utils.RecordFileUtil;

import java.io.File;

public class FolderItem {

    private String name;
    private int iconResId;
    private boolean isPlaying;
    private String filePath;

    public FolderItem(File file) {

        this.filePath = file.getAbsolutePath();
        this.isPlaying = false;
        this.name = file.getName();

        // Takes the text after the last underscore. For example, "rec_3.wav" gives "3.wav",
        // indexOf(".") is 1 and the parsed index is 3. A name with no dot makes substring throw,
        // which is caught, so the index stays 0.
        String iconStr = file.getName().split("_")[file.getName().split("_").length - 1];
        int startIndex = iconStr.indexOf(".");
        int iconIndex = 0;
        try {
            iconIndex = Integer.valueOf(iconStr.substring(0, startIndex));
        } catch (Exception e) {
            // keep the default icon
        }

        // Numbers past the end of VOICE_CHAGE_ICON fall back to the first icon.
        if (iconIndex > RecordFileUtil.VOICE_CHAGE_ICON.length - 1) {
            iconIndex = 0;
        }

        this.iconResId = RecordFileUtil.VOICE_CHAGE_ICON[iconIndex];
    }

    public FolderItem setPlaying(boolean playing) {
        isPlaying = playing;
        return this;
    }

    public int getIconResId() {
        return iconResId;
    }

    public String getName() {
        return name;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public String getFilePath() {
        return filePath;
    }
}
