/*
 * Plays whole tests through TestActivity and SummaryActivity as a user would. Each test builds a
 * new MainActivity, sets its pickers and calculation, presses Test, and builds TestActivity from
 * the intent main started. Answers are read off the question text, computed and typed on the digit
 * keys until SummaryActivity is started. The summary's result is then handed back to the test
 * screen with returnResult, and the result code decides whether a repeat round follows or the test
 * closes. A quit password is written straight into the default shared preferences before the test
 * screen starts.
 */
package com.calnevio.math;

import static com.calnevio.math.Ui.click;
import static com.calnevio.math.Ui.dialog;
import static com.calnevio.math.Ui.press;
import static com.calnevio.math.Ui.returnResult;
import static com.calnevio.math.Ui.started;
import static com.calnevio.math.Ui.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

    /**
     * Indexed by digit value, so DIGITS[3] is the key for 3.
     */
    private static final int[] DIGITS = {R.id.btnNo0, R.id.btnNo1, R.id.btnNo2, R.id.btnNo3, R.id.btnNo4,
            R.id.btnNo5, R.id.btnNo6, R.id.btnNo7, R.id.btnNo8, R.id.btnNo9};
    /**
     * The groups are the first operand, the sign, the second operand and the answer typed so far,
     * which is empty before any key is pressed.
     */
    private static final Pattern QUESTION = Pattern.compile("(\\d+) ([x+-]) (\\d+) = (\\d*)");

    /** Sets the main screen's pickers and calculation, presses Test and opens what it starts. */
    private static TestActivity startTest(int firstMin, int firstMax, int secondMin, int secondMax, int tryNo, int type) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NumberPicker) main.findViewById(R.id.numberFirstMinNo)).setValue(firstMin);
        ((NumberPicker) main.findViewById(R.id.numberFirstMaxNo)).setValue(firstMax);
        ((NumberPicker) main.findViewById(R.id.numberSecondMinNo)).setValue(secondMin);
        ((NumberPicker) main.findViewById(R.id.numberSecondMaxNo)).setValue(secondMax);
        ((NumberPicker) main.findViewById(R.id.numberTryNumber)).setValue(tryNo);
        ((Spinner) main.findViewById(R.id.spinnerCalcType)).setSelection(type);
        click(main, R.id.btnTest);
        return Robolectric.buildActivity(TestActivity.class, started(main, TestActivity.class)).setup().get();
    }

    private static Matcher question(TestActivity test) {
        Matcher matcher = QUESTION.matcher(text(test, R.id.textQuestion));
        // A question text that does not fit the pattern fails the test, with that text as the
        // message.
        assertTrue(text(test, R.id.textQuestion), matcher.matches());
        return matcher;
    }

    private static int result(TestActivity test) {
        Matcher q = question(test);
        int a = Integer.parseInt(q.group(1));
        int b = Integer.parseInt(q.group(3));
        // The sign picks the operation: "7 - 3 = " gives 4 and "7 x 3 = " gives 21.
        return q.group(2).equals("x") ? a * b : q.group(2).equals("+") ? a + b : a - b;
    }

    private static void type(TestActivity test, int value) {
        for (char digit : String.valueOf(value).toCharArray()) {
            // digit - '0' turns a character into its index, so 42 clicks the 4 key and then the 2
            // key.
            click(test, DIGITS[digit - '0']);
        }
    }

    private static void answer(TestActivity test, int value) {
        type(test, value);
        click(test, R.id.btnOK);
    }

    /** Answers right until the summary opens, and opens it. */
    private static SummaryActivity finish(TestActivity test, Intent[] summaryIntent) {
        // At most ten answers are given, and the loop stops as soon as a SummaryActivity start is
        // found; the array hands that intent back so the caller can return the summary's result to
        // the same request.
        for (int i = 0; i < 10 && (summaryIntent[0] = started(test, SummaryActivity.class)) == null; i++) {
            answer(test, result(test));
        }
        return Robolectric.buildActivity(SummaryActivity.class, summaryIntent[0]).setup().get();
    }

    private static void back(Activity activity) {
        // Both key halves are sent because the activity acts on the back key when it is released.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private static void setPassword(String password) {
        // commit writes synchronously, so the password is stored before the next screen reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_password", password).commit();
    }

    private static void typePassword(String password) {
        AlertDialog dialog = dialog();
        ((EditText) shadowOf(dialog).getView()).setText(password);
        press(dialog, AlertDialog.BUTTON_POSITIVE);
    }

    @Test
    public void testAsksEachQuestionUntilRightThenOpensTheSummary() {
        // First numbers 2..3 and second numbers 4..5 give exactly 4 distinct multiplications, and
        // all 4 are asked.
        TestActivity test = startTest(2, 3, 4, 5, 4, 0);
        String first = text(test, R.id.textQuestion);
        String correction = first + result(test);
        assertEquals("x", question(test).group(2));
        // Typing six digits shows only five, so input stops at five digits.
        type(test, 123456);
        assertEquals(first + "12345", text(test, R.id.textQuestion));
        click(test, R.id.btnClear);
        assertEquals(first, text(test, R.id.textQuestion));

        // OK with nothing typed counts as a wrong answer, and the answer panel with the correct
        // calculation replaces the keypad.
        click(test, R.id.btnOK);
        assertEquals(View.VISIBLE, test.findViewById(R.id.linearLayoutAnswer).getVisibility());
        assertEquals(View.GONE, test.findViewById(R.id.relativeLayoutButtons).getVisibility());
        assertEquals("Wrong answer!", text(test, R.id.textAnswer));
        assertEquals(correction, text(test, R.id.textCorrectCalculation));
        click(test, R.id.btnNext);
        assertEquals(View.VISIBLE, test.findViewById(R.id.relativeLayoutButtons).getVisibility());

        ProgressBar progress = (ProgressBar) test.findViewById(R.id.progressBar);
        List<String> asked = new ArrayList<>();
        Intent[] summary = new Intent[1];
        for (int i = 0; i < 10 && (summary[0] = started(test, SummaryActivity.class)) == null; i++) {
            // Progress counts right answers only, so the wrong first answer left it at 0.
            assertEquals(i, progress.getProgress());
            asked.add(text(test, R.id.textQuestion));
            answer(test, result(test));
        }
        // The missed question is put back at the end of the round.
        assertEquals("the missed question comes last, after the three others", first, asked.get(3));
        assertEquals(4, new HashSet<>(asked).size());
        assertEquals(4, progress.getMax());
        assertEquals(4, progress.getProgress());
    }

    @Test
    public void answersAreCheckedForTheChosenCalculation() {
        String[] signs = {"x", "+", "-"};
        int[] results = {21, 10, 4};
        for (int type = 0; type < 3; type++) {
            // The ranges 7..7 and 3..3 give one question, 7 and 3 with the given calculation.
            TestActivity test = startTest(7, 7, 3, 3, 1, type);
            assertEquals("7 " + signs[type] + " 3 = ", text(test, R.id.textQuestion));
            // results[(type + 1) % 3] is a wrong answer in each case: 10 for 7 x 3, 4 for 7 + 3
            // and 21 for 7 - 3.
            answer(test, results[(type + 1) % 3]);
            assertEquals("7 " + signs[type] + " 3 = " + results[type], text(test, R.id.textCorrectCalculation));
            // A wrong answer on the only question does not end the test; only the right one opens
            // the summary.
            assertNull(started(test, SummaryActivity.class));
            click(test, R.id.btnNext);
            answer(test, results[type]);
            assertNotNull(started(test, SummaryActivity.class));
        }
    }

    @Test
    public void summaryCountsShowingsAndRepeatAsksOnlyTheMissedOnes() {
        // The questions are 2 x 4 and 3 x 4, and the first one asked is missed by pressing OK with
        // nothing typed.
        TestActivity test = startTest(2, 3, 4, 4, 2, 0);
        int missed = Integer.parseInt(question(test).group(1));
        click(test, R.id.btnOK);
        click(test, R.id.btnNext);
        Intent[] intent = new Intent[1];
        SummaryActivity summary = finish(test, intent);

        TableLayout table = (TableLayout) summary.findViewById(R.id.tableQuestions);
        // The table has one header row plus one row per question.
        assertEquals(3, table.getChildCount());
        for (int row = 1; row < 3; row++) {
            TextView calculation = (TextView) ((TableRow) table.getChildAt(row)).getChildAt(0);
            TextView shown = (TextView) ((TableRow) table.getChildAt(row)).getChildAt(1);
            int first = Integer.parseInt(calculation.getText().toString().split(" ")[0]);
            assertEquals(first + " x 4 = " + first * 4, calculation.getText().toString());
            // The second column counts how often a question was shown: 2 in red for the missed
            // one, 1 in green for the other.
            assertEquals(first == missed ? "2" : "1", shown.getText().toString());
            assertEquals(first == missed ? Color.parseColor("#ff0000") : Color.parseColor("#009e00"), shown.getCurrentTextColor());
        }
        // Repeat finishes the summary with RESULT_CANCELED, which the test screen takes as a call
        // for a new round of only the missed questions.
        click(summary, R.id.btnRepeat);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(summary).getResultCode());
        returnResult(test, intent[0], summary);

        assertEquals(missed + " x 4 = ", text(test, R.id.textQuestion));
        assertEquals(1, ((ProgressBar) test.findViewById(R.id.progressBar)).getMax());
        summary = finish(test, intent);
        // The repeat round's summary lists only its one question and offers no further repeat.
        assertEquals(2, ((TableLayout) summary.findViewById(R.id.tableQuestions)).getChildCount());
        assertEquals(View.GONE, summary.findViewById(R.id.btnRepeat).getVisibility());
        // A summary that ends without OK after such a round leaves nothing to repeat.
        shadowOf(test).receiveResult(intent[0], Activity.RESULT_CANCELED, null);
        assertTrue(test.isFinishing());

        // Back on the summary asks before quitting; yes closes it with RESULT_OK, which closes the
        // test screen as well.
        back(summary);
        assertEquals("Do you want to quit?", shadowOf(dialog()).getMessage());
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(Activity.RESULT_OK, shadowOf(summary).getResultCode());
        returnResult(test, intent[0], summary);
        assertTrue(test.isFinishing());
    }

    @Test
    public void closingTheSummaryNeedsThePasswordWhenOneIsSet() {
        setPassword("cat");
        SummaryActivity summary = finish(startTest(1, 1, 1, 1, 1, 0), new Intent[1]);
        // With a password set, the summary's close button asks for it; a wrong password shows an
        // alert and keeps the summary open.
        click(summary, R.id.btnSave);
        typePassword("dog");
        assertEquals("Wrong password", shadowOf(dialog()).getMessage());
        assertFalse(summary.isFinishing());
        click(summary, R.id.btnSave);
        typePassword("cat");
        assertTrue(summary.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(summary).getResultCode());
    }

    @Test
    public void quittingATestAsksYesOrNoOrThePassword() {
        TestActivity test = startTest(0, 9, 0, 9, 20, 0);
        click(test, R.id.btnSave);
        assertEquals("Do you want to quit?", shadowOf(dialog()).getMessage());
        // No on the quit alert keeps the test running, and back opens the same alert.
        press(dialog(), AlertDialog.BUTTON_NEGATIVE);
        assertFalse(test.isFinishing());
        back(test);
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(test.isFinishing());

        setPassword("cat");
        test = startTest(0, 9, 0, 9, 20, 0);
        back(test);
        assertEquals("Enter the password to quit", shadowOf(dialog()).getMessage());
        // The check is case-sensitive, so Cat is refused when the password is cat.
        typePassword("Cat");
        assertEquals("Wrong password", shadowOf(dialog()).getMessage());
        assertFalse(test.isFinishing());
        click(test, R.id.btnSave);
        typePassword("cat");
        assertTrue(test.isFinishing());
    }

    @Test
    public void testAndSummaryLoadTheirBanner() {
        TestActivity test = startTest(1, 1, 1, 1, 1, 0);
        // The banner shows Ad only after loadAd has run, so its text shows that each screen
        // requested its ad.
        assertEquals("Ad", text(test, R.id.adView));
        assertEquals("Ad", text(finish(test, new Intent[1]), R.id.adView));
    }
}
