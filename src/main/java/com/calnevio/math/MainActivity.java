/*
 * The main screen sets up a practice test. Four pickers set the ranges of the first and second
 * operand, one picker sets the number of questions, and a spinner sets the calculation type. These
 * values persist in activity-private preferences and are restored in onCreate; LaunchTestActivity
 * saves them and passes them in a Bundle to TestActivity. The options menu opens an image picker,
 * clears the background, or opens PasswordActivity or LanguageActivity. Their results come back
 * through onActivityResult, keyed by request code, and reload the background, password or language
 * strings. Those three settings live in the default shared preferences that the other classes also
 * use.
 */
package com.calnevio.math;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.calnevio.math.BackgroundUtils.Background;
import com.google.android.gms.ads.MobileAds;

public class MainActivity extends AppCompatActivity {

    /**
     * Request codes that tell the results apart in onActivityResult.
     */
    private static final int PICK_IMAGE = 100;
    private static final int SET_PSWD = 200;
    private static final int SET_LANGUAGE = 300;
    /**
     * Set in onCreateOptionsMenu and null until the menu is built, which is why onActivityResult
     * checks it.
     */
    private Menu menu;

    /**
     * Copy of Background.hasBackground, read when the menu is built to show either the set item or
     * the remove item.
     */
    private boolean is_background = false;
    /**
     * Loaded from "pref_password" and handed to PasswordActivity.
     */
    public String password = "";

    /**
     * Spinner position: 0 multiplication, 1 addition, 2 subtraction, following the order of values
     * in Load_language.
     */
    private Integer calculationType = 0;

    /**
     * Menu titles are cached because the menu may not exist yet when the strings load;
     * Update_menu_lang applies them.
     */
    private String lang_menuSetBackground = "";
    private String lang_menuRemoveBackground = "";
    private String lang_menuSetPassword = "";
    private String lang_menuLanguage = "";

    private void Menu_background(){
        Intent gallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(gallery, PICK_IMAGE);
    }

    private void Menu_nobackground(){
        //clear pref
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = pref.edit();
        // An empty string is what Background.Load treats as no background.
        editor.putString("pref_background", "");
        editor.apply();

        // Reloading switches the screen and the menu items right away.
        Load_background();
    }

    private void Menu_password(){
        Intent intent = new Intent(this, PasswordActivity.class);

        Bundle params = new Bundle();
        // The current password goes to PasswordActivity under key "pswd" inside the "Params"
        // bundle.
        params.putString("pswd", password);
        intent.putExtra("Params", params);

        startActivityForResult(intent, SET_PSWD);
    }

    private void Menu_language(){
        Spinner spinner = (Spinner)findViewById(R.id.spinnerCalcType);
        // The position is saved first because Load_language replaces the spinner adapter after the
        // result, and onResume restores the selection from this field.
        calculationType = spinner.getSelectedItemPosition();

        Intent intent = new Intent(this, LanguageActivity.class);
        startActivityForResult(intent, SET_LANGUAGE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Initialises the ads SDK with the application ID.
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");

        Toolbar toolbar = (Toolbar)findViewById(R.id.main_toolbar);
        setSupportActionBar(toolbar);

        toolbar.inflateMenu(R.menu.main_menu);

        // Request code 1 matches the case in onRequestPermissionsResult; storage read access is
        // what lets Background.Load open the gallery file by path.
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);

        SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
        // First-run defaults: both operands range over 0–9, with 20 questions.
        Integer numberFirstMinNo = preferences.getInt("numberFirstMinNoVal", 0);
        Integer numberFirstMaxNo = preferences.getInt("numberFirstMaxNoVal", 9);
        Integer numberSecondMinNo = preferences.getInt("numberSecondMinNoVal", 0);
        Integer numberSecondMaxNo = preferences.getInt("numberSecondMaxNoVal", 9);
        Integer numberTryNumber = preferences.getInt("numberTryNumberVal", 20);
        calculationType = preferences.getInt("calculationType", 0);

        NumberPicker numberFirstMinNoGUI = (NumberPicker) findViewById(R.id.numberFirstMinNo);
        // Each picker starts at 0–99; the change handlers narrow the range pickers and
        // CalcMaxTryNumber limits the question count.
        numberFirstMinNoGUI.setMinValue(0);
        numberFirstMinNoGUI.setMaxValue(99);
        numberFirstMinNoGUI.setValue(numberFirstMinNo);
        numberFirstMinNoGUI.setOnValueChangedListener(new NumberFirstMinNoHandler());

        NumberPicker numberFirstMaxNoGUI = (NumberPicker) findViewById(R.id.numberFirstMaxNo);
        numberFirstMaxNoGUI.setMinValue(0);
        numberFirstMaxNoGUI.setMaxValue(99);
        numberFirstMaxNoGUI.setValue(numberFirstMaxNo);
        numberFirstMaxNoGUI.setOnValueChangedListener(new NumberFirstMaxNoHandler());

        NumberPicker numberSecondMinNoGUI = (NumberPicker) findViewById(R.id.numberSecondMinNo);
        numberSecondMinNoGUI.setMinValue(0);
        numberSecondMinNoGUI.setMaxValue(99);
        numberSecondMinNoGUI.setValue(numberSecondMinNo);
        numberSecondMinNoGUI.setOnValueChangedListener(new NumberSecondMinNoHandler());

        NumberPicker numberSecondMaxNoGUI = (NumberPicker) findViewById(R.id.numberSecondMaxNo);
        numberSecondMaxNoGUI.setMinValue(0);
        numberSecondMaxNoGUI.setMaxValue(99);
        numberSecondMaxNoGUI.setValue(numberSecondMaxNo);
        numberSecondMaxNoGUI.setOnValueChangedListener(new NumberSecondMaxNoHandler());

        NumberPicker numberTryNumberGUI = (NumberPicker) findViewById(R.id.numberTryNumber);
        numberTryNumberGUI.setMinValue(0);
        numberTryNumberGUI.setMaxValue(99);
        // The question picker has no listener, and its maximum stays 99 until a range picker
        // changes.
        numberTryNumberGUI.setValue(numberTryNumber);

        Button btnTest = (Button) findViewById(R.id.btnTest);
        btnTest.setOnClickListener(new BtnTestHandler());
        
        Button btnClose = (Button) findViewById(R.id.btnSave);
        btnClose.setOnClickListener(new BtnCloseHandler());

        // Load_language builds the spinner adapter before onResume selects calculationType;
        // LanguageActivity, started from Check_language, reports back under SET_LANGUAGE.
        Load_background();
        Load_password();
        Load_language();
        Check_language();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        //update GUI elements after OnResume

        Spinner spinnerCalcType = (Spinner)findViewById(R.id.spinnerCalcType);
        // Runs after onCreate and after returning from the other activities, restoring the
        // selection after an adapter rebuild.
        spinnerCalcType.setSelection(calculationType);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.main_menu, menu);

        MenuItem itemMain_background = menu.findItem(R.id.menu_main_background);
        MenuItem itemMain_nobackground = menu.findItem(R.id.menu_main_nobackground);

        // is_background picks which of the two background items is visible; invalidateOptionsMenu
        // in Load_background triggers a rebuild.
        if (is_background == true) {
            itemMain_background.setVisible(false);
            itemMain_nobackground.setVisible(true);

        } else {
            itemMain_background.setVisible(true);
            itemMain_nobackground.setVisible(false);
        }

        this.menu = menu;
        // Titles come from the cached language strings, since the inflated ones would be the
        // resource defaults.
        Update_menu_lang();

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.menu_main_background:
                Menu_background();
                break;
            case R.id.menu_main_nobackground:
                Menu_nobackground();
                break;
            case R.id.menu_main_password:
                Menu_password();
                break;
            case R.id.menu_main_language:
                Menu_language();
                break;
        }

        // Returns true for every item, including ones no case handles.
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // A grant needs nothing further; a denial, or an empty result from an interrupted
                // request, shows a short toast.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {
                    Toast toast = Toast.makeText(this,"Aby ustawić tło musisz nadać uprawnienia do czytania plików", Toast.LENGTH_SHORT);
                    toast.show();
                }
                return;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);

        // Stores the picked image's content URI as a string; Background.Load resolves it to a
        // file.
        if (resultCode == RESULT_OK && requestCode == PICK_IMAGE){
            Uri imageUri = data.getData();

            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("pref_background", imageUri.toString());
            editor.apply();

            Load_background();
        }

        if (resultCode == RESULT_OK && requestCode == this.SET_PSWD){
            Load_password();
        }

        if (resultCode == RESULT_OK && requestCode == this.SET_LANGUAGE){
            // Texts are rebuilt at once, and menu titles are updated only if the menu exists;
            // otherwise onCreateOptionsMenu applies them later.
            Load_language();

            if (menu != null)
                Update_menu_lang();
        }
    }

    private class BtnTestHandler implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            LaunchTestActivity(view);
        }
    }

    private class BtnCloseHandler implements View.OnClickListener{
        @Override
        public void onClick(View view) {
           // Closes without storing the picker values; only LaunchTestActivity saves them.
           finish();
        }
    }
    
    /**
     * Min handlers raise the matching max picker's lower bound and max handlers lower the min
     * picker's upper bound, so a min can never pass its max; each handler then recomputes the
     * question limit.
     */
    private class NumberFirstMinNoHandler implements NumberPicker.OnValueChangeListener{
        @Override
        public void onValueChange(NumberPicker numberPicker, int i, int i1) {
            NumberPicker numberFirstMax = (NumberPicker) findViewById(R.id.numberFirstMaxNo);
            numberFirstMax.setMinValue(numberPicker.getValue());

            CalcMaxTryNumber();
        }
    }

    private class NumberFirstMaxNoHandler implements NumberPicker.OnValueChangeListener{
        @Override
        public void onValueChange(NumberPicker numberPicker, int i, int i1) {
            NumberPicker numberFirstMin = (NumberPicker) findViewById(R.id.numberFirstMinNo);
            numberFirstMin.setMaxValue(numberPicker.getValue());

            CalcMaxTryNumber();
        }
    }

    private class NumberSecondMinNoHandler implements NumberPicker.OnValueChangeListener{
        @Override
        public void onValueChange(NumberPicker numberPicker, int i, int i1) {
            NumberPicker numberSecondMax = (NumberPicker) findViewById(R.id.numberSecondMaxNo);
            numberSecondMax.setMinValue(numberPicker.getValue());

            CalcMaxTryNumber();
        }
    }

    private class NumberSecondMaxNoHandler implements NumberPicker.OnValueChangeListener{
        @Override
        public void onValueChange(NumberPicker numberPicker, int i, int i1) {
            NumberPicker numberSecondMin = (NumberPicker) findViewById(R.id.numberSecondMinNo);
            numberSecondMin.setMaxValue(numberPicker.getValue());

            CalcMaxTryNumber();
        }
    }

    private void LaunchTestActivity(View view) {
        // getPreferences uses a file private to this activity, separate from the default
        // preferences that hold background, password and language.
        SharedPreferences preferences = this.getPreferences(Context.MODE_PRIVATE); //private data
        SharedPreferences.Editor editor = preferences.edit();

        editor.putInt("numberFirstMinNoVal",((NumberPicker) findViewById(R.id.numberFirstMinNo)).getValue());
        editor.putInt("numberFirstMaxNoVal",((NumberPicker) findViewById(R.id.numberFirstMaxNo)).getValue());
        editor.putInt("numberSecondMinNoVal",((NumberPicker) findViewById(R.id.numberSecondMinNo)).getValue());
        editor.putInt("numberSecondMaxNoVal",((NumberPicker) findViewById(R.id.numberSecondMaxNo)).getValue());
        editor.putInt("numberTryNumberVal",((NumberPicker) findViewById(R.id.numberTryNumber)).getValue());

        Spinner spinner = (Spinner)findViewById(R.id.spinnerCalcType);
        calculationType = spinner.getSelectedItemPosition();
        editor.putInt("calculationType", calculationType);

        editor.apply();

        Intent intent = new Intent(this, TestActivity.class);

        Bundle b = new Bundle();
        // The same values travel to TestActivity in the "testParams" bundle.
        b.putInt("firstMinNo", ((NumberPicker) findViewById(R.id.numberFirstMinNo)).getValue());
        b.putInt("firstMaxNo", ((NumberPicker) findViewById(R.id.numberFirstMaxNo)).getValue());
        b.putInt("secondMinNo", ((NumberPicker) findViewById(R.id.numberSecondMinNo)).getValue());
        b.putInt("secondMaxNo", ((NumberPicker) findViewById(R.id.numberSecondMaxNo)).getValue());
        b.putInt("tryNo", ((NumberPicker) findViewById(R.id.numberTryNumber)).getValue());
        b.putInt("calculationType", calculationType);
        intent.putExtra("testParams", b);

        startActivity(intent);
    }

    /**
     * Caps the question count at the number of distinct operand pairs; for example, a first range
     * of 2–5 (4 values) and a second of 0–9 (10 values) give a maximum of 40. NumberPicker clamps
     * its current value when the maximum drops below it.
     */
    private void CalcMaxTryNumber(){
        Integer firstMinVal = ((NumberPicker) findViewById(R.id.numberFirstMinNo)).getValue();
        Integer firstMaxVal = ((NumberPicker) findViewById(R.id.numberFirstMaxNo)).getValue();
        Integer secondMinVal = ((NumberPicker) findViewById(R.id.numberSecondMinNo)).getValue();
        Integer secondMaxVal = ((NumberPicker) findViewById(R.id.numberSecondMaxNo)).getValue();

        // The min/max handlers keep each range from inverting, so each factor is at least 1.
        Integer max_val = (firstMaxVal - firstMinVal + 1) * (secondMaxVal - secondMinVal + 1);
        ((NumberPicker) findViewById(R.id.numberTryNumber)).setMaxValue(max_val);
    }

    private void Load_background(){
        // Fills Background's static fields from the preference; everything below reads them.
        Background.Load(this);

        ConstraintLayout constraintLayout = (ConstraintLayout) findViewById(R.id.main_layout);
        constraintLayout.setBackground(Background.background);

        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linearLayoutMin);
        // Panels use alpha 200 with an image and 255 without.
        linearLayout.getBackground().setAlpha(Background.alpha);

        linearLayout = (LinearLayout) findViewById(R.id.linearLayoutMax);
        linearLayout.getBackground().setAlpha(Background.alpha);

        linearLayout = (LinearLayout) findViewById(R.id.linearLayoutTryNumber);
        linearLayout.getBackground().setAlpha(Background.alpha);

        linearLayout = (LinearLayout) findViewById(R.id.linearLayoutCalculationType);
        linearLayout.getBackground().setAlpha(Background.alpha);

        Button button = (Button) findViewById(R.id.btnTest);
        // Buttons use alpha_dark, 240 with an image and 255 without.
        button.getBackground().setAlpha(Background.alpha_dark);

        button = (Button) findViewById(R.id.btnSave);
        button.getBackground().setAlpha(Background.alpha_dark);

        // The toolbar is only slightly see-through (245) when an image is shown.
        if (Background.hasBackground){
            Toolbar toolbar = (Toolbar) findViewById(R.id.main_toolbar);
            toolbar.getBackground().setAlpha(245);
        }
        else{
            Toolbar toolbar = (Toolbar) findViewById(R.id.main_toolbar);
            toolbar.getBackground().setAlpha(255);
        }

        is_background = Background.hasBackground;
        // Triggers onCreateOptionsMenu again so the set and remove items swap.
        invalidateOptionsMenu();
    }

    private void Load_password(){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Empty when no password has been stored.
        password = pref.getString("pref_password", "");
    }

    private void Load_language(){
        // A new instance is created each time so the current "pref_language" value is read.
        LanguageUtils lang = new LanguageUtils(getResources(), this);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(lang.GetString("title"));
        }

        lang_menuSetBackground = lang.GetString("menuSetBackground");
        lang_menuRemoveBackground = lang.GetString("menuRemoveBackground");
        lang_menuSetPassword = lang.GetString("menuSetPassword");
        lang_menuLanguage = lang.GetString("menuLanguage");

        ((TextView)findViewById(R.id.textFirstMinNo)).setText(lang.GetString("firstNumber"));
        ((TextView)findViewById(R.id.textFirstMaxNo)).setText(lang.GetString("to"));
        ((TextView)findViewById(R.id.textSecondMinNo)).setText(lang.GetString("secondNumber"));
        ((TextView)findViewById(R.id.textSecondMaxNo)).setText(lang.GetString("to"));
        ((TextView)findViewById(R.id.textTryNumber)).setText(lang.GetString("questionsNumber"));
        ((TextView)findViewById(R.id.textCalculationType)).setText(lang.GetString("calculation"));
        ((Button)findViewById(R.id.btnSave)).setText(lang.GetString("quit"));

        // This order defines the calculationType index saved and sent to TestActivity.
        String[] values =new String[]{
                lang.GetString("spinnerMultiplication"),
                lang.GetString("spinnerAddition"),
                lang.GetString("spinnerSubtraction"),
        };

        Spinner spinner = (Spinner) findViewById(R.id.spinnerCalcType);
        ArrayAdapter<String> adapter= new ArrayAdapter<String>(this, R.layout.spinner_item_1, values);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    /**
     * Needs a non-null menu; both callers ensure one.
     */
    private void Update_menu_lang(){
        menu.findItem(R.id.menu_main_background).setTitle(lang_menuSetBackground);
        menu.findItem(R.id.menu_main_nobackground).setTitle(lang_menuRemoveBackground);
        menu.findItem(R.id.menu_main_password).setTitle(lang_menuSetPassword);
        menu.findItem(R.id.menu_main_language).setTitle(lang_menuLanguage);
    }

    private void Check_language(){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        if (pref.getString("pref_language", "") == ""){
            Intent intent = new Intent(this, LanguageActivity.class);
            startActivityForResult(intent, SET_LANGUAGE);
        }
    }
}
