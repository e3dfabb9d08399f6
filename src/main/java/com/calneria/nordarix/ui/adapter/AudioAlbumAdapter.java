/*
 * Renders album rows: a square cover, a bold title and a recommendation card (both with the search
 * keyword highlighted in red through HTML), a play count, a track count, and a star rating derived
 * from the quality score. highlight escapes all text, so only the font tags it inserts count as
 * markup. Row clicks go to one listener field, which either setter fills. setKeyword does not
 * redraw, so rows already on screen keep their old highlighting until they are bound again.
 */
package com.calneria.nordarix.ui.adapter;

import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.R;
import com.calneria.nordarix.model.XMLYAlbum;
import com.calneria.nordarix.util.ScreenScaleUtils;
import com.calneria.nordarix.util.StringUtils;
import com.calneria.nordarix.widget.StarView;

import java.util.List;

public class AudioAlbumAdapter extends BaseQuickAdapter<XMLYAlbum, BaseViewHolder> {

    /**
     * Computed once in the constructor from the screen scale unit and then reused for the cover
     * width, cover height and text column height.
     */
    private int coverSize;
    private OnAlbumClickListener listener;
    private String keyword;

    public AudioAlbumAdapter(@Nullable List<XMLYAlbum> data) {
        super(R.layout.adapter_aduio_album, data);
        coverSize = (int) (ScreenScaleUtils.getScaleUnit(3.0F) * 0.9f);
    }

    @Override
    protected void convert(BaseViewHolder helper, XMLYAlbum album) {

        RelativeLayout rl_cover = helper.getView(R.id.rl_cover);
        // Giving the cover the same width and height keeps it square, and setting the text column
        // to that height keeps the two side by side.
        ViewGroup.LayoutParams cardParams = rl_cover.getLayoutParams();
        cardParams.width = coverSize;
        cardParams.height = coverSize;
        rl_cover.setLayoutParams(cardParams);

        LinearLayout ll_content = helper.getView(R.id.ll_content);
        ViewGroup.LayoutParams contentParams = ll_content.getLayoutParams();
        contentParams.height = coverSize;
        ll_content.setLayoutParams(contentParams);

        ImageView cover = helper.getView(R.id.iv_cover);
        String url = album.getCoverUrlLarge();
        if (TextUtils.isEmpty(url)) url = album.getCoverUrlMiddle();
        if (TextUtils.isEmpty(url)) url = album.getCoverUrlSmall();
        // Glide is given the application context from SPUtils, so the request follows the
        // application lifecycle instead of an activity's.
        Glide.with(SPUtils.getApp()).asBitmap().load(url).into(cover);

        TextView name = helper.getView(R.id.tv_name);
        name.getPaint().setFakeBoldText(true);
        // Highlighting applies only when a keyword is set and the title contains it; otherwise the
        // title is shown as plain text.
        if (!TextUtils.isEmpty(keyword)) {
            String title = album.getAlbumTitle();
            if (!TextUtils.isEmpty(title) && title.contains(keyword)) {
                String spanTitle = highlight(title, keyword);
                name.setText(Html.fromHtml(spanTitle));
            } else {
                name.setText(title);
            }
        } else {
            name.setText(album.getAlbumTitle());
        }

        CardView cv_intro = helper.getView(R.id.cv_intro);
        TextView intro = helper.getView(R.id.tv_intro);
        String introText = album.getRecommendReason();
        if (!TextUtils.isEmpty(introText)) {
            cv_intro.setVisibility(View.VISIBLE);
            // The intro card is shown whenever a reason exists, but only text that contains the
            // keyword is turned into HTML.
            if (!TextUtils.isEmpty(keyword) && introText.contains(keyword)) {
                String spanText = highlight(introText, keyword);
                intro.setText(Html.fromHtml(spanText));
            } else {
                intro.setText(introText);
            }
        } else {
            cv_intro.setVisibility(View.GONE);
        }

        ImageView play_icon = helper.getView(R.id.iv_play_count);
        TextView playCount = helper.getView(R.id.tv_play_count);
        long playCountNum = album.getPlayCount();
        // Zero or negative counts hide both the icon and the number.
        if (playCountNum <= 0) {
            play_icon.setVisibility(View.GONE);
            playCount.setVisibility(View.GONE);
        } else {
            play_icon.setVisibility(View.VISIBLE);
            playCount.setVisibility(View.VISIBLE);
            playCount.setText(StringUtils.formatCount(String.valueOf(playCountNum), Boolean.FALSE));
        }

        ImageView count_icon = helper.getView(R.id.iv_count_album);
        TextView albumCount = helper.getView(R.id.tv_count_album);
        long albumCountNum = album.getIncludeTrackCount();
        if (albumCountNum > 0) {
            count_icon.setVisibility(View.VISIBLE);
            albumCount.setVisibility(View.VISIBLE);
            // Wraps the track count in a fixed prefix and suffix; a count of zero or less hides
            // the icon and the text.
            albumCount.setText("共" + albumCountNum + "集");
        } else {
            count_icon.setVisibility(View.GONE);
            albumCount.setVisibility(View.GONE);
        }

        StarView starView = helper.getView(R.id.starView);
        TextView score = helper.getView(R.id.tv_score);
        if (!TextUtils.isEmpty(album.getQualityScore())) {
            // The views are made visible before parsing, so the catch must hide them again when
            // the score is not a number.
            try {
                starView.setVisibility(View.VISIBLE);
                score.setVisibility(View.VISIBLE);
                // score is out of 10, stars are out of 5
                float num = Float.parseFloat(album.getQualityScore()) / 10.0f * 5;
                // For example, a score of "8.6" gives 4.3 stars, while the text view shows the raw
                // "8.6".
                starView.setMark(num);
                helper.setText(R.id.tv_score, album.getQualityScore());
            } catch (NumberFormatException e) {
                starView.setVisibility(View.GONE);
                score.setVisibility(View.GONE);
            }
        } else {
            starView.setVisibility(View.GONE);
            score.setVisibility(View.GONE);
        }
        // Reads the listener when the click happens, so whichever setter ran last handles it.
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onAlbumClick(album);
            }
        });
    }

    /**
     * Walks through each occurrence of the keyword, escaping the text in between. For example,
     * "xaby" with keyword "ab" gives "x<font color='red'>ab</font>y". The keyword must be
     * non-empty, because the search start moves forward by its length.
     */
    static String highlight(String text, String keyword) {
        StringBuilder sb = new StringBuilder();
        int start = 0;
        int index;
        while ((index = text.indexOf(keyword, start)) >= 0) {
            sb.append(TextUtils.htmlEncode(text.substring(start, index)))
                    .append("<font color='red'>").append(TextUtils.htmlEncode(keyword)).append("</font>");
            // Continuing past the match makes occurrences non-overlapping, so "aaa" with keyword
            // "aa" highlights only the first two characters.
            start = index + keyword.length();
        }
        sb.append(TextUtils.htmlEncode(text.substring(start)));
        return sb.toString();
    }

    /**
     * Takes effect on the next bind only; call a notify method to refresh visible rows.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setOnItemClickListener(OnAlbumClickListener listener) {
        this.listener = listener;
    }

    public interface OnAlbumClickListener {

        void onAlbumClick(XMLYAlbum album);
    }

    /**
     * Wraps the given callback in a method reference stored in the same field as
     * setOnItemClickListener, so the later call replaces the earlier one. Passing null throws at
     * once, because the method reference evaluates its receiver.
     */
    public void setOnItemClickLister(OnItemClickLister lister) {
        this.listener = lister::onItemClick;
    }

    public interface OnItemClickLister {
        void onItemClick(XMLYAlbum album);
    }
}
