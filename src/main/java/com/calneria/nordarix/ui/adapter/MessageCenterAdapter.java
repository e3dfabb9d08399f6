/*
 * Binds messages with a title, content and a date label built from createAt. The timestamp is
 * parsed as "yyyy-MM-dd HH:mm:ss" and shown as month, day and Chinese weekday name. clear empties
 * the data and redraws.
 */
package com.calneria.nordarix.ui.adapter;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calneria.nordarix.R;
import com.calneria.nordarix.model.MessageModel;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MessageCenterAdapter extends BaseQuickAdapter<MessageModel, BaseViewHolder> {
    public MessageCenterAdapter(@Nullable List<MessageModel> data) {
        super(R.layout.adapter_message_center, data);
    }

    /**
     * Maps the Calendar DAY_OF_WEEK constants, from SUNDAY (1) to SATURDAY (7), to weekday names.
     * Any other value gives an empty string.
     */
    private String weekdayText(Calendar calendar) {
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        String weekday = "";
        if (dayOfWeek == Calendar.SUNDAY) {
            weekday = "星期日";
        } else if (dayOfWeek == Calendar.MONDAY) {
            weekday = "星期一";
        } else if (dayOfWeek == Calendar.TUESDAY) {
            weekday = "星期二";
        } else if (dayOfWeek == Calendar.WEDNESDAY) {
            weekday = "星期三";
        } else if (dayOfWeek == Calendar.THURSDAY) {
            weekday = "星期四";
        } else if (dayOfWeek == Calendar.FRIDAY) {
            weekday = "星期五";
        } else if (dayOfWeek == Calendar.SATURDAY) {
            weekday = "星期六";
        }
        return weekday;
    }

    @Override
    protected void convert(BaseViewHolder helper, MessageModel item) {
        helper.setText(R.id.tv_title, item.getTitle());
        helper.setText(R.id.tv_message, item.getContent());
        String createAt = item.getCreateAt();
        // Cleared first, so a reused row never keeps an earlier message's date when createAt is
        // empty or cannot be parsed.
        helper.setText(R.id.tv_date, "");
        if (!TextUtils.isEmpty(createAt)) {
            // A new formatter is built on each bind. Parsing uses Locale.CHINA and the device's
            // default time zone.
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            Date date = null;
            try {
                // A parse failure is only logged, and tv_date is then left empty.
                date = df.parse(createAt);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (date != null) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                calendar.get(Calendar.YEAR);
                // Calendar.MONTH is zero-based, hence the +1: index 2 becomes month 3.
                int month = calendar.get(Calendar.MONTH) + 1;
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                calendar.get(Calendar.DAY_OF_WEEK);
                // The month and day numbers get the Chinese month and day markers, then a space
                // and the weekday name.
                helper.setText(R.id.tv_date, month + "月" + day + "日 " + weekdayText(calendar));
            }
        }
    }

    /**
     * Notifies only when there was data to remove.
     */
    public void clear() {
        if (!mData.isEmpty()) {
            mData.clear();
            notifyDataSetChanged();
        }
    }
}
