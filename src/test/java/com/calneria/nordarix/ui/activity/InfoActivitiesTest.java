/*
 * Covers several small screens: about us, feedback, the market praise campaign, points history,
 * work detail and image preview. Each test starts from a fresh app with a stub server. The
 * server's store records posted requests and holds seeded data, so a submit is checked by counting
 * the posted entries of one kind for one user. Every read or write of the store here is done while
 * holding the store's monitor.
 */
package com.calneria.nordarix.ui.activity;

import static com.calneria.nordarix.TestAccounts.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvimex.book.utils.common.BitmapUtils;
import com.calneria.nordarix.Finger;
import com.calneria.nordarix.R;
import com.calneria.nordarix.TestAccounts;
import com.calneria.nordarix.model.MarketPraiseGuideModel;
import com.calneria.nordarix.ui.activity.login.OauthLoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import stubs.server.StubServer;
import stubs.server.Store;

@RunWith(RobolectricTestRunner.class)
public class InfoActivitiesTest {

    /**
     * Set anew by setUp for each test; posted reads its store and pointsHistory seeds it.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = TestAccounts.freshApp();
    }

    private static String text(Activity a, int id) {
        // The cast is unchecked, so the id must name a TextView in the activity's layout.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Counts posted entries whose kind and user id both match; equals is called on the arguments,
     * so neither may be null.
     */
    private int posted(String kind, String userId) {
        int n = 0;
        synchronized (server.store()) {
            for (Store.Posted p : server.store().posted) {
                if (kind.equals(p.kind) && userId.equals(p.userId)) n++;
            }
        }
        return n;
    }

    /** About us shows the version and mails customer service; the back arrow leaves. */
    @Test
    public void aboutUs() {
        AboutMeActivity a = Robolectric.buildActivity(AboutMeActivity.class).setup().get();
        assertTrue(text(a, R.id.tv_version).startsWith("版本号："));
        a.findViewById(R.id.ll_email).performClick();
        // The email row starts a chooser, and the mail intent itself travels inside it as
        // EXTRA_INTENT.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getData().toString().startsWith("mailto:"));
        Finger.tap(a.findViewById(R.id.iv_back));
        assertTrue(a.isFinishing());
    }

    /** A logged-in user's feedback reaches the server and the screen closes. */
    @Test
    public void feedback() {
        // A new user with a new phone number logs in, so no earlier post can carry the same user
        // id.
        Store.User user = TestAccounts.newUser(TestAccounts.newPhone(), "abc123");
        TestAccounts.logIn(user);
        FeedbackActivity a = Robolectric.buildActivity(FeedbackActivity.class,
                FeedbackActivity.newIntent(RuntimeEnvironment.getApplication(), "意见反馈")).setup().get();
        ((EditText) a.findViewById(R.id.et_idea)).setText("点读很好用");
        ((EditText) a.findViewById(R.id.et_contact)).setText(user.phoneNumber);
        a.findViewById(R.id.btn_submit).performClick();
        // The count is read only after the screen finishes, and exactly one feedback post is
        // expected for this user.
        assertTrue(waitFor(a::isFinishing));
        assertEquals(1, posted("feedback", user.userId));
    }

    /** A contact that is neither a phone nor a mail address stops the submit; logged out goes to login. */
    @Test
    public void feedbackRules() {
        FeedbackActivity a = Robolectric.buildActivity(FeedbackActivity.class,
                FeedbackActivity.newIntent(RuntimeEnvironment.getApplication(), "举报")).setup().get();
        // Opening with the report title changes the content heading, and this shows the title
        // argument reaches the layout.
        assertEquals("举报内容", text(a, R.id.tv_content_title));
        ((EditText) a.findViewById(R.id.et_idea)).setText("内容有误");
        ((EditText) a.findViewById(R.id.et_contact)).setText("abc");
        a.findViewById(R.id.btn_submit).performClick();
        assertEquals("请输入正确的邮箱或手机号码", ShadowToast.getTextOfLatestToast());
        // A refused contact starts nothing, not even the login screen.
        assertTrue(shadowOf(a).peekNextStartedActivityForResult() == null);

        ((EditText) a.findViewById(R.id.et_contact)).setText("");
        a.findViewById(R.id.btn_submit).performClick();
        assertEquals(OauthLoginActivity.class.getName(),
                shadowOf(a).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    /** The character counter follows the text, back to zero when it is cleared. */
    @Test
    public void feedbackCounterFollowsTheText() {
        FeedbackActivity a = Robolectric.buildActivity(FeedbackActivity.class,
                FeedbackActivity.newIntent(RuntimeEnvironment.getApplication(), "意见反馈")).setup().get();
        EditText idea = a.findViewById(R.id.et_idea);
        idea.setText("内容有误");
        // The counter shows the current length over 100, so four characters read 4/100.
        assertEquals("4/100字", text(a, R.id.tv_count));
        idea.setText("");
        assertEquals("0/100字", text(a, R.id.tv_count));
    }

    /** The praise campaign shows the server's guide, needs a market and a screenshot, and stores the market picked. */
    @Test
    public void marketPraise() {
        Store.User user = TestAccounts.newUser(TestAccounts.newPhone(), "abc123");
        TestAccounts.logIn(user);
        ActivityController<MarketPraiseActivity> c = Robolectric.buildActivity(MarketPraiseActivity.class).setup();
        MarketPraiseActivity a = c.get();
        // The title comes from the server's guide, so waiting for it waits for the guide to load.
        assertTrue(waitFor(() -> "给我们好评".equals(text(a, R.id.tv_activity_title))));
        RecyclerView guide = a.findViewById(R.id.rv_guide);
        assertEquals(3, guide.getAdapter().getItemCount());
        a.findViewById(R.id.tv_submit).performClick();
        // Submitting with no market chosen is refused with a toast, and nothing is posted.
        assertEquals("请选择应用市场名称", ShadowToast.getTextOfLatestToast());

        Spinner spinner = a.findViewById(R.id.spinner);
        int xiaomi = 0;
        while (!"小米应用商店".equals(((MarketPraiseGuideModel.Market) spinner.getAdapter().getItem(xiaomi)).getName())) xiaomi++;
        spinner.setSelection(xiaomi);
        // The screenshot is placed straight into the field instead of being picked, so submit has
        // an image to send.
        a.bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        // The spinner's selection reaches the activity's field through its listener, so the test
        // waits for the index to change.
        assertTrue(waitFor(() -> a.selectedMarketIndex > 0));
        View submit = a.findViewById(R.id.tv_submit);
        submit.requestRectangleOnScreen(new Rect(0, 0, submit.getWidth(), submit.getHeight()), true); // scrolled into view
        Finger.tap(submit);
        // One screenshot post for this user shows the submit went through.
        assertTrue(waitFor(() -> posted("praiseScreenshot", user.userId) == 1));
        synchronized (server.store()) {
            // The last posted entry is the screenshot post, and its market field holds a short
            // name rather than the spinner's display name.
            assertEquals("小米", server.store().posted.get(server.store().posted.size() - 1).fields.get("market"));
        }
        // The controller is kept so the activity can be taken through pause, stop and destroy at
        // the end.
        c.pause().stop().destroy();
    }

    /** Points history lists the user's point records. */
    @Test
    public void pointsHistory() {
        Store.User user = TestAccounts.newUser(TestAccounts.newPhone(), "abc123");
        Store.PointRecord p = new Store.PointRecord();
        p.point = 5;
        p.comment = "每日签到";
        p.createAt = "2024-06-01 08:00:00";
        synchronized (server.store()) {
            // The one record is stored under the user's id before login, so the screen's first
            // load can return it.
            server.store().points.put(user.userId, new java.util.ArrayList<>(java.util.Collections.singletonList(p)));
        }
        TestAccounts.logIn(user);
        PointDetailActivity a = Robolectric.buildActivity(PointDetailActivity.class).setup().get();
        RecyclerView list = a.findViewById(R.id.rv_details);
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 1));
    }

    /** The work detail page opens with its title bar. */
    @Test
    public void productionDetail() {
        ProductionDetailActivity a = Robolectric.buildActivity(ProductionDetailActivity.class,
                ProductionDetailActivity.newIntent(RuntimeEnvironment.getApplication())).setup().get();
        // isShown is true only when the title bar and all its ancestors are visible.
        assertTrue(a.findViewById(R.id.rl_title).isShown());
    }

    /** A saved screenshot file is shown full screen; a tap closes the preview. */
    @Test
    public void previewImageFile() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "market_praise.jpg");
        // The image is written to a real file because the preview is given a path, not a bitmap.
        BitmapUtils.saveBitmapAsJpeg(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888), file.getPath());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreviewActivity.class)
                .putExtra(PreviewActivity.EXTRA_IMAGES, file.getPath())
                .putExtra(PreviewActivity.EXTRA_FLAG, false);
        PreviewActivity a = Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
        View image = a.findViewById(R.id.image_previewing);
        assertEquals(View.VISIBLE, image.getVisibility());
        // A hidden progress view alongside a visible image shows the picture finished loading.
        assertEquals(View.GONE, a.findViewById(R.id.pb_loading).getVisibility());
        image.performClick();
        assertTrue(a.isFinishing());
    }
}
