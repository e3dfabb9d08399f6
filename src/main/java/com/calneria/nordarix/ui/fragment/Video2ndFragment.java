/*
 * Shows a list of VideoBookModel items in a three-column grid and opens a course list for the
 * tapped item. newInstance puts the list into the fragment arguments. onCreate reads it from there
 * on first creation, or from saved state after recreation. onSaveInstanceState writes it back, and
 * onCreateView hands it to the adapter.
 */
package com.calneria.nordarix.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calneria.nordarix.R;
import com.calneria.nordarix.base.BaseFragment;
import com.calneria.nordarix.model.VideoBookModel;
import com.calneria.nordarix.ui.adapter.VideoBookAdapter;
import com.calneria.nordarix.util.CommonUtils;
import com.calneria.nordarix.util.JumpUtils;

import java.util.ArrayList;

/**
 * 视频书本列表
 */
public class Video2ndFragment extends BaseFragment {

    /**
     * One key stores the list in both the arguments bundle and the saved-state bundle, so either
     * read in onCreate uses the same lookup.
     */
    private static final String ARGUMENT_VIDEO_BOOK = "argument_home_tab_type";
    private RecyclerView rv_video_book;
    private VideoBookAdapter mAdapter;
    private ArrayList<VideoBookModel> mVideoBookModelList;


    public static Video2ndFragment newInstance(ArrayList<VideoBookModel> mList) {
        Video2ndFragment fragment = new Video2ndFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(ARGUMENT_VIDEO_BOOK, mList);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null savedInstanceState means first creation, so the list comes from the arguments. If
        // there are no arguments, the list stays null.
        if (savedInstanceState == null) {
            if (getArguments() != null) {
                mVideoBookModelList = getArguments().getParcelableArrayList(ARGUMENT_VIDEO_BOOK);
            }
        } else {
            mVideoBookModelList = savedInstanceState.getParcelableArrayList(ARGUMENT_VIDEO_BOOK);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving under the same key lets the else-branch of onCreate restore the list when the
        // fragment is recreated.
        outState.putParcelableArrayList(ARGUMENT_VIDEO_BOOK, mVideoBookModelList);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_2nd, container, false);
        setupUI(view);
        return view;
    }

    private void setupUI(View fragmentView) {
        rv_video_book = fragmentView.findViewById(R.id.rv_video_book);

        rv_video_book.setHasFixedSize(true);
        rv_video_book.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        // The span count of 3 passed to getCoverWidth must match the grid's span count so the
        // covers fit the columns. mAdapter is assigned here because the click listener below needs
        // it.
        rv_video_book.setAdapter(mAdapter = new VideoBookAdapter(mVideoBookModelList, CommonUtils.getCoverWidth(3f)));

        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The item is taken from the adapter's current data at the clicked position, and
                // null entries are skipped.
                VideoBookModel data = (VideoBookModel) adapter.getData().get(position);
                if (data != null) {
                    JumpUtils.goToVideoCourseListActivity(getActivity(), data.getId());
                }
            }
        });
    }

}
