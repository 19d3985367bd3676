package com.calnevio.math;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.robolectric.shadows.ShadowAlertDialog;

/** What the tests do on screen, as a user would. */
class Ui {

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Turns a picker to value, as a scroll that ends there does. */
    static void turn(Activity activity, int id, int value) {
        NumberPicker picker = (NumberPicker) activity.findViewById(id);
        int old = picker.getValue();
        picker.setValue(value);
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, old, value);
    }

    static AlertDialog dialog() {
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    /** The next activity that activity started of the given class, skipping others. */
    static Intent started(Activity activity, Class<? extends Activity> started) {
        Intent intent;
        do {
            intent = shadowOf(activity).getNextStartedActivity();
        } while (intent != null && (intent.getComponent() == null
                || !intent.getComponent().getClassName().equals(started.getName())));
        return intent;
    }

    /** Hands what finished returned back to caller, which started it with intent. */
    static void returnResult(Activity caller, Intent intent, Activity finished) {
        shadowOf(caller).receiveResult(intent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        idle();
    }
}
