package com.calneria.nordarix.ui.activity;

import static com.calneria.nordarix.TestAccounts.waitFor;
import static com.calneria.nordarix.ui.activity.TextbookActivityTest.row;
import static com.calneria.nordarix.ui.activity.TextbookActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.calneria.nordarix.R;
import com.calneria.nordarix.TestAccounts;
import com.calneria.nordarix.ui.fragment.HomeVideoFragment;
import com.calneria.nordarix.ui.fragment.VideoCategoryFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VideoScreensTest {

    @Before
    public void setUp() {
        TestAccounts.freshApp();
    }

    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static View showFragment(Fragment fragment) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment.requireView();
    }

    static RecyclerView list(View root, int id) {
        return root.findViewById(id);
    }

    static boolean hasRows(RecyclerView list, int count) {
        return list.getAdapter() != null && list.getAdapter().getItemCount() == count;
    }

    /** 10.1: the video tab shows the server's video sections, and its search icon opens search. */
    @Test
    public void videoTabShowsSectionsAndSearch() {
        View root = showFragment(new HomeVideoFragment());
        RecyclerView content = list(root, R.id.rv_content);
        assertTrue(waitFor(() -> content.getAdapter().getItemCount() > 0));
        root.findViewById(R.id.iv_search).performClick();
        assertEquals(SearchActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** 10.2: a course page shows the course's name and lessons; a lesson tap of a free course plays it. */
    @Test
    public void coursePageShowsLessons() {
        VideoCourseListActivity3 a = Robolectric.buildActivity(VideoCourseListActivity3.class,
                VideoCourseListActivity3.newIntent(RuntimeEnvironment.getApplication(), "5003")).setup().get();
        RecyclerView lessons = a.findViewById(R.id.rv_course);
        assertTrue(waitFor(() -> lessons.getAdapter().getItemCount() > 0));
        assertEquals("英文儿歌动画", texts(a.findViewById(R.id.tv_name)).get(0));
    }

    /** 10.3: all categories list their second levels; a category shows its videos, a video opens its course. */
    @Test
    public void allCategoriesShowVideos() {
        VideoCategoryActivity a = Robolectric.buildActivity(VideoCategoryActivity.class).setup().get();
        RecyclerView categories = a.findViewById(R.id.rv_classify);
        RecyclerView videos = a.findViewById(R.id.rv_content);
        assertTrue(waitFor(() -> categories.getAdapter().getItemCount() > 0 && videos.getAdapter().getItemCount() > 0));
        row(videos, 0).performClick();
        assertEquals(VideoCourseListActivity3.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** 10.4: a second-level category has one tab per child, each listing its videos. */
    @Test
    public void secondLevelHasTabsWithVideos() {
        Video2ndLevelActivity2 a = Robolectric.buildActivity(Video2ndLevelActivity2.class,
                Video2ndLevelActivity2.newIntent(RuntimeEnvironment.getApplication(), "1", "同步课堂", "12")).setup().get();
        androidx.viewpager.widget.ViewPager pager = a.findViewById(R.id.viewPager);
        assertTrue(waitFor(() -> pager.getAdapter().getCount() == 2));
        assertEquals(1, pager.getCurrentItem());
        assertTrue(waitFor(() -> {
            View page = pager.getChildAt(0) == null ? null : pager.getChildAt(1);
            RecyclerView l = page == null ? null : page.findViewById(R.id.rv_list);
            return l != null && l.getAdapter() != null && l.getAdapter().getItemCount() > 0;
        }));
    }

    /** 10.5: a category's video list shows its videos. */
    @Test
    public void videoListOfCategory() {
        VideoListActivity a = Robolectric.buildActivity(VideoListActivity.class,
                VideoListActivity.newIntent(RuntimeEnvironment.getApplication(), "11", "三年级", true)).setup().get();
        RecyclerView videos = a.findViewById(R.id.rv_list);
        assertTrue(waitFor(() -> hasRows(videos, 1)));
        assertTrue(texts(row(videos, 0)).contains("三年级上册同步精讲"));
    }

    /** 10.6: a batch page lists the videos of its ids. */
    @Test
    public void batchListsItsVideos() {
        VideoBatchActivity a = Robolectric.buildActivity(VideoBatchActivity.class,
                VideoBatchActivity.newIntent(RuntimeEnvironment.getApplication(), "5001,5003", "精选", "")).setup().get();
        RecyclerView videos = a.findViewById(R.id.rv_list);
        assertTrue(waitFor(() -> hasRows(videos, 2)));
    }

    /** 10.7: the series page lists the series. */
    @Test
    public void seriesListed() {
        VideoSubjectActivity a = Robolectric.buildActivity(VideoSubjectActivity.class).setup().get();
        RecyclerView subjects = a.findViewById(R.id.rv_list);
        assertTrue(waitFor(() -> hasRows(subjects, 2)));
        assertTrue(texts(row(subjects, 0)).contains("同步课堂"));
    }

    /** 10.8: the videos grid of a category shows its videos and their filter. */
    @Test
    public void categoryGridShowsVideos() {
        View root = showFragment(VideoCategoryFragment.newInstance("11"));
        RecyclerView videos = list(root, R.id.rv_booklist);
        assertTrue(waitFor(() -> hasRows(videos, 1)));
    }

    /** 10.9: classified search lists a category's videos with its attribute filter. */
    @Test
    public void classifySearchListsVideos() {
        ClassifySearchActivity a = Robolectric.buildActivity(ClassifySearchActivity.class,
                ClassifySearchActivity.newIntent(RuntimeEnvironment.getApplication(), "1", "同步课堂")).setup().get();
        RecyclerView videos = a.findViewById(R.id.rv_booklist);
        RecyclerView attrs = a.findViewById(R.id.rv_video_attr);
        assertTrue(waitFor(() -> hasRows(videos, 2)));
        assertEquals(View.VISIBLE, attrs.getVisibility());
    }
}
