/*
 * Shows a list of voice timbres in a RecyclerView, one row each with name, scene, selection
 * background and VIP badge. setTimbres swaps in a new list and redraws everything, and row taps
 * are passed by position to the listener set with setOnItemClickListener; the adapter itself does
 * not change which timbre is checked.
 */
package com.alvimex.book.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alvimex.book.bean.VoiceTimbre;

import java.util.ArrayList;
import java.util.List;

import com.alvimex.book.R;

public class VoiceTimbreAdapter extends RecyclerView.Adapter<VoiceTimbreAdapter.VoiceTimbreViewHolder> {

    private List<VoiceTimbre> timbres = new ArrayList<>();
    private OnItemClickListener listener;

    @Override
    public void onBindViewHolder(@NonNull VoiceTimbreViewHolder holder, int position) {
        VoiceTimbre timbre = timbres.get(position);
        holder.nameView.setText(timbre.getName());
        holder.sceneView.setText(timbre.getScene());
        // Both branches set the background because a recycled row holder would otherwise keep the
        // previous timbre's look; the VIP icon below follows the same rule.
        if (timbre.isCheck()) {
            holder.container.setBackgroundResource(R.drawable.textbook_shape_bg_voice_timbre_btn_active);
        } else {
            holder.container.setBackgroundResource(R.drawable.textbook_shape_bg_voice_timbre_btn);
        }

        if (timbre.isVip()) {
            holder.vipIcon.setVisibility(View.VISIBLE);
        } else {
            holder.vipIcon.setVisibility(View.GONE);
        }

        // The lambda captures the position passed to this bind, and a null listener makes taps do
        // nothing.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return timbres.size();
    }

    @NonNull
    @Override
    public VoiceTimbreViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.textbook_item_voice_timbre, parent, false);
        return new VoiceTimbreViewHolder(view);
    }

    public void setTimbres(List<VoiceTimbre> timbres) {
        // The given list is kept, not copied, and null becomes an empty list so getItemCount and
        // binding never see null.
        this.timbres = timbres == null ? new ArrayList<>() : timbres;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    static class VoiceTimbreViewHolder extends RecyclerView.ViewHolder {
        LinearLayout container;
        TextView nameView;
        TextView sceneView;
        ImageView vipIcon;

        VoiceTimbreViewHolder(@NonNull View itemView) {
            super(itemView);
            // The row layout must contain all four IDs, since findViewById returns null for a
            // missing one.
            this.container = itemView.findViewById(R.id.llTimbre);
            this.nameView = itemView.findViewById(R.id.tvTimbreName);
            this.sceneView = itemView.findViewById(R.id.tvTimbreScene);
            this.vipIcon = itemView.findViewById(R.id.ivVipIcon);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
