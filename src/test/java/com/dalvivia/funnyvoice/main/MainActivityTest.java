/*
 * Exercises the recording screen under Robolectric: the first-launch consent dialog, the agreement
 * links, and recording into the record file. setUp resets FIRST_OPEN and deletes the record file,
 * so each test begins as a first launch with no recording. tearDown clears the scripted microphone
 * source. Recording tests grant both permissions and feed a microphone that emits a rising byte
 * counter. They then check the WAV header fields and that the data chunk is that counter from
 * zero, with nothing skipped or repeated.
 */
package com.dalvivia.funnyvoice.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.media.AudioManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.dalvivia.funnyvoice.R;
import com.dalvivia.funnyvoice.choose.VoiceChooseActivity;
import com.dalvivia.funnyvoice.utils.RecordFileUtil;
import com.dalvivia.funnyvoice.utils.SpUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The two permissions the tap must request, in this order. The grant test compares the
     * requested array with this one exactly.
     */
    private static final String[] PERMISSIONS =
            {Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Path the screen records to. Because setUp removes it, the file exists only if recording
     * happened in that test.
     */
    private final File recordFile = new File(RecordFileUtil.getRecordAudioFile());

    @Before
    public void setUp() {
        // The preferences singleton outlives one test: every test begins as a first launch.
        SpUtil.getInstance().setBoolean(SpUtil.FIRST_OPEN, true);
        // mkdirs makes sure the folder exists for the recorder. The delete lets the denial test
        // assert that no file was created.
        recordFile.getParentFile().mkdirs();
        recordFile.delete();
    }

    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
    }

    private static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void firstLaunchAsksConsentAndAgreeingIsRemembered() {
        // Volume is set to 1 first, and launching must raise STREAM_MUSIC to three quarters of the
        // maximum. With integer division a maximum of 15 gives 15 * 3 / 4 = 11.
        AudioManager audioManager = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
        launch();
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        assertEquals(max * 3 / 4, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PrivacyDialog);
        assertTrue(dialog.isShowing());
        // Back must not dismiss the consent dialog.
        dialog.onBackPressed();
        assertTrue("the consent dialog cannot be cancelled", dialog.isShowing());

        // Agreeing dismisses the dialog and stores FIRST_OPEN as false. The default of true passed
        // to getBoolean would show if nothing had been stored.
        dialog.findViewById(R.id.text_agree).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(SpUtil.getInstance().getBoolean(SpUtil.FIRST_OPEN, true));

        // Reset so that getLatestDialog reports only dialogs from the second launch, which must
        // show none.
        ShadowDialog.reset();
        launch();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void decliningConsentFinishesTheScreen() {
        MainActivity activity = launch();
        // Declining finishes the screen and leaves FIRST_OPEN true, so the next launch again
        // counts as a first launch.
        ShadowDialog.getLatestDialog().findViewById(R.id.text_determine).performClick();
        assertTrue(activity.isFinishing());
        assertTrue(SpUtil.getInstance().getBoolean(SpUtil.FIRST_OPEN, true));
    }

    @Test
    public void agreementLinksOpenTheirAddresses() {
        MainActivity activity = launch();
        activity.findViewById(R.id.text_user).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(MainActivity.USER_URL, intent.getDataString());
        activity.findViewById(R.id.text_privacy).performClick();
        assertEquals(MainActivity.PRIVACY_URL, shadowOf(activity).getNextStartedActivity().getDataString());

        Spanned content = (Spanned) ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.text_privacy_content)).getText();
        URLSpan[] spans = content.getSpans(0, content.length(), URLSpan.class);
        // getSpans promises no order, so the spans are sorted by start offset before the first is
        // matched to USER_URL and the second to PRIVACY_URL.
        Arrays.sort(spans, (a, b) -> content.getSpanStart(a) - content.getSpanStart(b));
        assertEquals(2, spans.length);
        assertEquals(MainActivity.USER_URL, spans[0].getURL());
        assertEquals(MainActivity.PRIVACY_URL, spans[1].getURL());
        String text = content.toString();
        // The user link must start at the first 《 and the privacy link must end just after the
        // last 》, so the brackets fall inside the clickable spans.
        assertEquals(text.indexOf("《"), content.getSpanStart(spans[0]));
        assertEquals(text.lastIndexOf("》") + 1, content.getSpanEnd(spans[1]));
    }

    /**
     * A microphone that delivers a rising counter, so the file shows which samples it holds.
     */
    private static void feedMicrophone() {
        // Every AudioRecord gets this same source, so its counter carries on across reads. The
        // file's bytes run 0, 1, 2 and onward, wrapping every 256 through the byte cast.
        ShadowAudioRecord.AudioRecordSource source = new ShadowAudioRecord.AudioRecordSource() {
            private int next;

            @Override
            public int readInByteArray(byte[] audioData, int offset, int size, boolean isBlocking) {
                for (int i = 0; i < size; i++) {
                    audioData[offset + i] = (byte) next++;
                }
                // Always fills the whole request, so a read never comes up short.
                return size;
            }
        };
        ShadowAudioRecord.setSourceProvider(audioRecord -> source);
    }

    private void assertHoldsFedSamples(File file) throws Exception {
        byte[] bytes = Files.readAllBytes(file.toPath());
        ByteBuffer header = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(bytes, 0, 4, "US-ASCII"));
        assertEquals("WAVE", new String(bytes, 8, 4, "US-ASCII"));
        // The RIFF size is the file length minus 8. For 88200 data bytes that is 44 + 88200 - 8 =
        // 88236.
        assertEquals(bytes.length - 8, header.getInt(4));
        // Format 1 is PCM, checked together with 44100 Hz and 16 bits per sample.
        assertEquals(1, header.getShort(20));
        assertEquals(44100, header.getInt(24));
        assertEquals(16, header.getShort(34));
        int dataSize = header.getInt(40);
        // The data chunk must run from byte 44 to the end of the file, so the header's size
        // matches what was written.
        assertEquals(bytes.length - 44, dataSize);
        assertTrue(dataSize > 0);
        // Byte i of the data must be (byte) i. Any dropped, repeated or reordered read breaks this
        // sequence.
        byte[] expected = new byte[dataSize];
        for (int i = 0; i < dataSize; i++) {
            expected[i] = (byte) i;
        }
        assertArrayEquals(expected, Arrays.copyOfRange(bytes, 44, bytes.length));
    }

    @Test
    public void recordingWritesTheMicrophoneToWavAndOpensTheChooser() throws Exception {
        shadowOf(app).grantPermissions(PERMISSIONS);
        feedMicrophone();
        MainActivity activity = launch();
        TextView record = activity.findViewById(R.id.text_record_audio);

        record.performClick();
        assertEquals(activity.getString(R.string.stop_record), record.getText().toString());
        // SystemClock advances with the main looper here, so the recorder's pacing sees two
        // seconds pass.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        record.performClick();

        assertEquals(activity.getString(R.string.start_record), record.getText().toString());
        assertHoldsFedSamples(recordFile);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(VoiceChooseActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(recordFile.getAbsolutePath(), next.getStringExtra("record_file_path"));
        long duration = next.getLongExtra("record_file_time", 0);
        // The duration extra must cover the two seconds, and the data may not exceed what that
        // duration allows. For 2000 ms the limit is 2000 * 44100 / 1000 * 2 = 176400 bytes.
        assertTrue(duration >= 2000);
        assertTrue("bounded by the time recorded", recordFile.length() - 44 <= duration * 44100 / 1000 * 2);
    }

    @Test
    public void leavingWhileRecordingKeepsTheFileWithoutTheChooser() throws Exception {
        shadowOf(app).grantPermissions(PERMISSIONS);
        feedMicrophone();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().findViewById(R.id.text_record_audio).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // Pausing and stopping mid-recording must still leave a complete WAV file and must not
        // open the chooser.
        controller.pause().stop();

        assertHoldsFedSamples(recordFile);
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void withoutPermissionsTheTapAsksAndRecordsOnlyOnGrant() {
        MainActivity activity = launch();
        TextView record = activity.findViewById(R.id.text_record_audio);
        record.performClick();

        // Without permissions the tap only requests both, and the label stays on start.
        assertArrayEquals(PERMISSIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        int requestCode = shadowOf(activity).getLastRequestedPermission().requestCode;
        assertEquals(activity.getString(R.string.start_record), record.getText().toString());

        // One denial out of two keeps recording from starting, so no file is created.
        activity.onRequestPermissionsResult(requestCode, PERMISSIONS,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.start_record), record.getText().toString());
        assertFalse(recordFile.exists());

        shadowOf(app).grantPermissions(PERMISSIONS);
        // With both permissions granted, the same result callback starts recording.
        activity.onRequestPermissionsResult(requestCode, PERMISSIONS,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(activity.getString(R.string.stop_record), record.getText().toString());
        // Clicking again ends the recording that the grant began.
        record.performClick();
    }
}
