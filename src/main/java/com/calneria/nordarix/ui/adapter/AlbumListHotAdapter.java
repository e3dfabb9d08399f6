/*
 * Each row is a named section that holds a nested three-column grid of its albums and a "more"
 * button. Album clicks from the nested AlbumHotAdapter and clicks on "more" both go to the single
 * listener set through setOnActionListener. While no listener is set, both kinds of click do
 * nothing.
 */
package com.calneria.nordarix.ui.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calneria.nordarix.R;
import com.calneria.nordarix.model.XMLYAlbum;
import com.calneria.nordarix.model.XMLYAlbumListHot;

import java.util.List;

public class AlbumListHotAdapter extends BaseQuickAdapter<XMLYAlbumListHot, BaseViewHolder> {

    /**
     * Read when a click happens, not when the row is bound, so a listener set after binding still
     * receives clicks.
     */
    private OnAlbumListActionListener listener;

    public AlbumListHotAdapter(@Nullable List<XMLYAlbumListHot> data) {
        super(R.layout.adapter_video_all_2category, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, XMLYAlbumListHot item) {

        TextView name = helper.getView(R.id.tv_name);
        name.setText(item.getShow_name());
        name.getPaint().setFakeBoldText(true);
        RecyclerView recyclerView = helper.getView(R.id.rv_video);
        // A new layout manager and nested adapter are built on every bind, so a recycled row
        // replaces its previous grid entirely.
        GridLayoutManager manager = new GridLayoutManager(mContext, 3);
        recyclerView.setLayoutManager(manager);
        AlbumHotAdapter listAdapter = new AlbumHotAdapter(item.getAlbums());
        listAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (listener != null) {
                    // The position is the index inside this section's nested album list, not the
                    // outer row index.
                    Object clickedItem = adapter.getData().get(position);
                    if (clickedItem instanceof XMLYAlbum) {
                        XMLYAlbum album = (XMLYAlbum) clickedItem;
                        listener.onAlbumClick(album, position);
                    }
                }
            }
        });
        recyclerView.setAdapter(listAdapter);

        View ll_more = helper.getView(R.id.ll_more);
        ll_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Builds a single key:value pair ending in a semicolon; for example, key "a"
                    // and value "b" give "a:b;".
                    String tags = item.getAttr_key() + ":" + item.getAttr_value() + ";";
                    listener.onMoreClick(item.getCategory_id(), tags, item.getCalc_dimension(), item.getShow_name());
                }
            }
        });
    }

    public void setOnActionListener(OnAlbumListActionListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks for an album tapped inside a section and for a section's "more" button.
     */
    public interface OnAlbumListActionListener {

        void onAlbumClick(XMLYAlbum album, int position);

        void onMoreClick(int category_id, String tags, int calc_dimension, String show_name);
    }
}
