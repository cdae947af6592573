package com.dalvivia.funnyvoice.folder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvivia.funnyvoice.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows FolderItem rows in a RecyclerView and turns taps on a row into FolderItemListener calls.
 * It keeps its own list, copied from the constructor argument. Each item's playing flag is set by
 * the row's check box and cleared again by updateStopState. Rows are looked up by file path, and
 * removeItem drops a row once its file is gone.
 */
public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.FolderViewHolder> {

    /**
     * The adapter's own copy of the rows; later changes to the caller's list do not reach it.
     */
    private List<FolderItem> folderItemList = new ArrayList<>();
    private FolderItemListener itemListener;

    public FolderAdapter(List<FolderItem> folderItemList, FolderItemListener listener) {
        this.itemListener = listener;
        this.folderItemList.clear();
        this.folderItemList.addAll(folderItemList);
    }

    @NonNull
    @Override
    public FolderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.voice_folder_item, parent, false);
        return new FolderViewHolder(convertView, itemListener);
    }

    @Override
    public void onBindViewHolder(@NonNull FolderViewHolder holder, int position) {
        // Rebinding resets the icon, name and checked state from the item, so a recycled view
        // never keeps an older row's state.
        holder.bindView(folderItemList.get(position));
    }

    @Override
    public int getItemCount() {
        return folderItemList.size();
    }

    /**
     * Marks the first row whose path equals filePath as not playing and redraws only that row;
     * with no match nothing changes. The redraw unchecks the box without firing the play listener,
     * because bindView detaches the listener first.
     */
    public void updateStopState(String filePath) {
        int size = folderItemList.size();
        for (int i = 0; i < size; i++) {

            FolderItem folderItem = folderItemList.get(i);
            if (folderItem.getFilePath().equals(filePath)) {
                folderItem.setPlaying(false);
                notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * Finds the first row with this path, removes it and notifies that exact position so the rows
     * below shift up with animation. An unknown path leaves both the list and the view untouched.
     */
    public void removeItem(String filePath) {
        int position = -1;
        int size = folderItemList.size();
        for (int i = 0; i < size; i++) {

            FolderItem folderItem = folderItemList.get(i);
            if (folderItem.getFilePath().equals(filePath)) {
                position = i;
                break;
            }
        }

        // A position of -1 means no row matched.
        if (position > -1) {
            folderItemList.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * Holds one row's views and the listener that all rows share. Taps do nothing until bindView
     * has attached the handlers.
     */
    static class FolderViewHolder extends RecyclerView.ViewHolder {

        private AppCompatImageView imageFolderIcon;
        private AppCompatTextView textFolderName;
        private AppCompatCheckBox checkFolderPlay;
        private AppCompatImageView imageFolderMore;
        private FolderItemListener itemListener;

        public FolderViewHolder(@NonNull View itemView, FolderItemListener listener) {
            super(itemView);

            this.itemListener = listener;
            imageFolderIcon = itemView.findViewById(R.id.image_folder_icon);
            textFolderName = itemView.findViewById(R.id.text_folder_name);
            checkFolderPlay = itemView.findViewById(R.id.check_folder_play);
            imageFolderMore = itemView.findViewById(R.id.image_folder_more);

        }

        public void bindView(final FolderItem folderItem) {

            imageFolderIcon.setImageResource(folderItem.getIconResId());
            textFolderName.setText(folderItem.getName());
            // Detached first, so setting the box does not report to the item bound before.
            checkFolderPlay.setOnCheckedChangeListener(null);
            checkFolderPlay.setChecked(folderItem.isPlaying());

            // Each bind creates a new click handler tied to the item this row shows now.
            imageFolderMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemListener.showMore(folderItem.getFilePath());
                }
            });

            checkFolderPlay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The flag is stored on the item before the callback, so a rebind during
                    // playback still shows the box checked.
                    folderItem.setPlaying(isChecked);
                    itemListener.callPlay(isChecked, folderItem.getFilePath());
                }
            });
        }
    }

    /**
     * Implemented by the hosting screen. The paths passed are the absolute file paths from
     * FolderItem.
     */
    interface FolderItemListener {

        void callPlay(boolean isPlay, String filePath);

        void showMore(String filePath);
    }
}
