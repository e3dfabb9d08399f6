/*
 * Lists the lessons of one book so the user can pick lessons whose audio is on the device. Each
 * row shows a check, cloud or lock icon, and a row tap goes to a matching listener callback. The
 * icon and callback depend on whether a user is signed in, on edit mode, on the book's free page
 * count and on whether local audio exists. isDownloaded finds local audio through BookPaths, and
 * for type 2 books also through a TextbookDataSource query. Check flags are kept on the
 * LessonModel items: onCheckChanged hands the caller a position, toggleCheck flips that item, and
 * uncheckAll clears every flag.
 */
package com.calneria.nordarix.ui.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.R;
import com.calneria.nordarix.data.database.TextbookDataSource;
import com.calneria.nordarix.model.Book;
import com.calneria.nordarix.model.LessonModel;
import com.calneria.nordarix.model.SentenceModel;
import com.calneria.nordarix.util.BookPaths;
import com.calneria.nordarix.util.UserManager;

import java.util.List;

public class SelectAudioAdapter extends BaseQuickAdapter<LessonModel, BaseViewHolder> {
    private static final String TAG = "SelectAudioAdapter";
    /**
     * Consulted only for signed-in users; setEditMode redraws every row because the icon and tap
     * action both depend on it.
     */
    private boolean editMode = false;
    private LessonActionListener listener;
    /**
     * Supplies the ids, free page count and type that decide whether a lesson is free and where
     * its audio is looked up. When it is null, every lesson counts as neither free nor downloaded.
     */
    private final Book book;

    public SelectAudioAdapter(@Nullable List<LessonModel> data, Book book) {
        super(R.layout.adapter_select_audio, data);
        this.book = book;
    }

    /**
     * 是否是免费学习的页码
     */
    private boolean isFreePage(LessonModel model) {
        // A missing book, a missing id or a null lesson all count as not free.
        if (book == null
                || TextUtils.isEmpty(book.getPublishingId())
                || TextUtils.isEmpty(book.getBookId())
                || model == null) {
            return false;
        }

        int freePages = book.getFreePages();
        int beginPage = model.getBeginPage();

        // A lesson is free when it starts before the free page count: with 5 free pages, a lesson
        // starting on page 4 is free and one starting on page 5 is not.
        if (beginPage < freePages) {
            return true;
        }

        return false;
    }

    /**
     * 本地是否存在音频
     */
    private boolean isDownloaded(LessonModel model) {
        if (book == null
                || TextUtils.isEmpty(book.getPublishingId())
                || TextUtils.isEmpty(book.getBookId())) {
            return false;
        }

        int bookType = book.getBookType();
        // Type 1 books keep one word-group audio file per lesson, so a non-empty path from
        // BookPaths means it is downloaded.
        if (bookType==1){
            // 判断该课程是否有音频
            String mp3Path = BookPaths.getWordGroupMp3Path(book.getPublishingId(), book.getBookId(), model.getLessonId());
            return !TextUtils.isEmpty(mp3Path);
        }else if (bookType==2){
            List<SentenceModel> sentenceModels = TextbookDataSource.getInstance(SPUtils.getApp())
                    .queryPageIndex(book.getPublishingId(), book.getBookId(), model.getLessonId());
            if (sentenceModels != null && !sentenceModels.isEmpty()) {
                for (SentenceModel sentenceModel : sentenceModels){
                    String mp3Path = BookPaths.getUnitMp3Path(book.getPublishingId(), book.getBookId(), sentenceModel.getPageNo(), sentenceModel.getSentenceId());
                    if (!TextUtils.isEmpty(mp3Path)) {
                        return true;
                    }
                }
            }
        }
        // Any other book type, and a type 2 lesson with no sentences, counts as not downloaded.
        return false;
    }

    @Override
    protected void convert(BaseViewHolder helper, final LessonModel model) {
        TextView tvLessonName = helper.getView(R.id.tv_lesson_name);
        TextView tvLessonSubName = helper.getView(R.id.tv_lessonSubName);

        tvLessonName.setText(model.getLessonTitle());
        String lessonSubtitle = model.getLessonSubtitle();

        // A literal "null" string is treated like an empty subtitle and hides the view.
        if (TextUtils.isEmpty(lessonSubtitle) || lessonSubtitle.equalsIgnoreCase("null")) {
            tvLessonSubName.setVisibility(View.GONE);
        } else {
            tvLessonSubName.setVisibility(View.VISIBLE);
            tvLessonSubName.setText(lessonSubtitle);
        }

        ImageView ivStatus = helper.getView(R.id.iv_status);

        // Taken at bind time and passed to onCheckChanged, so the caller can hand it to
        // toggleCheck.
        final int position = helper.getAdapterPosition();

        // Signed in and editing: a check for downloaded lessons, otherwise a cloud that calls
        // onEditCloudClick. Signed in and not editing: a check only for free lessons that are
        // downloaded, otherwise a lock that calls onLockedClick. Signed out: a check for
        // downloaded lessons, otherwise a cloud that calls onCloudClick.
        if (UserManager.getInstance().hasUser()) {
            if (editMode) {
                // 编辑模式
                if (isDownloaded(model)) {
                    // 存在音频，显示选择图标
                    if (model.isCheck()) {
                        ivStatus.setImageResource(R.drawable.icon_check);
                    } else {
                        ivStatus.setImageResource(R.drawable.shape_bg_btn_blue_uncheck);
                    }

                    helper.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (listener != null) {
                                listener.onCheckChanged(position);
                            }
                        }
                    });
                } else {
                    // 不存在，显示下载图标
                    ivStatus.setImageResource(R.drawable.icon_cloud);
                    helper.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (listener != null) {
                                listener.onEditCloudClick(model);
                            }
                        }
                    });
                }
            } else {
                // 获取免费的页码
                if (isFreePage(model)) {
                    // Being free is not enough to select a lesson: local audio must also exist,
                    // and a free lesson without audio shows the lock.
                    if (isDownloaded(model)) {
                        // 存在音频，显示选择图标
                        if (model.isCheck()) {
                            ivStatus.setImageResource(R.drawable.icon_check);
                        } else {
                            ivStatus.setImageResource(R.drawable.shape_bg_btn_blue_uncheck);
                        }

                        helper.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (listener != null) {
                                    listener.onCheckChanged(position);
                                }
                            }
                        });
                    } else {
                        ivStatus.setImageResource(R.drawable.icon_lock);
                        helper.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (listener != null) {
                                    listener.onLockedClick(model);
                                }
                            }
                        });
                    }
                } else {
                    // 其他页码
                    ivStatus.setImageResource(R.drawable.icon_lock);
                    helper.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (listener != null) {
                                listener.onLockedClick(model);
                            }
                        }
                    });
                }
            }
        } else {
            // 是否有音频
            if (isDownloaded(model)) {
                if (model.isCheck()) {
                    ivStatus.setImageResource(R.drawable.icon_check);
                } else {
                    ivStatus.setImageResource(R.drawable.shape_bg_btn_blue_uncheck);
                }

                helper.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onCheckChanged(position);
                        }
                    }
                });
            } else {
                ivStatus.setImageResource(R.drawable.icon_cloud);
                helper.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onCloudClick(model);
                        }
                    }
                });

            }
        }
    }

    /**
     * Clears every check flag and redraws all rows; an empty list returns before anything is
     * redrawn.
     */
    public void uncheckAll() {
        if (mData.isEmpty()) {
            return;
        }

        int size = mData.size();
        for (int i = 0; i < size; i++) {
            mData.get(i).setCheck(false);
        }

        notifyDataSetChanged();
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    /**
     * 更改选择指定Item的选中状态
     *
     * @param position Item的位置
     * @return 该位置的Item，位置无效时为null
     */
    public LessonModel toggleCheck(int position) {
        // An empty list or a position outside 0 to size-1 returns null and changes nothing.
        if (mData.isEmpty()) {
            return null;
        }

        if (position < 0 || position >= mData.size()) {
            return null;
        }

        int size = mData.size();
        // Only the item at position flips; the other items are visited but left as they are. For
        // example, position 2 on flags false, true, false gives false, true, true.
        for (int i = 0; i < size; i++) {
            LessonModel model = mData.get(i);
            boolean check = model.isCheck();
            if (i == position) {
                model.setCheck(!check);
            }
        }

        // Redraws every row, then returns the toggled item so the caller can read its new check
        // state.
        notifyDataSetChanged();
        return mData.get(position);
    }

    public void setListener(LessonActionListener listener) {
        this.listener = listener;
    }

    /**
     * Row tap callbacks: onCheckChanged carries the row position, and the other three carry the
     * lesson.
     */
    public interface LessonActionListener {
        void onCheckChanged(int position);
        void onLockedClick(LessonModel model);

        void onCloudClick(LessonModel model);
        void onEditCloudClick(LessonModel model);

    }
}
