/*
 * Drives the VIP and textbook purchase screens under Robolectric against a local server, then
 * reads that server's store directly to check the orders the screens create. Before each test,
 * setUp starts a fresh app and creates and logs in a new user; ordersOfUser filters the store's
 * orders by that user's id. Each test builds a screen from its newIntent factory and uses waitFor
 * to poll until the asynchronous load reaches the views. It then clicks, and reads the result from
 * the next started activity's intent, the latest toast, the stored orders and the current user's
 * VIP validity. Activities built through a controller are paused, stopped and destroyed at the end
 * of their test.
 */
package com.calneria.nordarix.ui.activity;

import static com.calneria.nordarix.TestAccounts.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.calneria.nordarix.R;
import com.calneria.nordarix.TestAccounts;
import com.calneria.nordarix.event.IntValueEvent;
import com.calneria.nordarix.model.Book;
import com.calneria.nordarix.textbookapi.TextbookPayEntryActivity;
import com.calneria.nordarix.util.UserManager;
import com.calneria.nordarix.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubs.server.StubServer;
import stubs.server.Store;

@RunWith(RobolectricTestRunner.class)
public class PayActivitiesTest {

    /**
     * Returned by freshApp in setUp; its store holds the orders that the pay screens create during
     * a test.
     */
    private StubServer server;
    /**
     * Created with a new phone number and logged in before every test; tests may change its
     * fields, such as point, before opening a screen.
     */
    private Store.User user;

    @Before
    public void setUp() {
        server = TestAccounts.freshApp();
        user = TestAccounts.newUser(TestAccounts.newPhone(), "abc123");
        TestAccounts.logIn(user);
    }

    /**
     * Builds a fresh list in the store's own order, so get(0) is the first order stored for this
     * user.
     */
    private List<Store.Order> ordersOfUser() {
        List<Store.Order> out = new ArrayList<>();
        // Holds the store object's monitor while iterating, so this loop does not run alongside
        // other code that also synchronizes on the store.
        synchronized (server.store()) {
            for (Store.Order o : server.store().orders) {
                // Calls equals on the test user's id, so an order with a null userId is skipped
                // rather than throwing.
                if (user.userId.equals(o.userId)) out.add(o);
            }
        }
        return out;
    }

    /**
     * Casts the view found by id to TextView; a missing id gives a NullPointerException and a
     * non-text view a ClassCastException.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The VIP centre shows the plan price and opens the plan choice. */
    @Test
    public void vipCentre() {
        VipHomeActivity a = Robolectric.buildActivity(VipHomeActivity.class).setup().get();
        // The price comes from the server after setup, so the check polls until the text contains
        // 98, or fails when waitFor gives up.
        assertTrue(waitFor(() -> text(a, R.id.tv_totalPrice).contains("98")));
        a.findViewById(R.id.tv_open_vip).performClick();
        // getNextStartedActivityForResult also removes the intent from the shadow's queue, so a
        // second call would not see the same start.
        assertEquals(VipDetailActivity2.class.getName(),
                shadowOf(a).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    /** Plans listed, agreement ticked, the chosen plan goes to the pay screen. */
    @Test
    public void choosePlanOpensPayScreen() {
        ActivityController<VipDetailActivity2> c = Robolectric.buildActivity(VipDetailActivity2.class).setup();
        VipDetailActivity2 a = c.get();
        androidx.recyclerview.widget.RecyclerView plans = a.findViewById(R.id.rv_vip);
        // The adapter is filled asynchronously; positions can only be clicked once both plans are
        // bound.
        assertTrue(waitFor(() -> plans.getAdapter().getItemCount() == 2));
        // Measuring and laying the list out into a 1000 by 2000 box creates its view holders;
        // without this, findViewHolderForAdapterPosition would return null.
        plans.measure(0, 0);
        plans.layout(0, 0, 1000, 2000);
        // Position 1 is the second plan, and the intent checked below expects its production id,
        // V365.
        plans.findViewHolderForAdapterPosition(1).itemView.performClick();
        a.findViewById(R.id.btn_open_vip).performClick();
        // peek does not consume the queue; null here shows the button started nothing while the
        // agreement was unticked.
        assertNull(shadowOf(a).peekNextStartedActivityForResult());
        assertEquals("请先阅读并勾选协议", TestAccounts.toastText());

        // Ticking the agreement is the only change before the second click, so the pay screen
        // opening below is due to it.
        a.findViewById(R.id.iv_agree).performClick();
        a.findViewById(R.id.btn_open_vip).performClick();
        Intent pay = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        // The chosen plan travels under the production id extra, the same key the QR and textbook
        // screens use.
        assertEquals("V365", pay.getStringExtra("intent_extra_param_production_id"));
        // Ends the activity's lifecycle explicitly, so it does not stay alive after the test.
        c.pause().stop().destroy();
    }

    /** Alipay creates an unpaid order on the server; nothing here marks it paid. */
    @Test
    public void payScreenCreatesUnpaidOrder() {
        ActivityController<PayActivity> c = Robolectric.buildActivity(PayActivity.class,
                PayActivity.newIntent(RuntimeEnvironment.getApplication(), "V365")).setup();
        PayActivity a = c.get();
        // The plan name is filled in once the V365 product has loaded, so tv_pay is only clicked
        // after that.
        assertTrue(waitFor(() -> "年度会员".equals(text(a, R.id.tv_name))));
        // No payment route is chosen before the click, so the alipay payType checked below is the
        // screen's default.
        a.findViewById(R.id.tv_pay).performClick();
        // Order creation runs asynchronously, so the test polls the store until an order for this
        // user appears.
        assertTrue(waitFor(() -> !ordersOfUser().isEmpty()));
        Store.Order order = ordersOfUser().get(0);
        assertEquals("V365", order.productionId);
        assertEquals("alipay", order.payType);
        // The order stays unpaid and the user's VIP validity stays null, so the client does not
        // grant VIP by itself.
        assertFalse(order.isPaid());
        assertFalse(a.isFinishing());
        assertTrue(UserManager.getInstance().getCurrentUser().getVipValidity() == null);
        c.pause().stop().destroy();
    }

    /** Points that cover the whole price still give no VIP until the server confirms. */
    @Test
    public void pointsCoveringThePriceDoNotGrantVip() {
        // Set on the user record before the screen opens, so the balance the screen loads already
        // includes these points.
        user.point = 20000;
        ActivityController<PayActivity> c = Robolectric.buildActivity(PayActivity.class,
                PayActivity.newIntent(RuntimeEnvironment.getApplication(), "V30")).setup();
        PayActivity a = c.get();
        assertTrue(waitFor(() -> "月度会员".equals(text(a, R.id.tv_name))));
        a.findViewById(R.id.tv_pay).performClick();
        // Waiting for tv_pay to be enabled again, as well as for an order, makes sure the pay
        // request has finished before its results are read.
        assertTrue(waitFor(() -> a.findViewById(R.id.tv_pay).isEnabled() && !ordersOfUser().isEmpty()));
        assertEquals("points", ordersOfUser().get(0).payType);
        assertFalse(ordersOfUser().get(0).isPaid());
        assertFalse(a.isFinishing());
        assertTrue(UserManager.getInstance().getCurrentUser().getVipValidity() == null);
        c.pause().stop().destroy();
    }

    /** Buying a textbook shows its product and its QR route opens the parent's QR pay. */
    @Test
    public void buyTextbook() {
        // The book is built by hand with only a production id set; the name checked below is
        // looked up from it by the screen.
        Book book = new Book("E3A", "PEP");
        book.setProductionId("B1001");
        ActivityController<PayBookActivity> c = Robolectric.buildActivity(PayBookActivity.class,
                PayBookActivity.newIntent(RuntimeEnvironment.getApplication(), book)).setup();
        PayBookActivity a = c.get();
        assertTrue(waitFor(() -> "英语三年级上册 全册解锁".equals(text(a, R.id.tv_bookName))));
        // Choosing the QR route before pressing pay makes tv_pay start PayQrCodeActivity instead
        // of paying inside the screen.
        a.findViewById(R.id.rb_pay_qrcode).performClick();
        a.findViewById(R.id.tv_pay).performClick();
        Intent qr = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(PayQrCodeActivity.class.getName(), qr.getComponent().getClassName());
        // The book's production id, B1001, is passed on under the same extra key as VIP plans.
        assertEquals("B1001", qr.getStringExtra("intent_extra_param_production_id"));
        c.pause().stop().destroy();
    }

    /** The textbook module's pay entry passes the book's id; its product is found from it. */
    @Test
    public void buyTextbookFromModuleBookId() {
        // Only the book id E3A is passed; the screen must find the book's product and name itself,
        // which the check below waits for.
        ActivityController<PayBookNewActivity> c = Robolectric.buildActivity(PayBookNewActivity.class,
                PayBookNewActivity.newIntent(RuntimeEnvironment.getApplication(), "E3A")).setup();
        PayBookNewActivity a = c.get();
        assertTrue(waitFor(() -> "英语三年级上册 全册解锁".equals(text(a, R.id.tv_bookName))));
        c.pause().stop().destroy();
    }

    /** A WeChat QR code is drawn for a NATIVE order; only a paid order ends the screen with OK. */
    @Test
    public void qrCodePayPollsOrder() {
        // Opens the QR screen directly for the V30 plan with its name and price; the remaining 0
        // and null arguments are passed as they stand.
        Intent intent = PayQrCodeActivity.newIntent(RuntimeEnvironment.getApplication(), "V30", "月度会员", "18.00", 0, null);
        PayQrCodeActivity a = Robolectric.buildActivity(PayQrCodeActivity.class, intent).setup().get();
        ImageView qr = a.findViewById(R.id.iv_qrcode);
        // The QR drawable appears only after the order has been created, so the order can be read
        // right after this wait.
        assertTrue(waitFor(() -> qr.getDrawable() != null));
        Store.Order order = ordersOfUser().get(0);
        assertEquals("NATIVE", order.tradeType);

        // While the order is unpaid, refreshing shows a TwoButtonDialog and the screen stays open.
        a.findViewById(R.id.ll_refresh_pay_result).performClick();
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof com.alvimex.book.view.dialog.TwoButtonDialog));
        assertFalse(a.isFinishing());

        // The status is set on the stored order object itself, so the next refresh reads the order
        // as paid.
        order.status = "PAID";
        a.findViewById(R.id.ll_refresh_pay_result).performClick();
        // A paid order finishes the screen with RESULT_OK, the result a caller waiting on
        // startActivityForResult receives.
        assertTrue(waitFor(a::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    /** WeChat's pay answer reaches the pay screen; a cancel keeps it open. */
    @Test
    public void wechatPayResultReachesPayScreen() {
        ActivityController<PayActivity> c = Robolectric.buildActivity(PayActivity.class,
                PayActivity.newIntent(RuntimeEnvironment.getApplication(), "V30")).setup();
        PayActivity a = c.get();
        // The WeChat entry screen is built separately and its onResp is called directly with a
        // hand-made response.
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        PayResp resp = new PayResp();
        // In the WeChat SDK, -2 is the user-cancel error code.
        resp.errCode = -2;
        entry.onResp(resp);
        // Runs the messages posted to the main looper, so the answer reaches the pay screen and
        // its toast is shown before the checks.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertTrue(entry.isFinishing());
        assertEquals("取消支付", ShadowToast.getTextOfLatestToast());
        // A cancel only shows the cancel toast; the pay screen that was already open stays open.
        assertFalse(a.isFinishing());
        c.pause().stop().destroy();
    }

    /** The module's pay request opens book pay for a book, VIP for openVip. */
    @Test
    public void textbookModuleBridge() {
        // Action pay plus a JSON argument carrying openVip, bookId and from; the bridge picks the
        // next screen from openVip.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TextbookPayEntryActivity.class)
                .putExtra("intent_extra_param_action", "pay")
                .putExtra("intent_extra_param_1", "{\"openVip\":false,\"bookId\":\"E3A\",\"from\":\"detail\"}");
        TextbookPayEntryActivity a = Robolectric.buildActivity(TextbookPayEntryActivity.class, intent).setup().get();
        // With openVip false, the bridge opens the book pay screen that looks up the product from
        // the book id.
        Intent next = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(PayBookNewActivity.class.getName(), next.getComponent().getClassName());

        // The same intent object is reused with only openVip changed, so that flag alone decides
        // the screen opened by the second bridge.
        intent.putExtra("intent_extra_param_1", "{\"openVip\":true,\"bookId\":\"E3A\",\"from\":\"detail\"}");
        TextbookPayEntryActivity b = Robolectric.buildActivity(TextbookPayEntryActivity.class, intent).setup().get();
        Intent vip = shadowOf(b).getNextStartedActivityForResult().intent;
        assertEquals(VipDetailActivity2.class.getName(), vip.getComponent().getClassName());
        // A payment that did not complete closes the entry without opening the book.
        shadowOf(b).receiveResult(vip, Activity.RESULT_CANCELED, null);
        assertTrue(b.isFinishing());
    }
}
