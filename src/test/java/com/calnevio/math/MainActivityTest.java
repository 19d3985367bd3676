/*
 * Drives MainActivity in Robolectric as a user would, through the Ui helpers: each test gets its
 * own started activity from the controller field, turns pickers, clicks buttons and menu items,
 * then checks what was started, saved or shown. The screens main opens (language, password, test)
 * are built from the very intent main started. Their result is fed back with returnResult, so main
 * receives the same request it made. The background test registers a content provider under the
 * MediaStore authority, so the gallery pick can be answered with a real PNG file.
 */
package com.calnevio.math;

import static com.calnevio.math.Ui.click;
import static com.calnevio.math.Ui.dialog;
import static com.calnevio.math.Ui.press;
import static com.calnevio.math.Ui.returnResult;
import static com.calnevio.math.Ui.started;
import static com.calnevio.math.Ui.text;
import static com.calnevio.math.Ui.turn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * JUnit makes a new instance for every test method, so each test starts from its own
     * MainActivity; setup() runs the whole create, start and resume sequence.
     */
    private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    private final MainActivity main = controller.get();

    /**
     * Menu items are read from the toolbar's menu, where the tests check titles and visibility.
     */
    private Menu menu() {
        return ((Toolbar) main.findViewById(R.id.main_toolbar)).getMenu();
    }

    private int picker(int id) {
        return ((NumberPicker) main.findViewById(id)).getValue();
    }

    private Spinner spinner() {
        return (Spinner) main.findViewById(R.id.spinnerCalcType);
    }

    /** Opens the language screen through intent, picks one with its radio button and OK. */
    private void chooseLanguage(Intent intent, int radio) {
        // The language screen is built from the intent main itself started, so it sees the same
        // extras main sent.
        LanguageActivity language = Robolectric.buildActivity(LanguageActivity.class, intent).setup().get();
        click(language, radio);
        click(language, R.id.btnOK);
        assertTrue(language.isFinishing());
        // Main is paused and stopped before the result arrives and restarted after it, as when the
        // language screen covers it and then closes; the assertions that follow read main in that
        // resumed state.
        controller.pause().stop();
        returnResult(main, intent, language);
        controller.restart().start().resume();
    }

    @Test
    public void firstStartShowsDefaultSettingsInEnglish() {
        // With nothing chosen yet the screen is in English, with the ranges 0..9 for both numbers
        // and 20 questions.
        assertEquals("Math", ((Toolbar) main.findViewById(R.id.main_toolbar)).getTitle());
        assertEquals("First number from", text(main, R.id.textFirstMinNo));
        assertEquals("Number of questions", text(main, R.id.textTryNumber));
        assertEquals("Quit", text(main, R.id.btnSave));
        assertEquals(0, picker(R.id.numberFirstMinNo));
        assertEquals(9, picker(R.id.numberFirstMaxNo));
        assertEquals(0, picker(R.id.numberSecondMinNo));
        assertEquals(9, picker(R.id.numberSecondMaxNo));
        assertEquals(20, picker(R.id.numberTryNumber));
        // Three calculations are offered; position 2 is the one the language test later keeps
        // selected.
        assertEquals(3, spinner().getCount());
        assertEquals("Multiplication", spinner().getItemAtPosition(0));
        assertEquals("Subtraction", spinner().getItemAtPosition(2));
        assertEquals("Set background", menu().findItem(R.id.menu_main_background).getTitle());
    }

    @Test
    public void chosenLanguageRelabelsTheScreenAndKeepsTheCalculation() {
        // On a first start main opens the language screen by itself, so the intent is taken from
        // what main already started rather than from the menu.
        chooseLanguage(started(main, LanguageActivity.class), R.id.radioPolish);
        assertEquals("Matematyka", ((Toolbar) main.findViewById(R.id.main_toolbar)).getTitle());
        assertEquals("Pierwsza liczba od", text(main, R.id.textFirstMinNo));
        assertEquals("Mnożenie", spinner().getItemAtPosition(0));
        assertEquals("Hasło", menu().findItem(R.id.menu_main_password).getTitle());

        // Selecting position 2 before the second language change checks that relabelling does not
        // reset the chosen calculation.
        spinner().setSelection(2);
        main.onOptionsItemSelected(menu().findItem(R.id.menu_main_language));
        chooseLanguage(started(main, LanguageActivity.class), R.id.radioEnglish);
        assertEquals("First number from", text(main, R.id.textFirstMinNo));
        assertEquals("Language", menu().findItem(R.id.menu_main_language).getTitle());
        assertEquals(2, spinner().getSelectedItemPosition());
        // A second, separate MainActivity starts no language screen, so the choice outlives the
        // instance that made it.
        assertNull("a chosen language is not asked again",
                started(Robolectric.buildActivity(MainActivity.class).setup().get(), LanguageActivity.class));
    }

    @Test
    public void pickersBoundEachOtherAndTheQuestionCount() {
        // turn() also fires the change listener, which setValue alone does not, and the checks
        // below depend on that listener moving the other pickers' bounds.
        turn(main, R.id.numberFirstMinNo, 3);
        turn(main, R.id.numberSecondMaxNo, 4);
        // A first minimum of 3 becomes the lowest allowed first maximum, and a second maximum of 4
        // becomes the highest allowed second minimum, so neither range can be inverted.
        assertEquals(3, ((NumberPicker) main.findViewById(R.id.numberFirstMaxNo)).getMinValue());
        assertEquals(4, ((NumberPicker) main.findViewById(R.id.numberSecondMinNo)).getMaxValue());
        // The question count is capped by the number of distinct pairs: 7 first values (3..9)
        // times 5 second values (0..4) gives 35.
        assertEquals((9 - 3 + 1) * (4 - 0 + 1), ((NumberPicker) main.findViewById(R.id.numberTryNumber)).getMaxValue());

        turn(main, R.id.numberFirstMaxNo, 5);
        turn(main, R.id.numberSecondMinNo, 2);
        assertEquals(5, ((NumberPicker) main.findViewById(R.id.numberFirstMinNo)).getMaxValue());
        assertEquals(2, ((NumberPicker) main.findViewById(R.id.numberSecondMaxNo)).getMinValue());
        // After narrowing to 3..5 and 2..4 the cap is 3 × 3 = 9.
        assertEquals((5 - 3 + 1) * (4 - 2 + 1), ((NumberPicker) main.findViewById(R.id.numberTryNumber)).getMaxValue());
        // The default of 20 no longer fits under the new cap of 9, so the picker's value is
        // clamped down to it.
        assertEquals(9, picker(R.id.numberTryNumber));
    }

    @Test
    public void testButtonSavesTheSettingsAndOpensTheTest() {
        turn(main, R.id.numberFirstMinNo, 2);
        turn(main, R.id.numberSecondMaxNo, 5);
        ((NumberPicker) main.findViewById(R.id.numberTryNumber)).setValue(7);
        spinner().setSelection(1);
        // Pressing Test both starts TestActivity and stores the settings; the two effects are
        // checked separately below.
        click(main, R.id.btnTest);

        Intent test = started(main, TestActivity.class);
        // The settings travel in one bundle under testParams, with the spinner position sent as
        // calculationType.
        assertEquals(2, test.getBundleExtra("testParams").getInt("firstMinNo"));
        assertEquals(5, test.getBundleExtra("testParams").getInt("secondMaxNo"));
        assertEquals(7, test.getBundleExtra("testParams").getInt("tryNo"));
        assertEquals(1, test.getBundleExtra("testParams").getInt("calculationType"));

        // A new MainActivity shows the same values, which proves they were stored and not only
        // passed on.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(2, ((NumberPicker) again.findViewById(R.id.numberFirstMinNo)).getValue());
        assertEquals(5, ((NumberPicker) again.findViewById(R.id.numberSecondMaxNo)).getValue());
        assertEquals(7, ((NumberPicker) again.findViewById(R.id.numberTryNumber)).getValue());
        assertEquals(1, ((Spinner) again.findViewById(R.id.spinnerCalcType)).getSelectedItemPosition());
    }

    /** Opens the password screen from the menu, types into its three fields and saves. */
    private PasswordActivity changePassword(String old, String entered, String repeated) {
        // The password screen is opened through the menu and built from main's own intent, like
        // the language screen.
        main.onOptionsItemSelected(menu().findItem(R.id.menu_main_password));
        Intent intent = started(main, PasswordActivity.class);
        PasswordActivity screen = Robolectric.buildActivity(PasswordActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.editOldPassword)).setText(old);
        ((EditText) screen.findViewById(R.id.editNewPassword)).setText(entered);
        ((EditText) screen.findViewById(R.id.editNewPasswordR)).setText(repeated);
        click(screen, R.id.btnSave);
        // A refused save keeps the screen open behind an alert, so a result is handed back to main
        // only once the screen finishes.
        if (screen.isFinishing()) {
            returnResult(main, intent, screen);
        }
        return screen;
    }

    @Test
    public void passwordChangesOnlyWithTheOldOneAndTwoEqualNewOnes() {
        // The first password is set with the old field left empty, and it reaches main's password
        // field as soon as the result is returned.
        assertTrue(changePassword("", "cat", "cat").isFinishing());
        assertEquals("cat", main.password);

        // The old password and the repeat are both wrong here, yet the message names the old one,
        // so that check comes first.
        assertFalse(changePassword("dog", "owl", "ow").isFinishing());
        assertEquals("The old password is wrong", shadowOf(dialog()).getMessage());
        // The alert is closed before the next attempt.
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertFalse(changePassword("cat", "owl", "ow").isFinishing());
        assertEquals("The new passwords differ", shadowOf(dialog()).getMessage());
        assertEquals("cat", main.password);

        // Cancel returns RESULT_CANCELED and leaves the password as it was, even with the right
        // old password typed.
        main.onOptionsItemSelected(menu().findItem(R.id.menu_main_password));
        Intent intent = started(main, PasswordActivity.class);
        PasswordActivity cancelled = Robolectric.buildActivity(PasswordActivity.class, intent).setup().get();
        ((EditText) cancelled.findViewById(R.id.editOldPassword)).setText("cat");
        click(cancelled, R.id.btnCancel);
        returnResult(main, intent, cancelled);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
        assertEquals("cat", main.password);
    }

    @Test
    public void pickedPictureIsTheBackgroundUntilRemoved() throws Exception {
        // An 8 by 8 PNG in the app's files directory serves as the picked picture, and the
        // provider below points to this file.
        File picture = new File(main.getFilesDir(), "picture.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The gallery's provider, which answers with the picture's file in MediaStore's DATA column.
        List<Cursor> cursors = new ArrayList<>();
        // Each query answers with a single-row cursor that holds the file's path in the DATA
        // column; the cursors are kept so the test can check that main closed the one it read.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
                MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.ImageColumns.DATA});
                cursor.addRow(new Object[] {picture.getPath()});
                cursors.add(cursor);
                return cursor;
            }
            public String getType(Uri uri) { return null; }
            public Uri insert(Uri uri, ContentValues values) { return null; }
            public int delete(Uri uri, String selection, String[] args) { return 0; }
            public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        });

        main.onOptionsItemSelected(menu().findItem(R.id.menu_main_background));
        // Main asks for a picture through startActivityForResult, with ACTION_PICK on the external
        // images URI.
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        // The pick result is a content URI under the media authority, which the registered
        // provider resolves to the PNG.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        // Queued main-thread work runs before the cursor and the layout are checked.
        Ui.idle();
        assertTrue(cursors.get(0).isClosed());

        assertNotNull(main.findViewById(R.id.main_layout).getBackground());
        // With a picture set, the inner panels become partly see-through (alpha 200 of 255), and
        // the menu offers removal instead of setting.
        assertEquals(200, main.findViewById(R.id.linearLayoutMin).getBackground().getAlpha());
        assertFalse(menu().findItem(R.id.menu_main_background).isVisible());
        assertTrue(menu().findItem(R.id.menu_main_nobackground).isVisible());
        click(main, R.id.btnTest);
        // The background reaches TestActivity too: its screen gets the picture and the same alpha
        // on its question panel.
        TestActivity test = Robolectric.buildActivity(TestActivity.class, started(main, TestActivity.class)).setup().get();
        assertNotNull(test.findViewById(R.id.main_layout).getBackground());
        assertEquals(200, test.findViewById(R.id.linearLayoutQuestion).getBackground().getAlpha());

        // Removing the background clears it, restores the panels to full opacity (255) and brings
        // back the menu item for setting one.
        main.onOptionsItemSelected(menu().findItem(R.id.menu_main_nobackground));
        Ui.idle();
        assertNull(main.findViewById(R.id.main_layout).getBackground());
        assertEquals(255, main.findViewById(R.id.linearLayoutMin).getBackground().getAlpha());
        assertTrue(menu().findItem(R.id.menu_main_background).isVisible());
    }

    @Test
    public void refusedPermissionShowsAToast() {
        // Main asks for storage read permission as soon as it starts, so the request is already
        // recorded here.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE,
                shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        // A denial delivered through the permission callback is answered with a toast.
        main.onRequestPermissionsResult(1, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("Aby ustawić tło musisz nadać uprawnienia do czytania plików", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void quitButtonClosesTheApp() {
        // The button labelled Quit (btnSave) finishes main.
        click(main, R.id.btnSave);
        assertTrue(main.isFinishing());
    }
}
