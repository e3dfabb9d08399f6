/*
 * Drives the app's video screens under Robolectric against the test server. Each test builds one
 * activity or fragment and waits for its lists to fill from server data. It then checks the shown
 * texts, taps rows or buttons, and asserts which activity starts next, what the video player was
 * given, or what the server now stores. setUp runs before every test: it resets the app and gives
 * every media source a fixed duration, so playback can be prepared without real files. The ids,
 * names and row counts asserted here all come from the server's fixture data.
 */
package com.calneria.nordarix.ui.activity;

import static com.calneria.nordarix.TestAccounts.waitFor;
import static com.calneria.nordarix.ui.activity.Screens.hasRows;
import static com.calneria.nordarix.ui.activity.Screens.next;
import static com.calneria.nordarix.ui.activity.Screens.row;
import static com.calneria.nordarix.ui.activity.Screens.show;
import static com.calneria.nordarix.ui.activity.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.calneria.nordarix.Finger;
import com.calneria.nordarix.R;
import com.calneria.nordarix.TestAccounts;
import com.calneria.nordarix.TestServer;
import com.calneria.nordarix.ui.activity.login.OauthLoginActivity;
import com.calneria.nordarix.ui.adapter.FragmentListAdapter;
import com.calneria.nordarix.ui.fragment.HomeVideoFragment;
import com.calneria.nordarix.ui.fragment.VideoCategoryFragment;
import com.shuyu.gsyvideoplayer.GSYVideoManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import stubs.server.Store;

@RunWith(RobolectricTestRunner.class)
public class VideoScreensTest {

    @Before
    public void setUp() {
        // Resetting the app before each test keeps a login or cached data from one test out of the
        // next.
        TestAccounts.freshApp();
        // Robolectric's media player fails on a data source that has no registered media info, so
        // every source is given the same info: a duration of 3000 ms and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    /** The video tab shows the server's video sections, and its search icon opens search. */
    @Test
    public void videoTabShowsSectionsAndSearch() {
        View root = show(new HomeVideoFragment());
        RecyclerView content = root.findViewById(R.id.rv_content);
        // The adapter is filled only after the server answers, so the count is polled through
        // waitFor instead of being read once.
        assertTrue(waitFor(() -> content.getAdapter().getItemCount() > 0));
        root.findViewById(R.id.iv_search).performClick();
        assertEquals(SearchActivity.class.getName(), next());
    }

    /** A course page shows the course's name and lessons; a tapped lesson of a free course plays. */
    @Test
    public void coursePageShowsAndPlaysLessons() {
        // Course 5003 is the free course in the fixtures, while 5001 in the locked-lesson test is
        // the paid one.
        VideoCourseListActivity3 a = Robolectric.buildActivity(VideoCourseListActivity3.class,
                VideoCourseListActivity3.newIntent(RuntimeEnvironment.getApplication(), "5003")).setup().get();
        RecyclerView lessons = a.findViewById(R.id.rv_course);
        assertTrue(waitFor(() -> hasRows(lessons, 3)));
        assertEquals("英文儿歌动画", texts(a.findViewById(R.id.tv_name)));
        // the page loads its first lesson without playing it; the user taps another after that
        View player = a.findViewById(R.id.detail_player);
        // The first lesson is only loaded, not started, so the player's private mUrl is read by
        // reflection. The cast to Object makes String.valueOf use its Object overload, so a null
        // field reads as "null" instead of being taken as a char array.
        assertTrue(waitFor(() -> String.valueOf((Object) ReflectionHelpers.getField(player, "mUrl")).contains("5003-v1")));
        // Row 1 is the second lesson, so its click must hand the 5003-v2 file to the media player.
        row(lessons, 1).performClick();
        // The media player exists only once playback begins, so the null check comes first; the
        // shadow's source URI shows which file was handed to it.
        assertTrue(waitFor(() -> GSYVideoManager.instance().getMediaPlayer() != null
                && shadowOf(GSYVideoManager.instance().getMediaPlayer()).getSourceUri().toString().contains("5003-v2")));
        // assertSame requires that the manager's listener is this page's own player view, not just
        // an equal one.
        assertSame(a.findViewById(R.id.detail_player), GSYVideoManager.instance().listener());
    }

    /** All categories list the second levels and the videos of the first; a video opens its course. */
    @Test
    public void allCategoriesShowVideos() {
        VideoCategoryActivity a = Robolectric.buildActivity(VideoCategoryActivity.class).setup().get();
        RecyclerView categories = a.findViewById(R.id.rv_classify);
        RecyclerView videos = a.findViewById(R.id.rv_content);
        // The two lists fill independently, so one condition waits for both: three second-level
        // categories and one video.
        assertTrue(waitFor(() -> categories.getAdapter().getItemCount() == 3 && videos.getAdapter().getItemCount() == 1));
        row(videos, 0).performClick();
        assertEquals(VideoCourseListActivity3.class.getName(), next());
    }

    /** A second-level category has a tab per child, opens on the asked one, and lists its videos; a filter filters them. */
    @Test
    public void secondLevelHasTabsWithVideos() {
        // The third argument names the child to open on; with two tabs, the asked child "12" must
        // be item 1.
        Video2ndLevelActivity2 a = Robolectric.buildActivity(Video2ndLevelActivity2.class,
                Video2ndLevelActivity2.newIntent(RuntimeEnvironment.getApplication(), "1", "同步课堂", "12")).setup().get();
        ViewPager pager = a.findViewById(R.id.viewPager);
        // The tabs exist only after the children load, so the page count is polled before the
        // current item is checked.
        assertTrue(waitFor(() -> pager.getAdapter().getCount() == 2));
        assertEquals(1, pager.getCurrentItem());
        FragmentListAdapter pages = (FragmentListAdapter) pager.getAdapter();
        // A page fragment has no view until the pager creates it, so the null check has to come
        // before findViewById.
        assertTrue(waitFor(() -> pages.getFragments().get(1).getView() != null
                && hasRows(pages.getFragments().get(1).getView().findViewById(R.id.rv_list), 1)));
        assertTrue(texts(row(pages.getFragments().get(1).getView().findViewById(R.id.rv_list), 0)).contains("四年级上册同步精讲"));
        // the filter 年级: 三年级 leaves no video of 四年级
        Finger.tap(a.findViewById(R.id.ll_filter));
        // The filter panel opens in a popup window. In its metadata list, child 0 is itself a list
        // of values, and its child 1 is the grade entry checked below.
        RecyclerView filters = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.rv_metadata);
        View thirdGrade = ((RecyclerView) filters.getChildAt(0)).getChildAt(1);
        assertEquals("三年级", texts(thirdGrade));
        Finger.tap(thirdGrade);
        // The only video on this tab is for the fourth grade, so the third-grade filter must leave
        // zero rows.
        assertTrue(waitFor(() -> hasRows(pages.getFragments().get(1).getView().findViewById(R.id.rv_list), 0)));
    }

    /** A category's video list shows its videos. */
    @Test
    public void videoListOfCategory() {
        VideoListActivity a = Robolectric.buildActivity(VideoListActivity.class,
                VideoListActivity.newIntent(RuntimeEnvironment.getApplication(), "11", "三年级", true)).setup().get();
        RecyclerView videos = a.findViewById(R.id.rv_list);
        assertTrue(waitFor(() -> hasRows(videos, 1)));
        assertTrue(texts(row(videos, 0)).contains("三年级上册同步精讲"));
    }

    /** A batch page lists the videos of its ids. */
    @Test
    public void batchListsItsVideos() {
        VideoBatchActivity a = Robolectric.buildActivity(VideoBatchActivity.class,
                VideoBatchActivity.newIntent(RuntimeEnvironment.getApplication(), "5001,5003", "精选", "")).setup().get();
        RecyclerView videos = a.findViewById(R.id.rv_list);
        assertTrue(waitFor(() -> hasRows(videos, 2)));
        assertTrue(texts(row(videos, 1)).contains("英文儿歌动画"));
    }

    /** The series page lists the series. */
    @Test
    public void seriesListed() {
        VideoSubjectActivity a = Robolectric.buildActivity(VideoSubjectActivity.class).setup().get();
        RecyclerView subjects = a.findViewById(R.id.rv_list);
        assertTrue(waitFor(() -> hasRows(subjects, 2)));
        assertTrue(texts(row(subjects, 0)).contains("同步课堂"));
    }

    /** The videos grid of a category shows its videos. */
    @Test
    public void categoryGridShowsVideos() {
        View root = show(VideoCategoryFragment.newInstance("11"));
        RecyclerView videos = root.findViewById(R.id.rv_booklist);
        assertTrue(waitFor(() -> hasRows(videos, 1)));
        assertTrue(texts(row(videos, 0)).contains("三年级上册同步精讲"));
    }

    /** Classified search lists a category's videos with its attribute filter. */
    @Test
    public void classifySearchListsVideos() {
        ClassifySearchActivity a = Robolectric.buildActivity(ClassifySearchActivity.class,
                ClassifySearchActivity.newIntent(RuntimeEnvironment.getApplication(), "1", "同步课堂")).setup().get();
        RecyclerView videos = a.findViewById(R.id.rv_booklist);
        assertTrue(waitFor(() -> hasRows(videos, 2)));
        // The attribute filter row must be VISIBLE once the category has loaded.
        assertEquals(View.VISIBLE, a.findViewById(R.id.rv_video_attr).getVisibility());
    }

    /** A locked lesson of a paid course asks for VIP, whose confirm leads a guest to login. */
    @Test
    public void lockedLessonAsksForVip() {
        VideoCourseListActivity3 a = Robolectric.buildActivity(VideoCourseListActivity3.class,
                VideoCourseListActivity3.newIntent(RuntimeEnvironment.getApplication(), "5001")).setup().get();
        RecyclerView lessons = a.findViewById(R.id.rv_course);
        assertTrue(waitFor(() -> hasRows(lessons, 3)));
        row(lessons, 1).performClick();
        // The dialog is read straight after the click with no wait, so the VIP prompt must open at
        // once.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("开通会员，畅享APP全部内容"));
        dialog.findViewById(R.id.tv_confirm).performClick();
        // freshApp left no user signed in, so the dialog's confirm button leads to OAuth login.
        assertEquals(OauthLoginActivity.class.getName(), next());
    }

    /** A signed-in user collects the course; the server keeps it. */
    @Test
    public void signedInUserCollectsCourse() {
        Store.User user = TestAccounts.newUser(TestAccounts.newPhone(), "abc123");
        // Logging in before the activity is built makes the page load as a signed-in user.
        TestAccounts.logIn(user);
        VideoCourseListActivity3 a = Robolectric.buildActivity(VideoCourseListActivity3.class,
                VideoCourseListActivity3.newIntent(RuntimeEnvironment.getApplication(), "5003")).setup().get();
        assertTrue(waitFor(() -> hasRows(a.findViewById(R.id.rv_course), 3)));
        a.findViewById(R.id.iv_collect).performClick();
        // The toast appears only after the server answers, so it is polled.
        assertTrue(waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast())));
        // The server stores collections per user id, keyed "video:" plus the course id.
        assertTrue(TestServer.start().store().collects.get(user.userId).containsKey("video:5003"));
    }
}
