/*
 * Starts the app as a launcher tap would and reports what a user would see. The stub server is
 * started and the player service bound first. Then the device qualifiers are applied, and the
 * launcher activity is found through the package manager and built. A consent dialog, if shown, is
 * accepted. After that, each screen that finishes after starting another is replaced by the one it
 * started, up to five times. The last screen's visible texts are printed, and its window is drawn
 * into a PNG.
 */
package com.calneria.nordarix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * The start: creates the manifest's launcher activity under Robolectric (from the Application on),
 * idles the main looper, writes a screenshot and prints the activity and its visible texts.
 * Run with `mvn -B -Plaunch test` (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        TestServer.start();
        StartTest.bindPlayer();
        // The device comes from the launch.qualifiers property, which defaults to a 360 by 640 dp
        // screen at xhdpi, and it is applied before any activity is built.
        String qualifiers = System.getProperty("launch.qualifiers", "w360dp-h640dp-xhdpi");
        RuntimeEnvironment.setQualifiers(qualifiers);
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0);
        // The first launcher match is taken; with no match, get(0) throws
        // IndexOutOfBoundsException.
        String name = found.get(0).activityInfo.name;
        System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
        System.out.println("Launcher: " + name);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
        Activity shown = Robolectric.buildActivity(cls, intent.setClassName(pkg, name)).setup().get();
        idle();
        // the splash asks for consent first: accept it as a user does
        Dialog consent = ShadowDialog.getLatestDialog();
        // A dialog counts as consent only when it is still showing and holds a tv_confirm view;
        // otherwise the run goes on without a click.
        if (consent != null && consent.isShowing() && consent.findViewById(R.id.tv_confirm) != null) {
            System.out.println("Consent dialog: " + texts(consent.getWindow().getDecorView()));
            consent.findViewById(R.id.tv_confirm).performClick();
            idle();
        }
        // follow the screens the app hands over to (splash -> main): a screen that opens the next and finishes
        for (int hop = 0; hop < 5 && shown.isFinishing(); hop++) {
            // Starts are read from the application's shadow, and each call consumes one from its
            // queue. The walk stops at a null or component-less intent, after five hops, or once
            // the current screen is not finishing.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null || next.getComponent() == null) break;
            System.out.println("Started: " + next.getComponent().getClassName());
            @SuppressWarnings("unchecked")
            Class<? extends Activity> nc = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            shown = Robolectric.buildActivity(nc, next).setup().get();
            idle();
        }
        // An activity started by the final screen, which did not finish, is only reported and
        // never built.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (opened != null && opened.getComponent() != null) {
            System.out.println("Then opened on top: " + opened.getComponent().getClassName());
        }
        View decor = shown.getWindow().getDecorView();
        System.out.println("Showing: " + shown.getClass().getName());
        System.out.println("Visible texts: " + texts(decor));
        // The bitmap takes the decor's laid-out size, and createBitmap throws if either side is
        // zero.
        Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bmp));
        File out = new File(System.getProperty("launch.screenshot", "target/launch.png"));
        try (OutputStream os = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("Screenshot: " + out.getAbsolutePath());
    }

    /**
     * Twenty rounds of idling with 100 ms sleeps give about two seconds for work on other threads
     * to post back to the main looper.
     */
    private static void idle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
    }

    private static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        collectTexts(v, sb);
        return sb.toString();
    }

    private static void collectTexts(View v, StringBuilder sb) {
        // A view that is not VISIBLE is skipped together with its whole subtree, so none of its
        // children are listed.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            // Each non-empty text is written as [text] followed by a space, in tree order.
            sb.append('[').append(((TextView) v).getText()).append("] ");
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collectTexts(g.getChildAt(i), sb);
        }
    }
}
