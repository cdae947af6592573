/*
 * Lists recorded voice-change files and lets the user play, stop or delete each one. At creation
 * it turns the file list from RecordFileUtil into FolderItem rows for a FolderAdapter, and creates
 * one MediaPlayControl that all rows share. Row taps come back through callPlay and showMore. When
 * a file stops or finishes, completion tells the adapter to uncheck that row. The player is freed
 * in onDestroy.
 */
package com.dalvivia.funnyvoice.folder;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvivia.funnyvoice.R;
import com.dalvivia.funnyvoice.utils.BaseCompactActivity;
import com.dalvivia.funnyvoice.utils.FileUtils;
import com.dalvivia.funnyvoice.utils.RecordFileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 录音文件目录
 */
public class FolderActivity extends BaseCompactActivity implements FolderAdapter.FolderItemListener,
        MediaPlayControl.MediaPlayerListener {

    private FolderAdapter folderAdapter;
    private MediaPlayControl mediaPlayControl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_folder);

        folderAdapter = new FolderAdapter(buildItemList(), this);
        RecyclerView recyclerView = findViewById(R.id.recycler_folder);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(folderAdapter);

        mediaPlayControl = new MediaPlayControl(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the single player. If a file is still playing it is stopped first, which also
        // reports completion to the adapter.
        mediaPlayControl.destroy();
    }

    /**
     * Returns an empty list, never null, when there are no files, so the adapter always gets a
     * list to copy.
     */
    private List<FolderItem> buildItemList() {

        List<FolderItem> folderItemList = new ArrayList<>();

        List<File> fileList = RecordFileUtil.getVoiceChangeFileList();
        if (fileList == null || fileList.isEmpty()) {
            return folderItemList;
        }

        for (File file : fileList) {
            folderItemList.add(new FolderItem(file));
        }
        return folderItemList;
    }

    @Override
    public void callPlay(boolean isPlay, String filePath) {
        // Checking a row's box plays its file. Unchecking stops whatever file is playing.
        if (isPlay) {
            mediaPlayControl.play(filePath);
        } else {
            mediaPlayControl.pause();
        }

    }

    @Override
    public void showMore(String filePath) {
        showDeleteDialog(filePath);
    }

    /**
     * MediaPlayControl calls this both when a file ends by itself and when it is stopped, so the
     * row stops showing as playing.
     */
    @Override
    public void completion(String filePath) {
        folderAdapter.updateStopState(filePath);
    }

    private void showDeleteDialog(final String filePath) {
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.delete_file))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The row is removed only when deleting the file reports success; a failed
                        // delete leaves the list unchanged.
                        if (FileUtils.deleteFile(filePath)) {
                            folderAdapter.removeItem(filePath);
                        }
                    }

                })
                .setNegativeButton(android.R.string.cancel, null)
                .create()
                .show();
    }
}
