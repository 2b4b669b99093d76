/*
 * Starts MainActivity under Robolectric with the launcher's intent and prints every visible text
 * on its first screen, to show what a launch displays. print walks the view tree depth first from
 * the content root, children in index order.
 */
package app.master.boostmaster.ui;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start: builds MainActivity as the launcher does and prints the texts that the screen shows. */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() runs the lifecycle through resume, so the layout is in place before it is read.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        print(activity.findViewById(android.R.id.content));
    }

    private static void print(View view) {
        // A view that is INVISIBLE or GONE is skipped along with its whole subtree, so its
        // children are never printed even if they are visible themselves.
        if (view.getVisibility() != View.VISIBLE) return;
        // Subclasses such as Button are TextViews too, so their labels print as well.
        if (view instanceof TextView) System.out.println(((TextView) view).getText());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
