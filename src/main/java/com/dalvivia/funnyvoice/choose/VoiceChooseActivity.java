/*
 * Lists voice effects for one recorded file and forwards play and save taps to a native-backed
 * voice controller. The file path and duration arrive as intent extras through start and are read
 * before the controller is built. The screen's lifecycle callbacks are then passed on to that
 * controller. Saves are sent with the index offset by 100, and the controller's stop callback uses
 * that offset to tell an ended playback, which resets the row's icon, from an ended save, which
 * closes the progress dialog.
 */
package com.dalvivia.funnyvoice.choose;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravoria.voicechanger.MainActivity;
import com.dravoria.voicechanger.VoiceControl;
import com.dalvivia.funnyvoice.R;
import com.dalvivia.funnyvoice.utils.BaseCompactActivity;
import com.dalvivia.funnyvoice.utils.RecordFileUtil;

import java.util.ArrayList;
import java.util.List;

public class VoiceChooseActivity extends BaseCompactActivity implements VoiceChooseAdapter.VoiceChooseListener, MainActivity.VoicePlayStopListener{

    private static final String RECORD_FILE_PATH = "record_file_path";
    private static final String RECORD_FILE_TIME = "record_file_time";
    private String recordFile;
    private long recordTime;

    private VoiceChooseAdapter voiceChooseAdapter;

    private ProgressDialog progressDialog;

    private VoiceControl voiceControl;

    public static void start(Context context, String recordFile, long recordTime){
        Intent intent = new Intent(context, VoiceChooseActivity.class);
        intent.putExtra(RECORD_FILE_PATH, recordFile);
        intent.putExtra(RECORD_FILE_TIME, recordTime);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_choose);
        // Must run before the controller is constructed, because the controller takes the path and
        // duration from these fields.
        getData();
        voiceControl = new MainActivity(this, recordFile, recordTime, this);
        RecyclerView recyclerView = findViewById(R.id.recycler_voice);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        voiceChooseAdapter = new VoiceChooseAdapter(buildVoiceChooseList(), this);
        recyclerView.setAdapter(voiceChooseAdapter);
        voiceControl.onCreate();
    }

    private void getData() {
        recordFile = getIntent().getStringExtra(RECORD_FILE_PATH);
        // A missing duration extra reads as 0, which makes most play and save end timers fire with
        // no delay.
        recordTime = getIntent().getLongExtra(RECORD_FILE_TIME, 0);
    }

    @Override
    protected void onStart() {
        super.onStart();
        voiceControl.onStart();
    }

    @Override
    protected void onStop() {
        voiceControl.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        voiceControl.onDestroy();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void play(int index) {
        voiceControl.callPlaySound(index);
    }

    @Override
    public void save(int index, String name) {
        showProgressDialog();
        // The 100 offset marks this as a save, so stop later dismisses the dialog instead of
        // touching a list row.
        voiceControl.callSaveSound(index + 100, name);
    }

    private List<VoiceChooseItem> buildVoiceChooseList(){
        List<VoiceChooseItem> chooseItemList = new ArrayList<>();
        for (int i = 0; i < RecordFileUtil.VOICE_CHAGE_ICON.length; i++) {
            // The icon and name arrays are read in parallel up to the icon count, and each item's
            // index equals its list position, which updateStopState relies on.
            chooseItemList.add(new VoiceChooseItem(RecordFileUtil.VOICE_CHAGE_ICON[i], getString(RecordFileUtil.VOICE_CHANGE_NAME[i]), i));
        }
        return chooseItemList;
    }

    @Override
    public void stop(int index) {
        // Values below 100 are playback indices and map straight to adapter positions; the rest
        // are saves started by save.
        if (index < 100) {
            voiceChooseAdapter.updateStopState(index);
        } else {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    public void showProgressDialog() {
        progressDialog = ProgressDialog.show(this, "", getString(R.string.saving));
    }
}
