/*
 * Binds lesson rows, showing a reworked lesson title joined with its subtitle, plus the lesson's
 * word count. The new title is also written back into the item.
 */
package com.calneria.nordarix.ui.adapter;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calneria.nordarix.R;
import com.calneria.nordarix.model.LessonModel;

import java.util.List;

public class WordListAdapter extends BaseQuickAdapter<LessonModel, BaseViewHolder> {


    public WordListAdapter(@Nullable List<LessonModel> data) {
        super(R.layout.adapter_item_word_list, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, LessonModel item) {
        // The title must not be null. Each of the four spellings of the test suffix is removed
        // wherever it occurs.
        String title = item.getLessonTitle();
        if (title.contains("- Test")) {
            title = title.replace("- Test", "");
        }
        if (title.contains("-Test")) {
            title = title.replace("-Test", "");
        }
        if (title.contains("- test")) {
            title = title.replace("- test", "");
        }
        if (title.contains("-test")) {
            title = title.replace("-test", "");
        }
        // The whole title is lowercased and then only its first character is raised, so capitals
        // later in the title become lower case.
        String text = title.toLowerCase();
        // 仅首字母大写
        if (!text.isEmpty()) {
            text = text.substring(0, 1).toUpperCase() + text.substring(1);
        }
        String subTitle = item.getLessonSubtitle();
        // A missing subtitle, or the text null in any letter case, becomes empty.
        subTitle = (!TextUtils.isEmpty(subTitle) && !subTitle.equalsIgnoreCase("null")) ? subTitle : "";
        // Example: the title Lesson A-Test with subtitle Food becomes Lesson a Food. A title that
        // already ends with a space and the subtitle is kept exactly as stored.
        String name = item.getLessonTitle().endsWith(" " + subTitle) ? item.getLessonTitle() : text + " " + subTitle;
        // Writing the result back means a later bind finds a title that already ends with the
        // subtitle, so the subtitle is not appended a second time.
        item.setLessonTitle(name);

        helper.setText(R.id.tv_name, name);
        helper.setText(R.id.tv_wordSize, "总词汇量：" + item.getWordSize());
    }
}
