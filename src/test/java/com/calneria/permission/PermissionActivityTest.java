/*
 * Drives PermissionHelper.requestRecordAudio through three rounds and records in a shared list
 * which callbacks fire, in which order. Each request that still needs asking starts
 * PermissionActivity; the answer helper builds that activity from the started intent, checks that
 * it shows the explanation text, feeds it the chosen result and expects it to finish. A permission
 * the app already holds is answered without starting any screen.
 */
package com.calneria.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.calneria.nordarix.StartTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/** A runtime permission is asked on its own screen with the reason, and the answer comes back. */
@RunWith(RobolectricTestRunner.class)
public class PermissionActivityTest {

    /**
     * Filled by the callback below in call order; each round clears it before the next request.
     */
    private final List<String> calls = new ArrayList<>();

    private final PermissionCallback callback = new PermissionCallback() {
        @Override
        public void onPermissionGranted(String permission, int requestCode) {
            calls.add("granted");
        }

        @Override
        public void onRationale() {
            calls.add("rationale");
        }

        @Override
        public void onFinish() {
            calls.add("finish");
        }

        @Override
        public void onPermissionDenied(String permission, int requestCode) {
            calls.add("denied");
        }
    };

    /**
     * Takes the intent started by the last request, so it must run right after a
     * requestRecordAudio call that opened PermissionActivity; the grant or denial is handed
     * straight to onRequestPermissionsResult, because Robolectric shows no system dialog.
     */
    private void answer(Application app, int result) {
        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), ask.getComponent().getClassName());
        PermissionActivity screen = Robolectric.buildActivity(PermissionActivity.class, ask).setup().get();
        assertTrue(StartTest.texts(screen.getWindow().getDecorView()).contains("[录音权限使用说明]"));
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        // Passes back the request code and permissions the screen itself asked for, so the
        // activity can match the result to its own request.
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{result});
        assertTrue(screen.isFinishing());
        // Without this, the next getNextStartedActivity call would see that leftover intent
        // instead of a new PermissionActivity.
        shadowOf(app).clearNextStartedActivities(); // the system prompt's own intent
    }

    @Test
    public void deniedAsksForTheReasonGrantedGoesOnAndIsNotAskedAgain() {
        Application app = RuntimeEnvironment.getApplication();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();

        PermissionHelper.requestRecordAudio(host, callback);
        answer(app, PackageManager.PERMISSION_DENIED);
        // A denial reports denied and then rationale, with no finish call.
        assertEquals(List.of("denied", "rationale"), calls);

        calls.clear();
        PermissionHelper.requestRecordAudio(host, callback);
        answer(app, PackageManager.PERMISSION_GRANTED);
        // A grant reports granted and then finish.
        assertEquals(List.of("granted", "finish"), calls);

        calls.clear();
        // Once Robolectric holds the grant, requestRecordAudio answers at once: no screen starts,
        // and only finish is called, not granted.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        PermissionHelper.requestRecordAudio(host, callback);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(List.of("finish"), calls);
    }
}
