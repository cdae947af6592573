/*
 * Shows one row per voice effect with an icon, a name, a play/pause toggle and a save button, and
 * relays taps to a listener. Each row's playing flag lives on its VoiceChooseItem, so rebinding a
 * recycled holder redraws the right icon. The adapter clears that flag when the controller reports
 * that a playback ended on its own or was replaced.
 */
package com.dalvivia.funnyvoice.choose;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvivia.funnyvoice.R;

import java.util.ArrayList;
import java.util.List;

public class VoiceChooseAdapter extends RecyclerView.Adapter<VoiceChooseAdapter.VoiceChooseHolder> {

    private List<VoiceChooseItem> voiceChooseItemList = new ArrayList<>();
    private VoiceChooseListener chooseListener;

    public VoiceChooseAdapter(List<VoiceChooseItem> voiceChooseItemList, VoiceChooseListener chooseListener) {
        // The items are added to the adapter's own list, so later changes to the caller's list are
        // not seen, though the item objects themselves are shared.
        this.voiceChooseItemList.addAll(voiceChooseItemList);
        this.chooseListener = chooseListener;
    }

    @NonNull
    @Override
    public VoiceChooseHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.voice_choose_item, parent, false);
        return new VoiceChooseHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VoiceChooseHolder holder, int position) {
        holder.bindItem(voiceChooseItemList.get(position), chooseListener);
    }

    @Override
    public int getItemCount() {
        return voiceChooseItemList.size();
    }

    public void updateStopState(int index){
        // index is used as a list position, which holds because items are built with index equal
        // to position.
        VoiceChooseItem item = voiceChooseItemList.get(index);
        if (item.isPlaying()) {
            item.setPlaying(false);
            // The redraw happens only when the flag actually changes, so a stop for a row already
            // shown as idle does nothing.
            notifyDataSetChanged();
        }
    }


    static class VoiceChooseHolder extends RecyclerView.ViewHolder{

        private AppCompatImageView imageIcon;
        private AppCompatTextView textName;
        private AppCompatImageView imageVoicePlay;
        private AppCompatImageView imageVoiceSave;


        public VoiceChooseHolder(@NonNull View itemView) {
            super(itemView);
            imageIcon = itemView.findViewById(R.id.image_voice_icon);
            textName = itemView.findViewById(R.id.text_voice_name);
            imageVoicePlay = itemView.findViewById(R.id.image_voice_play);
            imageVoiceSave = itemView.findViewById(R.id.image_voice_save);
        }

        /**
         * Listeners are set again on every bind, so a recycled holder acts on the item it now
         * shows rather than on its previous one.
         */
        public void bindItem(final VoiceChooseItem voiceChooseItem, final VoiceChooseListener chooseListener){
            imageIcon.setImageResource(voiceChooseItem.getIconResId());
            textName.setText(voiceChooseItem.getName());
            if (voiceChooseItem.isPlaying()){
                imageVoicePlay.setImageResource(R.drawable.pause);
            }else{
                imageVoicePlay.setImageResource(R.drawable.play);
            }
            imageVoicePlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The controller is told first, then the flag and icon are flipped locally;
                    // when another row starts instead, this row's flag is cleared later through
                    // updateStopState.
                    chooseListener.play(voiceChooseItem.getIndex());
                    if (voiceChooseItem.isPlaying()){
                        voiceChooseItem.setPlaying(false);
                        imageVoicePlay.setImageResource(R.drawable.play);
                    }else{
                        voiceChooseItem.setPlaying(true);
                        imageVoicePlay.setImageResource(R.drawable.pause);
                    }
                }
            });
            imageVoiceSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    chooseListener.save(voiceChooseItem.getIndex(), voiceChooseItem.getName());
                }
            });

        }
    }

    interface VoiceChooseListener{
        void play(int index);
        void save(int index, String name);
    }
}
