/*
 * Wraps one MediaPlayer that plays a single file at a time and tells a MediaPlayerListener when
 * that file stops. play resets the player and prepares the new file asynchronously; playback
 * starts in onPrepared. Both pause and natural completion report the current path and then clear
 * it. destroy must be called last, because it releases the player and drops it.
 */
package com.dalvivia.funnyvoice.folder;

import android.media.MediaPlayer;

import java.io.IOException;

public class MediaPlayControl implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {

    private MediaPlayer mediaPlayer;
    private MediaPlayerListener listener;
    private String currentFilePath;

    public MediaPlayControl(MediaPlayerListener listener) {
        this.listener = listener;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnPreparedListener(this);
    }

    public void play(String filePath) {
        // A file that is still playing is stopped first, so the listener learns it ended before
        // the new one starts.
        if (mediaPlayer.isPlaying()) {
            pause();
        }
        try {
            mediaPlayer.reset();
            // The path is cleared before setDataSource, so a file that fails to load leaves no
            // path to report.
            currentFilePath = "";
            mediaPlayer.setDataSource(filePath);
            mediaPlayer.prepareAsync();
            // Set once prepareAsync returns; the sound itself starts later, in onPrepared.
            currentFilePath = filePath;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void pause() {
        // Does nothing while idle or still preparing. Completion is reported before stop and
        // reset, so the listener gets the path that is being stopped.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            listener.completion(currentFilePath);
            mediaPlayer.stop();
            mediaPlayer.reset();
            currentFilePath = "";
        }
    }

    public void destroy() {
        pause();
        mediaPlayer.release();
        mediaPlayer = null;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        listener.completion(currentFilePath);
        currentFilePath = "";
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
    }

    interface MediaPlayerListener {
        void completion(String filePath);
    }
}
