package com.mivorio.dev49095.app192789;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import podcasthost.PodcastHost;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start, not a test of the suite: starts the app from its launcher in Robolectric, prints
 * the texts the screen shows and writes target/screen-N.png. With -Dsection=TITLE it taps that
 * section and shows the next screen the same way. See README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1000dp", shadows = ServiceHost.class)
public class StartApp {

    /**
     * Counts the screenshots, so the first is screen-1.png and each show() call takes the next
     * number.
     */
    private int screen = 0;

    @Test
    public void start() throws Exception {
        PodcastHost host = PodcastHost.start(PodcastHost.PORT, new File("stubs/podcast-host"));
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.mivorio.dev49095.app192789");
        // Resolving the launcher intent follows whichever activity the package marks as launcher;
        // if none is found, resolveActivity returns null and this line throws.
        String name = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(launcher, 0).activityInfo.name;
        Activity activity = show(Robolectric.buildActivity(
                Class.forName(name).asSubclass(Activity.class), launcher).setup().get());
        String section = System.getProperty("section");
        if (section != null && !section.isEmpty()) {
            // The matched TextView's parent is taken as the grid item, and the item's parent as
            // the AdapterView. A title that is not on screen makes find return null, so getParent
            // throws.
            View item = (View) find(activity.getWindow().getDecorView(), section).getParent();
            AdapterView<?> grid = (AdapterView<?>) item.getParent();
            int position = grid.getPositionForView(item);
            // The position is also passed as the item id.
            grid.performItemClick(item, position, position);
            Intent next = shadowOf(activity).getNextStartedActivity();
            // With no intent, or an intent without a component, there is no class to build here,
            // so it is only printed.
            if (next == null || next.getComponent() == null) {
                System.out.println("Handed on: " + next);
            } else {
                show(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get());
            }
        }
        host.stop();
    }

    private Activity show(Activity activity) throws Exception {
        // ServiceHost.run comes first so services started or bound during setup are created,
        // connected and their queued work run before the tree is read; the idle after it drains
        // what is still posted to the main looper.
        ServiceHost.run();
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName());
        print(root);
        // The bitmap takes the decor view's laid-out size, which follows the w360dp-h1000dp screen
        // set in @Config. The target folder must already exist, or FileOutputStream throws.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        String file = "target/screen-" + (++screen) + ".png";
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screenshot: " + file);
        return activity;
    }

    private static void print(View view) {
        // A view that is not VISIBLE is skipped along with its whole subtree, so hidden texts are
        // not printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /**
     * Searches depth-first in child order; the first TextView whose whole text equals the title
     * wins, and null means none matched.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
