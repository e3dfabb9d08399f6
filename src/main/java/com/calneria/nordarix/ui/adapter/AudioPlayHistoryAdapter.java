/*
 * Lists recently played albums with a cover, a title, the last track and the time listened, and
 * can switch to an edit mode where each row shows a check mark. Check state is stored on the
 * XMLYAlbum objects. toggleSelectAll, clearSelection and toggleItemCheck change it and redraw the
 * affected rows. In edit mode a row click only reports its position through onItemCheck; the
 * adapter changes no check itself until toggleItemCheck or toggleSelectAll is called.
 */
package com.calneria.nordarix.ui.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.alvimex.book.utils.common.TimeUtils;
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.R;
import com.calneria.nordarix.model.XMLYAlbum;
import com.calneria.nordarix.player.model.XMLYTrack;
import com.calneria.nordarix.util.ScreenScaleUtils;

import java.util.List;

public class AudioPlayHistoryAdapter extends BaseQuickAdapter<XMLYAlbum, BaseViewHolder> {

    private OnHistoryActionListener listener;

    /**
     * Fixed in the constructor from the screen scale unit, giving a square cover and a text column
     * of the same height.
     */
    private final int coverSize;

    /**
     * Changed only by setEditMode, which redraws every row so the check marks appear or disappear
     * together.
     */
    private boolean editMode;

    public AudioPlayHistoryAdapter(@Nullable List<XMLYAlbum> data) {
        super(R.layout.adapter_aduio_play_history, data);
        coverSize = (int) (ScreenScaleUtils.getScaleUnit(3.0F) * 0.9f);
    }

    /**
     * Empties the adapter's own data list and redraws; an already empty list is left untouched.
     */
    public void clear() {
        if (mData.isEmpty()) return;
        mData.clear();
        notifyDataSetChanged();
    }

    // returns true when everything was selected and is now deselected
    public boolean toggleSelectAll() {
        // An empty list returns false and redraws nothing.
        boolean deselected = false;
        if (mData.isEmpty()) return deselected;
        // For example, with three albums and one unchecked, all become checked and the method
        // returns false. If all three are already checked, all are cleared and it returns true.
        boolean hasUnSelect = false;
        for (XMLYAlbum album : mData) {
            if (!album.isCheck()) hasUnSelect = true;
        }
        if (!hasUnSelect) {
            for (XMLYAlbum album : mData) {
                album.setCheck(false);
            }
            deselected = true;
        } else {
            for (XMLYAlbum album : mData) {
                album.setCheck(true);
            }
        }
        notifyDataSetChanged();
        return deselected;
    }

    @Override
    protected void convert(BaseViewHolder helper, XMLYAlbum album) {

        CardView cardView = helper.getView(R.id.cardView);
        ViewGroup.LayoutParams cardParams = cardView.getLayoutParams();
        cardParams.width = coverSize;
        cardParams.height = coverSize;
        cardView.setLayoutParams(cardParams);

        LinearLayout ll_content = helper.getView(R.id.ll_content);
        ViewGroup.LayoutParams contentParams = ll_content.getLayoutParams();
        contentParams.height = coverSize;
        ll_content.setLayoutParams(contentParams);

        ImageView check = helper.getView(R.id.iv_check);
        if (editMode) {
            check.setVisibility(View.VISIBLE);
            if (album.isCheck()) {
                check.setImageResource(R.drawable.item_checked);
            } else {
                check.setImageResource(R.drawable.shape_bg_vip_item_uncheck);
            }
        } else {
            check.setVisibility(View.GONE);
        }

        ImageView cover = helper.getView(R.id.iv_cover);
        String url = album.getCoverUrlLarge();
        if (TextUtils.isEmpty(url)) url = album.getCoverUrlMiddle();
        if (TextUtils.isEmpty(url)) url = album.getCoverUrlSmall();
        Glide.with(SPUtils.getApp()).load(url).into(cover);

        TextView name = helper.getView(R.id.tv_name);
        name.getPaint().setFakeBoldText(true);
        name.setText(album.getAlbumTitle());

        TextView track = helper.getView(R.id.tv_play_track);
        TextView time = helper.getView(R.id.tv_last_play_position);
        // Only the first history track is shown, with its last played position formatted by
        // TimeUtils. A null or empty history blanks both texts so recycled rows don't show stale
        // values.
        List<XMLYTrack> trackdata = album.getHistoryTrack();
        if (trackdata != null && !trackdata.isEmpty()) {
            track.setText(trackdata.get(0).getTrackTitle());
            time.setText("已听" + TimeUtils.formatDuration(trackdata.get(0).getLastPlayedMills()));
        } else {
            track.setText("");
            time.setText("");
        }

        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    if (editMode) {
                        // The position is read when the click happens, so it reflects any inserts
                        // or removals made after this row was bound.
                        listener.onItemCheck(helper.getAdapterPosition());
                    } else {
                        listener.onItemClick(album);
                    }
                }
            }
        });
    }

    /**
     * Redraws only the rows whose flag actually changed, unlike toggleSelectAll, which redraws
     * everything.
     */
    public void clearSelection() {
        if (mData.isEmpty()) return;
        for (int i = 0; i < mData.size(); i++) {
            if (mData.get(i).isCheck()) {
                mData.get(i).setCheck(false);
                notifyItemChanged(i);
            }
        }
    }

    public void toggleItemCheck(int position) {
        // A negative position matches no index in the loop, so nothing changes and nothing is
        // redrawn.
        if (mData.isEmpty() || position >= mData.size()) return;
        for (int i = 0; i < mData.size(); i++) {
            XMLYAlbum album = mData.get(i);
            boolean check = album.isCheck();
            if (i == position) {
                album.setCheck(!check);
                notifyItemChanged(i);
            }
        }
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnHistoryActionListener listener) {
        this.listener = listener;
    }

    public interface OnHistoryActionListener {

        void onItemClick(XMLYAlbum album);

        void onItemCheck(int position);
    }
}
