/*
 * Launches the app's launcher activity under Robolectric the way a home screen would, and prints a
 * text view of it to standard output. The output lists the visible widgets with their values, the
 * toolbar's menu items, and the next screen the activity opened by itself. The activity class is
 * read from the package's launch intent, so the printout follows whichever activity the manifest
 * marks as the launcher.
 */
package com.calnevio.math;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start, with Robolectric as its host (not a test: the README's start command runs it).
 * It launches the manifest's MAIN/LAUNCHER activity as a launcher would and prints what its screen
 * shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launch intent names its target only by class name; asSubclass turns that into an
        // Activity class and throws ClassCastException if the class is not an Activity.
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        System.out.println("== " + launcher.getSimpleName());
        print(activity.getWindow().getDecorView());
        // Items the activity has hidden are still listed, marked as hidden.
        Menu menu = ((Toolbar) activity.findViewById(R.id.main_toolbar)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            System.out.println("menu: " + menu.getItem(i).getTitle() + (menu.getItem(i).isVisible() ? "" : " (hidden)"));
        }
        // Only the first started activity is printed, for example the language screen that main
        // opens on a first start.
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null) {
            System.out.println("then opens: " + next.getComponent().getShortClassName());
        }
    }

    private static void print(View view) {
        // An invisible view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Views without an id (View.NO_ID is -1) print with no name.
        String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        // NumberPicker and Spinner are ViewGroups too, so they are tested before the ViewGroup
        // branch; otherwise their inner children would be printed instead of their values.
        if (view instanceof NumberPicker) {
            NumberPicker picker = (NumberPicker) view;
            System.out.println(name + ": " + picker.getValue() + " (" + picker.getMinValue() + ".." + picker.getMaxValue() + ")");
        } else if (view instanceof Spinner) {
            Spinner spinner = (Spinner) view;
            StringBuilder entries = new StringBuilder();
            for (int i = 0; i < spinner.getCount(); i++) {
                // The selected entry is bracketed: entries a and b with b selected print as "name:
                // a [b]".
                entries.append(i == spinner.getSelectedItemPosition() ? " [" : " ").append(spinner.getItemAtPosition(i))
                        .append(i == spinner.getSelectedItemPosition() ? "]" : "");
            }
            System.out.println(name + ":" + entries);
        } else if (view instanceof TextView) {
            // Buttons and edit fields are TextViews, so they print here with their text.
            System.out.println((name.isEmpty() ? "" : name + ": ") + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
