/*
 * Drives the effects screen under Robolectric. setUp writes a short recording to the record file
 * path, starts the screen through its start helper from a throwaway caller activity, and looks up
 * the effects list. Tests click the play and save icons in list rows, then advance the main
 * looper's clock with idle. The play icon's source drawable tells them whether a preview is
 * running. Every expected stop time is built from RECORD_TIME, the recording length passed to
 * start.
 */
package com.dalvivia.funnyvoice.choose;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvivia.funnyvoice.R;
import com.dalvivia.funnyvoice.utils.RecordFileUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

/**
 * The effects screen over the engine's stand-in libraries in stubs/.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class VoiceChooseActivityTest {

    /**
     * Recording length in milliseconds handed to the screen. For example, Drunk's preview is
     * expected to end at 2 * 1000 = 2000 ms.
     */
    private static final long RECORD_TIME = 1000;

    private final File recordFile = new File(RecordFileUtil.getRecordAudioFile());
    /**
     * Twelve bytes that begin with the RIFF tag. The save test compares the saved file byte for
     * byte against this array.
     */
    private final byte[] recording = {'R', 'I', 'F', 'F', 1, 2, 3, 4, 5, 6, 7, 8};
    private ActivityController<VoiceChooseActivity> controller;
    private VoiceChooseActivity activity;
    private RecyclerView recycler;

    @Before
    public void setUp() throws Exception {
        // The record folder may not exist on a fresh run, and mkdirs creates it so the write below
        // can succeed.
        recordFile.getParentFile().mkdirs();
        Files.write(recordFile.toPath(), recording);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // start only builds an intent on the caller. That intent is taken back from the caller's
        // shadow to build the screen, so the path and time extras arrive through the real start
        // path.
        VoiceChooseActivity.start(caller, recordFile.getAbsolutePath(), RECORD_TIME);
        controller = Robolectric.buildActivity(VoiceChooseActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup();
        activity = controller.get();
        recycler = activity.findViewById(R.id.recycler_voice);
    }

    /**
     * Runs pending main-looper work first so the adapter has laid out its rows, because
     * findViewHolderForAdapterPosition returns null for a row that is not laid out. The h2000dp
     * qualifier on the class gives a tall screen, so the tests can reach every row up to index 23
     * this way.
     */
    private View row(int index) {
        shadowOf(Looper.getMainLooper()).idle();
        return recycler.findViewHolderForAdapterPosition(index).itemView;
    }

    /**
     * Reports which drawable resource the row's play ImageView was created from. The tests read
     * R.drawable.play as idle and R.drawable.pause as previewing.
     */
    private int playIcon(int index) {
        ImageView play = row(index).findViewById(R.id.image_voice_play);
        return shadowOf(play.getDrawable()).getCreatedFromResId();
    }

    /**
     * Advances the main looper's clock by millis and runs every task that falls due within that
     * span, which is how a scheduled stop gets to fire.
     */
    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void listsAllTwentyFourEffects() {
        // Each of the 24 rows must show the name at the same index of VOICE_CHANGE_NAME and must
        // start with the idle play icon.
        assertEquals(24, recycler.getAdapter().getItemCount());
        for (int i = 0; i < 24; i++) {
            TextView name = row(i).findViewById(R.id.text_voice_name);
            assertEquals(activity.getString(RecordFileUtil.VOICE_CHANGE_NAME[i]), name.getText().toString());
            assertEquals(R.drawable.play, playIcon(i));
        }
    }

    @Test
    public void previewStopsByItselfAfterTheEffectsDuration() {
        // Drunk lasts twice the recording.
        row(1).findViewById(R.id.image_voice_play).performClick();
        assertEquals(R.drawable.pause, playIcon(1));
        // At 2 * 1000 - 10 = 1990 ms the preview must still run, and 10 ms later it must have
        // stopped, which pins the stop to exactly 2000 ms.
        idle(2 * RECORD_TIME - 10);
        assertEquals(R.drawable.pause, playIcon(1));
        idle(10);
        assertEquals(R.drawable.play, playIcon(1));

        // Low battery steps through updateFreq; its eight step delays add up to 1786 ms here.
        row(22).findViewById(R.id.image_voice_play).performClick();
        // After 1780 ms, just short of the 1786 ms of steps, the preview still runs. At 2780 ms in
        // total it must be over.
        idle(1780);
        assertEquals(R.drawable.pause, playIcon(22));
        idle(RECORD_TIME);
        assertEquals(R.drawable.play, playIcon(22));
    }

    @Test
    public void anotherEffectStopsTheFirst() {
        row(0).findViewById(R.id.image_voice_play).performClick();
        // Clicking row 3 while row 0 previews must switch row 0 back to the play icon at once.
        row(3).findViewById(R.id.image_voice_play).performClick();
        assertEquals(R.drawable.play, playIcon(0));
        assertEquals(R.drawable.pause, playIcon(3));
        // The first effect's auto-stop was cancelled: only the second one's is still due.
        idle(RECORD_TIME);
        assertEquals(R.drawable.pause, playIcon(3));
        idle(RECORD_TIME);
        assertEquals(R.drawable.play, playIcon(3));
    }

    @Test
    public void saveWritesTheRecordingAndClosesTheDialogAfterTheDuration() throws Exception {
        // Saving row 22 shows a dialog and writes the file before any time passes. The saved file
        // is found by the effect's name plus an underscore, and its name must end in _22.wav, the
        // row index.
        row(22).findViewById(R.id.image_voice_save).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        List<File> saved = RecordFileUtil.getVoiceChangeFileList();
        File file = saved.stream().filter(f -> f.getName().startsWith(
                activity.getString(R.string.voice_lowbattery) + "_")).findFirst().get();
        assertTrue(file.getName().endsWith("_22.wav"));
        assertArrayEquals(recording, Files.readAllBytes(file.toPath()));
        // Deleted here so other tests that list the voice folder do not find it.
        file.delete();

        // The dialog is still up at 1000 ms and must be gone by 3000 ms in total.
        idle(RECORD_TIME);
        assertTrue(dialog.isShowing());
        idle(2 * RECORD_TIME);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void destroyLeavesNoEngineCallbackQueued() {
        // Starts a save on row 1 and a preview on row 22, so both kinds of scheduled callback are
        // pending when the screen is destroyed.
        row(1).findViewById(R.id.image_voice_save).performClick();
        row(22).findViewById(R.id.image_voice_play).performClick();
        controller.destroy();
        // Removes the file from the save above so later tests that list the folder do not see it.
        for (File file : RecordFileUtil.getVoiceChangeFileList()) {
            file.delete();
        }
        // The screen's own work ends well before the engine's first step (125 ms here). The engine
        // is released by now: a pending stop, step or end of save would call into it.
        idle(100);
        // getNextScheduledTaskTime is Duration.ZERO only when the main looper holds no scheduled
        // task, so any callback the screen left queued fails this check.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }
}
