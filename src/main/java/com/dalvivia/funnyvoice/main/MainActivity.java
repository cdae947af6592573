/*
 * Main screen that records audio, shows the elapsed time and passes the finished recording on to
 * VoiceChooseActivity. The record button toggles between startRecord and stopRecord, and
 * isRecording holds which state the button is in. startRecord is reached through
 * MainActivityPermissionsDispatcher only once audio and storage permissions are granted. At
 * creation the screen also raises the music volume if it is low and shows PrivacyDialog on first
 * launch. Other buttons open the saved-files screen and the two policy pages in a browser.
 */
package com.dalvivia.funnyvoice.main;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Chronometer;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.dalvivia.funnyvoice.R;
import com.dalvivia.funnyvoice.choose.VoiceChooseActivity;
import com.dalvivia.funnyvoice.folder.FolderActivity;
import com.dalvivia.funnyvoice.utils.BaseCompactActivity;
import com.dalvivia.funnyvoice.utils.FileUtils;
import com.dalvivia.funnyvoice.utils.RecordFileUtil;
import com.dalvivia.funnyvoice.utils.SpUtil;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class MainActivity extends BaseCompactActivity {

    private static final String TAG = "MainActivity";

    /**
     * True between startRecord and stopRecord. It decides what the record button does and whether
     * onStop has to stop a recording.
     */
    private boolean isRecording = false;

    private Chronometer meter;
    private ExtAudioRecorder extAudioRecorder;

    private AppCompatTextView textRecordAudio;
    private AppCompatImageView imageRecordState;
    private AppCompatImageView imageRecordRotateAnim;
    /**
     * Length of the last recording in milliseconds, passed on to the next screen.
     */
    private long recordTime;

    public static final String USER_URL = "https://docs.example/user-agreement";
    public static final String PRIVACY_URL = "https://docs.example/privacy-policy";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        meter = findViewById(R.id.chronometer_record_time);
        textRecordAudio = findViewById(R.id.text_record_audio);
        imageRecordState = findViewById(R.id.image_record_state);
        imageRecordRotateAnim = findViewById(R.id.image_record_rotate_anim);

        textRecordAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stopping from the button passes the recording on. Starting always goes through
                // the permission check.
                if (isRecording) {
                    stopRecord(true);
                } else {
                    MainActivityPermissionsDispatcher.startRecordWithPermissionCheck(MainActivity.this);
                }
            }
        });

        findViewById(R.id.image_audio_file).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, FolderActivity.class));
            }
        });

        findViewById(R.id.text_privacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse(PRIVACY_URL);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                MainActivity.this.startActivity(intent);
            }
        });

        findViewById(R.id.text_user).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse(USER_URL);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                MainActivity.this.startActivity(intent);
            }
        });

        arrangeSoundLevel();
        checkFirstOpen();
    }

    /**
     * Annotated for the permission library; call it through the dispatcher, which runs it only
     * once both permissions are held. Setting the chronometer base to now makes it count from
     * zero, and the recorder writes to the file given by RecordFileUtil.getRecordAudioFile.
     */
    @NeedsPermission({Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    public void startRecord() {
        isRecording = true;
        textRecordAudio.setText(R.string.stop_record);
        meter.setBase(SystemClock.elapsedRealtime());
        meter.start();
        extAudioRecorder = ExtAudioRecorder.getInstanse(false);
        extAudioRecorder.setOutputFile(RecordFileUtil.getRecordAudioFile());
        extAudioRecorder.prepare();
        extAudioRecorder.start();
        startAnim();
    }

    private void stopRecord(boolean isGoNext) {
        isRecording = false;
        textRecordAudio.setText(R.string.start_record);
        // Measured before the chronometer is reset. With the base at 10000 ms and stop at 13500 ms
        // this gives 3500; measured after setBase it would be about 0.
        recordTime = SystemClock.elapsedRealtime() - meter.getBase();
        meter.stop();
        // Resets the shown time to zero for the next recording.
        meter.setBase(SystemClock.elapsedRealtime());
        extAudioRecorder.stop();
        extAudioRecorder.release();
        stopAnim();

        // The next screen opens only when asked for and only if the recording file exists on disk.
        if (isGoNext && FileUtils.isFileExists(RecordFileUtil.getRecordAudioFile())) {
            VoiceChooseActivity.start(this, RecordFileUtil.getRecordAudioFile(), recordTime);
        }
    }

    /**
     * Raises the music stream to three quarters of its maximum when it is lower, and never lowers
     * it. Integer division rounds down, so a maximum of 15 gives 45 / 4 = 11. The flags value 0
     * shows no volume UI.
     */
    private void arrangeSoundLevel() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int defVolume = maxVolume * 3 / 4;
        int currVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (currVolume < defVolume) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, defVolume, 0);
        }
    }

    private void startAnim() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.record_anim);
        LinearInterpolator linearInterpolator = new LinearInterpolator();
        animation.setInterpolator(linearInterpolator);
        imageRecordRotateAnim.startAnimation(animation);
        imageRecordState.setImageResource(R.drawable.ic_recording);
    }

    private void stopAnim() {
        imageRecordRotateAnim.clearAnimation();
        imageRecordState.setImageResource(R.drawable.ic_record_default);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forwards the result so the dispatcher can start recording once the requested permissions
        // come back granted.
        MainActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen stops a running recording without opening the next screen.
        if (isRecording) {
            stopRecord(false);
        }
        if (extAudioRecorder != null) {
            extAudioRecorder.stop();
            extAudioRecorder.release();
        }
    }

    private void checkFirstOpen() {
        // A missing preference counts as a first launch, so the dialog keeps showing until the
        // user agrees once.
        boolean isFirst = SpUtil.getInstance().getBoolean(SpUtil.FIRST_OPEN, true);
        if (isFirst) {
            new PrivacyDialog(this).setListener(new PrivacyDialog.OnPrivacyDialogClickListener() {
                @Override
                public void click(boolean aggree) {

                    // Agreeing stores the flag so the dialog does not show again. Declining closes
                    // this screen.
                    if (aggree) {
                        SpUtil.getInstance().setBoolean(SpUtil.FIRST_OPEN, false);
                    } else {
                        MainActivity.this.finish();
                    }
                }
            }).show();
        }

    }
}
