/*
 * Follows the app with Robolectric from a launcher intent to the first activity that stays open,
 * then walks that activity's view tree to print its visible texts and fields. start drives the
 * loop over started activities, activityClass turns each intent into a class, and describe
 * recurses through view groups into one buffer.
 */
package com.lorlanix.app;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start: starts the stub server, launches the manifest's launcher activity as a
 * user's tap would, follows the activities it opens, and prints what the screen shows. Not a
 * test; surefire runs it only when asked by name.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @BeforeClass
    public static void startServer() {
        TestSupport.server();
    }

    @Test
    public void start() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.lorlanix.app", ActivityDashBoard.class.getName());
        Activity activity = Robolectric.buildActivity(ActivityDashBoard.class, launch).setup().get();
        TestSupport.idleUntil(() -> true);
        Intent next;
        // Stops at the first activity that is not finishing or started nothing. For example, a
        // dashboard with no stored profile finishes and starts the login screen, where the loop
        // ends.
        while (activity.isFinishing() && (next = shadowOf(activity).getNextStartedActivity()) != null) {
            activity = Robolectric.buildActivity(activityClass(next), next).setup().get();
            TestSupport.idleUntil(() -> true);
        }
        StringBuilder screen = new StringBuilder("Screen: " + activity.getClass().getSimpleName() + "\n");
        describe(activity.getWindow().getDecorView(), screen);
        System.out.println(screen);
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // An unknown class name ends the run with IllegalStateException.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void describe(View view, StringBuilder screen) {
        // A hidden view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty view is printed by its hint in parentheses; with no hint either, this
            // prints "(null)".
            String shown = text.getText().length() > 0 ? text.getText().toString() : "(" + text.getHint() + ")";
            // EditText extends TextView, so fields enter this branch too and are told apart only
            // here.
            screen.append(view instanceof EditText ? "  field: " : "  text: ").append(shown).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), screen);
            }
        }
    }
}
