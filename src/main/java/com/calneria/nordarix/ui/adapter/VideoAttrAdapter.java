/*
 * Shows one horizontal row of selectable values per video attribute and turns the user's picks
 * into a JSON filter string. Each row gets its own VideoAttrItemAdapter. A click records attribute
 * id to value id in selectedValues, rebuilds the full list of pairs from that map, serializes it
 * with Gson and passes the string to OnAttrChangeListener. The map persists across rebinds, so
 * picks made in different rows accumulate until resetChecks clears them.
 */
package com.calneria.nordarix.ui.adapter;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.calneria.baselibrary.utils.LogUtils;
import com.calneria.nordarix.R;
import com.calneria.nordarix.model.VideoAttrModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class VideoAttrAdapter extends BaseQuickAdapter<VideoAttrModel, BaseViewHolder> {

    /**
     * Maps attribute id to selected value id, with at most one entry per attribute. resetChecks
     * clears it.
     */
    private final Map<String, String> selectedValues = new HashMap<>();

    private OnAttrChangeListener listener;

    public VideoAttrAdapter(@Nullable List<VideoAttrModel> data) {
        super(R.layout.adapter_video_attr, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, VideoAttrModel item) {
        List<VideoAttrModel.AttrValueModel> values = item.getValues();
        // A null or empty value list detaches the inner adapter, so a recycled row shows no values
        // left over from another attribute.
        if (values != null && !item.getValues().isEmpty()) {
            RecyclerView rv = helper.getView(R.id.rv_video_attr);
            rv.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL,false));
            VideoAttrItemAdapter adapter = new VideoAttrItemAdapter(values);
            rv.setAdapter(adapter);
            adapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapterValue, View view, int position) {
                    VideoAttrModel.AttrValueModel value = (VideoAttrModel.AttrValueModel) adapterValue.getData().get(position);
                    if (value != null) {
                        // Replaces any earlier pick for this attribute, so choosing a second value
                        // of the same attribute still leaves one entry.
                        selectedValues.put(item.getId(), value.getId());
                        List<AttrPair> attrPairs = new ArrayList<>();
                        // The order follows HashMap iteration, so the JSON array order is not tied
                        // to click or row order. For example, {color=red, size=L} yields two
                        // pairs, and each is also printed to standard output.
                        for (Map.Entry<String, String> entry : selectedValues.entrySet()) {
                            String entryKey = entry.getKey();
                            String entryValue = entry.getValue();
                            System.out.println(entryKey + ":" + entryValue);

                            attrPairs.add(new AttrPair(entry.getKey(), entry.getValue()));
                        }

                        if (!attrPairs.isEmpty()) {
                            if (listener != null) {
                                // The highlight moves and the JSON is sent only when a listener is
                                // set; with no listener, the pick is still stored in the map.
                                adapter.selectItem(position);

                                // Because the fields are named a and b, the output looks like
                                // [{"a":"color","b":"red"}].
                                String attrJson = new Gson().toJson(attrPairs);
                                LogUtils.e("CHAI-LOG", "attrJson------>" + attrJson);
                                listener.onAttrChanged(attrJson);
                            }
                        }
                    }
                }
            });
        } else {
            RecyclerView rv = helper.getView(R.id.rv_video_attr);
            rv.setAdapter(null);
        }
    }

    public void resetChecks() {
        // Afterwards the first values show as checked, but the map stays empty until the next
        // click, so the next JSON holds only the attribute from that click.
        selectedValues.clear();
        if (!mData.isEmpty()) {
            for (VideoAttrModel data : mData) {
                List<VideoAttrModel.AttrValueModel> values = data.getValues();
                if (values != null && !values.isEmpty()) {
                    for (int i = 0; i < values.size(); i++) {
                        values.get(i).setCheck(i == 0);
                    }
                }
            }
            // The full rebind recreates each inner adapter, and its convert then reads the check
            // flags updated above.
            notifyDataSetChanged();
        }
    }

    public void setListener(OnAttrChangeListener listener) {
        this.listener = listener;
    }

    public interface OnAttrChangeListener {
        void onAttrChanged(String attrs);
    }

    /**
     * Carries one attribute-value pair for Gson; equals and hashCode both use the two fields.
     */
    static class AttrPair {
        // Field names are the JSON keys written by Gson
        private String a;
        private String b;

        public AttrPair(String key, String value) {
            this.a = key;
            this.b = value;
        }

        public String getKey() {
            return a;
        }

        public String getValue() {
            return b;
        }

        public void setKey(String key) {
            this.a = key;
        }

        public void setValue(String value) {
            this.b = value;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof AttrPair)) return false;
            AttrPair attrPair = (AttrPair) o;
            return a.equals(attrPair.a) && b.equals(attrPair.b);
        }

        @Override
        public int hashCode() {
            return Objects.hash(a, b);
        }
    }
}
