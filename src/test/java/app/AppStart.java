/*
 * Launches whichever activity the manifest marks as launcher under Robolectric and prints its
 * visible view tree. start finds that activity with an intent query and drives it through setup.
 * It then drains the main looper so posted work has run, and hands the decor view to print, which
 * recurses depth first.
 */
package app;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app in its host: the launcher activity named by the manifest, run by Robolectric,
 * then prints what its first screen shows. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // get(0) takes the first match; with no launcher activity the list is empty and this
        // throws IndexOutOfBoundsException.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0).get(0);
        Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, launcher).setup().get();
        // Runs tasks the activity posted during setup, so views they add are printed too.
        ShadowLooper.idleMainLooper();

        System.out.println("Started " + type.getName() + ", title \"" + activity.getTitle() + "\"");
        print(activity.getWindow().getDecorView(), "");
    }

    private static void print(View view, String indent) {
        // A view with no on-screen area is skipped together with its whole subtree.
        if (!view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        // Only ids whose top byte is 0x7f, the package byte of the app's own resources, are looked
        // up by name; other ids print nothing.
        String id = view.getId() > 0 && (view.getId() >>> 24) == 0x7f
                ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        String selected = view.isSelected() ? " (selected)" : "";
        // Views with neither a name nor text are not printed, but their children still are, each
        // level two spaces further in.
        if (!id.isEmpty() || !text.isEmpty()) {
            System.out.println(indent + view.getClass().getSimpleName() + id + text + selected);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
