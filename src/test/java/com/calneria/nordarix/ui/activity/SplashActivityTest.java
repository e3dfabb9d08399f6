/*
 * Checks the launch screen's consent flow through Robolectric's ShadowDialog; each test starts
 * from freshApp. Declining the user agreement shows PermissionTipsDialog, and confirming it brings
 * the agreement back. Declining the agreement again, and then the dialog that follows, finishes
 * the splash without starting anything and leaves the privacy preference false. If the preference
 * is already true, no dialog appears and MainActivity opens straight away.
 */
package com.calneria.nordarix.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.R;
import com.calneria.nordarix.TestAccounts;
import com.calneria.nordarix.util.AppConstants;
import com.calneria.nordarix.widget.dialog.PermissionTipsDialog;
import com.calneria.nordarix.widget.dialog.UserProtocolDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The launcher asks for consent before anything else, and only once. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void declineOffersTheAgreementAgainOrLeaves() {
        TestAccounts.freshApp();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The first dialog is the user agreement; its tv_cancle is the decline button.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancle).performClick();

        // Declining once does not leave the app; a permission tips dialog is shown instead.
        Dialog tips = ShadowDialog.getLatestDialog();
        assertTrue(tips instanceof PermissionTipsDialog && tips.isShowing());
        tips.findViewById(R.id.tv_confirm).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again instanceof UserProtocolDialog && again.isShowing());

        again.findViewById(R.id.tv_cancle).performClick();
        // Declining the agreement again brings up one more dialog, and cancelling that one closes
        // the splash.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancle).performClick();
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
        // A declined flow must not store consent, so the next launch asks again.
        assertFalse(SPUtils.getPreference(AppConstants.AGREE_USER_PRIVACY_KEY, false));
    }

    @Test
    public void consentGivenBeforeGoesStraightToMain() {
        TestAccounts.freshApp();
        SPUtils.setPreference(AppConstants.AGREE_USER_PRIVACY_KEY, true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // No dialog was shown at all, so consent saved earlier skips the agreement entirely.
        assertNull(ShadowDialog.getLatestDialog());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
