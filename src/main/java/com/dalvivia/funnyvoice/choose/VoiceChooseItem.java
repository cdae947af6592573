/*
 * Holds one voice effect row: its icon resource, display name, effect index and whether it is
 * shown as playing, which starts false and is the only field that can change.
 */
package com.dalvivia.funnyvoice.choose;

public class VoiceChooseItem {

    private int iconResId;
    private String name;
    private boolean isPlaying;
    private int index;

    public VoiceChooseItem(int iconResId, String name, int index) {
        this.iconResId = iconResId;
        this.name = name;
        this.index = index;
        isPlaying = false;
    }

    public int getIconResId() {
        return iconResId;
    }

    public String getName() {
        return name;
    }

    public int getIndex() {
        return index;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public VoiceChooseItem setPlaying(boolean playing) {
        isPlaying = playing;
        return this;
    }
}
