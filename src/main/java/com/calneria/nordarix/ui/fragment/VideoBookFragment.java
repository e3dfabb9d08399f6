/*
 * Shows a fixed list of video books in a three-column grid; tapping one opens the course list for
 * that item's id. The list comes only from the fragment arguments set by newInstance, and it is
 * written back under the same key in onSaveInstanceState. onCreate therefore reads it from the
 * saved state when that exists and from the arguments otherwise. Nothing is loaded from the
 * network.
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
import com.calneria.nordarix.base.MessageFragment;
import com.calneria.nordarix.model.VideoBookModel;
import com.calneria.nordarix.ui.adapter.VideoBookAdapter;
import com.calneria.nordarix.util.ActivityNavigator;
import com.calneria.nordarix.util.ScreenScaleUtils;

import java.util.ArrayList;

public class VideoBookFragment extends MessageFragment {
    /**
     * One key is used for both the arguments bundle and the saved state bundle.
     */
    private final static String ARG_TAB_TYPE = "argument_home_tab_type";

    private RecyclerView videoList;
    /**
     * Null when the fragment was created without arguments; it is then passed to the adapter as
     * null.
     */
    private ArrayList<VideoBookModel> videoBooks;
    private VideoBookAdapter adapter;

    private void initViews(View view) {
        videoList = view.findViewById(R.id.rv_video_book);
        videoList.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        // The adapter also receives ScreenScaleUtils.getScaleUnit(3F) for item sizing.
        videoList.setAdapter(adapter = new VideoBookAdapter(videoBooks, ScreenScaleUtils.getScaleUnit(3F)));
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                // The null check skips a tap on an empty slot, so no course screen is opened for
                // it.
                VideoBookModel item = (VideoBookModel) baseQuickAdapter.getData().get(position);
                if (item != null) {
                    ActivityNavigator.startVideoCourseList(getActivity(), item.getId());
                }
            }
        });
    }

    /**
     * The given list is stored as a parcelable list, so VideoBookModel must be Parcelable.
     */
    public static VideoBookFragment newInstance(ArrayList<VideoBookModel> books) {
        Bundle args = new Bundle();
        VideoBookFragment fragment = new VideoBookFragment();
        args.putParcelableArrayList(ARG_TAB_TYPE, books);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes precedence over the arguments; after recreation the list comes only
        // from onSaveInstanceState.
        if (savedInstanceState == null) {
            if (getArguments() != null) {
                videoBooks = getArguments().getParcelableArrayList(ARG_TAB_TYPE);
            }
        } else {
            videoBooks = savedInstanceState.getParcelableArrayList(ARG_TAB_TYPE);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the same list the fragment started with, since it is never changed here.
        outState.putParcelableArrayList(ARG_TAB_TYPE, videoBooks);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_2nd, container, false);
        initViews(view);
        return view;
    }
}
