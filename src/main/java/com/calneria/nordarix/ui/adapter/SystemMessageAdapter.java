/*
 * Binds each SystemMessageModel to a row of adapter_message_center; BaseQuickAdapter calls convert
 * once for each row it shows.
 */
package com.calneria.nordarix.ui.adapter;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calneria.nordarix.R;
import com.calneria.nordarix.model.SystemMessageModel;

import java.util.List;

/**
 * 系统消息列表: title, content and time of each system message.
 */
public class SystemMessageAdapter extends BaseQuickAdapter<SystemMessageModel, BaseViewHolder> {
    public SystemMessageAdapter(@Nullable List<SystemMessageModel> data) {
        super(R.layout.adapter_message_center, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, SystemMessageModel item) {
        // createAt is shown exactly as the model holds it, with no date formatting. The setText
        // calls chain because each one returns the same helper.
        helper.setText(R.id.tv_title, item.getTitle()).setText(R.id.tv_message, item.getContent()).setText(R.id.tv_date, item.getCreateAt());
    }
}
