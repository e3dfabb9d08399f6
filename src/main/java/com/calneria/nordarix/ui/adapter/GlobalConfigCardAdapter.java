/*
 * Binds a mixed list of configuration-card entries into one RecyclerView by choosing a layout for
 * each view type registered in the constructor and filling it in convert. Each view type goes to
 * its own bind step, which first checks the entity's class with instanceof; an item whose class
 * does not match leaves the inflated layout as it was. Book and video cards are sized from
 * cardWidth, and vertical audio covers from itemWidth. Both widths are computed once per adapter
 * from the screen. Audio covers fall back from the large URL to the middle one and then to the
 * small one before Glide loads them.
 */
package com.calneria.nordarix.ui.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.calneria.baselibrary.utils.DensityUtil;
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.R;
import com.calneria.nordarix.model.Book;
import com.calneria.nordarix.model.FunctionModuleModel;
import com.calneria.nordarix.model.VideoBookModel;
import com.calneria.nordarix.model.XMLYAlbum;
import com.calneria.nordarix.model.xmly.Album;
import com.calneria.nordarix.util.ScreenScaleUtils;
import com.calneria.nordarix.util.BitmapUtils;
import com.calneria.nordarix.util.StringUtils;
import com.calneria.nordarix.widget.ClickImageView;
import com.calneria.nordarix.widget.StarView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GlobalConfigCardAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

    private final Map<String, Integer> progressMap = new HashMap<>();
    /**
     * Width given to book and video cards; their height is this width times a fixed ratio.
     */
    private final int cardWidth = ScreenScaleUtils.getScaleUnit(3.0F);
    /**
     * Square side for vertical audio covers: the screen width minus 64dp, split into three; for
     * example, a 1080px screen at density 3 gives (1080 - 192) / 3 = 296px.
     */
    private final int itemWidth = (int) ((DensityUtil.getScreenWidth() - DensityUtil.dip2px(64.0F)) / 3f);
    private HomeBookHotAdapter.BookClickListener listener;

    /**
     * Pairs each view type id with its layout; BaseMultiItemQuickAdapter picks the layout from the
     * item's getItemType, and convert switches on the same ids.
     */
    public GlobalConfigCardAdapter(List<MultiItemEntity> data) {
        super(data);
        addItemType(-1068784020, R.layout.adapter_global_config_card_module);
        addItemType(-1003216490, R.layout.adapter_global_config_card_textbook);
        addItemType(112202875, R.layout.adapter_global_config_card_video);
        addItemType(714170042, R.layout.adapter_global_config_card_video_vertical);
        addItemType(93166550, R.layout.adapter_global_config_card_audio);
        addItemType(622259647, R.layout.adapter_global_config_card_audio_vertical);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, MultiItemEntity item) {
        // Dispatches on the holder's view type, so the bind step always matches the layout
        // inflated for that row.
        switch (holder.getItemViewType()) {
            case -1068784020:
                // The icon is always loaded from the thumb URL. The title is set only when the
                // name is non-empty, so an empty name leaves whatever text the view already held.
                if (item instanceof FunctionModuleModel) {
                    FunctionModuleModel module = (FunctionModuleModel) item;
                    ClickImageView ivIcon = holder.getView(R.id.iv_icon);
                    String thumb = module.getThumb();
                    Glide.with(SPUtils.getApp())
                            .load(thumb)
                            .into(ivIcon);
                    String name = module.getName();
                    if (!TextUtils.isEmpty(name)) {
                        TextView tvTitle = holder.getView(R.id.tv_title);
                        tvTitle.setText(name);
                    }
                }
                break;
            case -1003216490:
                bindBook(holder, item);
                break;
            case 112202875:
                bindVideo(holder, item);
                break;
            case 93166550:
                bindAudio(holder, item);
                break;
            case 622259647:
                bindAudioVertical(holder, item);
                break;
        }
    }

    /**
     * 绑定 纵向布局的音频数据
     */
    private void bindAudioVertical(@NonNull BaseViewHolder holder, MultiItemEntity item) {
        // Sets the cover card to an itemWidth-by-itemWidth square on every bind.
        if (item instanceof XMLYAlbum) {
            CardView cardView = holder.getView(R.id.cardView);
            ViewGroup.LayoutParams params = cardView.getLayoutParams();
            params.width = itemWidth;
            params.height = itemWidth;
            cardView.setLayoutParams(params);
            XMLYAlbum detail = (XMLYAlbum) item;
            ImageView albumImage = holder.getView(R.id.iv_cover);
            String imageUrl = detail.getCoverUrlLarge();
            // Each fallback step runs only when the URL so far is null or empty, so the large
            // cover wins whenever it exists.
            if (TextUtils.isEmpty(imageUrl)) {
                imageUrl = detail.getCoverUrlMiddle();
            }
            if (TextUtils.isEmpty(imageUrl)) {
                imageUrl = detail.getCoverUrlSmall();
            }
            Glide.with(SPUtils.getApp()).asBitmap().load(imageUrl).into(albumImage);
            TextView tvName = holder.getView(R.id.tv_name);
            tvName.getPaint().setFakeBoldText(true);
            tvName.setText(detail.getAlbumTitle());
            String recommendReason = detail.getRecommendReason();
            //简介
            TextView intro = holder.getView(R.id.tv_intro);
            // Shows the recommendation text as the intro, and hides the intro view entirely when
            // there is none.
            if (!TextUtils.isEmpty(recommendReason)) {
                intro.setVisibility(View.VISIBLE);
                intro.setText(recommendReason);
            } else {
                intro.setVisibility(View.GONE);
            }
            //播放数
            ImageView playCountIcon = holder.getView(R.id.iv_play_count);
            TextView playCount = holder.getView(R.id.tv_play_count);
            long playCountLong = detail.getPlayCount();
            // A zero or negative play count hides both the icon and the number; a positive one is
            // formatted with StringUtils.formatCount.
            if (playCountLong <= 0) {
                playCountIcon.setVisibility(View.GONE);
                playCount.setVisibility(View.GONE);
            } else {
                playCountIcon.setVisibility(View.VISIBLE);
                playCount.setVisibility(View.VISIBLE);
                playCount.setText(StringUtils.formatCount(String.valueOf(playCountLong), false));
            }
            //专辑集数
            ImageView albumCountIcon = holder.getView(R.id.iv_count_album);
            TextView albumCount = holder.getView(R.id.tv_count_album);
            long includeTrackCount = detail.getIncludeTrackCount();
            // A positive track count shows as 共12集 for 12 tracks; zero hides both the icon and the
            // text.
            if (includeTrackCount > 0) {
                albumCountIcon.setVisibility(View.VISIBLE);
                albumCount.setVisibility(View.VISIBLE);
                albumCount.setText("共" + includeTrackCount + "集");
            } else {
                albumCountIcon.setVisibility(View.GONE);
                albumCount.setVisibility(View.GONE);
            }
            //评分
            StarView starView = holder.getView(R.id.starView);
            TextView score = holder.getView(R.id.tv_score);
            String qualityScore = detail.getQualityScore();
            // The score string is read as a value out of 10 and mapped to five stars, so "8.6"
            // gives 8.6 / 10 * 5 = 4.3. A string that will not parse throws NumberFormatException,
            // which hides the stars and the score, as an empty string does.
            if (!TextUtils.isEmpty(qualityScore)) {
                try {
                    starView.setVisibility(View.VISIBLE);
                    score.setVisibility(View.VISIBLE);
                    float scoreValue = Float.parseFloat(qualityScore);
                    float starMark = scoreValue / Float.parseFloat("10") * 5;
                    starView.setMark(starMark);
                    holder.setText(R.id.tv_score, qualityScore);
                } catch (NumberFormatException e) {
                    starView.setVisibility(View.GONE);
                    score.setVisibility(View.GONE);
                }
            } else {
                starView.setVisibility(View.GONE);
                score.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 绑定 书本数据
     */
    private void bindBook(@NonNull BaseViewHolder holder, MultiItemEntity item) {
        if (item instanceof Book) {
            CardView cardView = holder.getView(R.id.ll_item_root);
            ViewGroup.LayoutParams params = cardView.getLayoutParams();
            params.width = cardWidth;
            // The height is cardWidth times the ratio, truncated: a 300px width gives (int) 403.8
            // = 403px.
            params.height = (int) (cardWidth * 1.3461539f);
            cardView.setLayoutParams(params);
            Book bookModel = (Book) item;
            Space space = holder.getView(R.id.space_left);
            // Only the row at adapter position 0 shows the leading spacer, which puts a gap before
            // the first card.
            if (holder.getAdapterPosition() == 0) {
                space.setVisibility(View.VISIBLE);
            } else {
                space.setVisibility(View.GONE);
            }
            TextView tvName = holder.getView(R.id.tv_name);
            tvName.getPaint().setFakeBoldText(true);
            // The title is cleared when the publishing name is empty, so a recycled view never
            // keeps an old name. A non-empty grade is then appended, so name X with grade Y reads
            // X(Y).
            String name = bookModel.getPublishingName();
            if (!TextUtils.isEmpty(name)) {
                tvName.setText(name);
            } else {
                tvName.setText("");
            }
            String gradeName = bookModel.getGradeName();
            if (!TextUtils.isEmpty(gradeName)) {
                tvName.append("(");
                tvName.append(gradeName);
                tvName.append(")");
            }
            ImageView ivImage = holder.getView(R.id.iv_image);
            BitmapUtils.loadImage(ivImage, bookModel.getImageUrl());
            TextView tvTag = holder.getView(R.id.tv_tag);
            // The tag label is shown only when the book has a non-empty tag.
            if (!TextUtils.isEmpty(bookModel.getBookTag())) {
                tvTag.setVisibility(View.VISIBLE);
                tvTag.setText(bookModel.getBookTag());
            } else {
                tvTag.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 绑定 音频数据
     */
    private void bindAudio(@NonNull BaseViewHolder holder, MultiItemEntity item) {
        if (item instanceof XMLYAlbum) {
            // The assignment compiles because XMLYAlbum is a subtype of Album. Covers use the same
            // large, middle, small fallback, but load through mContext with a placeholder, and
            // this card gets no explicit size.
            Album entity = (XMLYAlbum) item;
            ImageView coverImg = holder.getView(R.id.iv_cover);
            String imageUrl = entity.getCoverUrlLarge();
            if (TextUtils.isEmpty(imageUrl)) {
                imageUrl = entity.getCoverUrlMiddle();
            }
            if (TextUtils.isEmpty(imageUrl)) {
                imageUrl = entity.getCoverUrlSmall();
            }
            Glide.with(mContext)
                    .load(imageUrl)
                    .placeholder(R.drawable.icon_placeholder)
                    .into(coverImg);
            holder.setText(R.id.tv_name, entity.getAlbumTitle());
        }
    }

    /**
     * 绑定 视频数据
     */
    private void bindVideo(@NonNull BaseViewHolder holder, MultiItemEntity item) {
        if (item instanceof VideoBookModel) {
            // Video cards use the same cardWidth and ratio sizing and the same first-position
            // spacer as book cards.
            CardView cardView = holder.getView(R.id.ll_item_root);
            ViewGroup.LayoutParams params = cardView.getLayoutParams();
            params.width = cardWidth;
            params.height = (int) (cardWidth * 1.3461539f);
            cardView.setLayoutParams(params);
            VideoBookModel entity = (VideoBookModel) item;
            Space space = holder.getView(R.id.space_left);
            if (holder.getAdapterPosition() == 0) {
                space.setVisibility(View.VISIBLE);
            } else {
                space.setVisibility(View.GONE);
            }
            //设置标题
            TextView tvName = holder.getView(R.id.tv_name);
            tvName.getPaint().setFakeBoldText(true);
            tvName.setText(entity.getName());
            //设置封面
            ImageView coverImg = holder.getView(R.id.iv_thumb);
            Glide.with(mContext).load(entity.getThumb()).into(coverImg);
            //设置播放次数
            LinearLayout linearLayout = holder.getView(R.id.ll_click_count);
            TextView tvCount = holder.getView(R.id.tv_click_count);
            int clickTotal = entity.getClickTotal();
            // A click total of zero or less hides the whole count row, icon included.
            if (clickTotal > 0) {
                linearLayout.setVisibility(View.VISIBLE);
                tvCount.setText(StringUtils.formatCount(String.valueOf(clickTotal), false));
            } else {
                linearLayout.setVisibility(View.GONE);
            }
        }
    }
}
