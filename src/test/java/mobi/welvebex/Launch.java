/*
 * Builds GameActivity from the package's own launcher intent and runs it through setup: create,
 * start and resume. GameActivityTest uses this for each test. The start test prints the package,
 * the activity class and the view tree.
 */
package mobi.welvebex;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The start: launches the app from its launcher intent, as Android does, and prints what came up. */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    static ActivityController<GameActivity> launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // setup returns the controller rather than the activity, so callers can drive later
        // lifecycle steps themselves.
        return Robolectric.buildActivity(GameActivity.class, intent).setup();
    }

    @Test
    public void start() {
        GameActivity activity = launch().get();
        System.out.println("package " + activity.getPackageName() + ", activity " + activity.getComponentName().getClassName());
        print(activity.getWindow().getDecorView(), "");
    }

    /**
     * Depth-first, indenting two spaces per level so each view appears under its parent.
     */
    private static void print(View view, String indent) {
        System.out.println(indent + view.getClass().getSimpleName());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent + "  ");
    }
}
