/*
 * Lets the user choose between English and Polish and stores the choice as "pref_language" in the
 * default shared preferences. onCreate checks the radio button that matches the stored value,
 * treating an unset value as English. The two radio handlers clear the other button so that at
 * most one stays selected. The OK handler saves the choice, returns RESULT_OK and closes the
 * screen, which lets the caller reload its texts.
 */
package com.calnevio.math;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

public class LanguageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);

        Button btnOK = (Button)findViewById(R.id.btnOK);
        btnOK.setOnClickListener(new BtnOKHandler());

        // The same variable is reused for the English button below.
        RadioButton radioButton = (RadioButton) findViewById(R.id.radioPolish);
        radioButton.setOnClickListener(new RadioPolishHandler());

        radioButton = (RadioButton) findViewById(R.id.radioEnglish);
        radioButton.setOnClickListener(new RadioEnglisHandler());

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String language = pref.getString("pref_language", "");
        // An unset value and "english" both check English; any other stored value leaves both
        // buttons unchecked.
        switch (language){
            case "":
                ((RadioButton)findViewById(R.id.radioEnglish)).setChecked(true);
                break;
            case "english":
                ((RadioButton)findViewById(R.id.radioEnglish)).setChecked(true);
                break;
            case "polish":
                ((RadioButton)findViewById(R.id.radioPolish)).setChecked(true);
                break;
        }
    }

    /**
     * Clears Polish whenever English becomes checked, keeping the pair exclusive by hand.
     */
    private class RadioEnglisHandler implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            Boolean checked = ((RadioButton)view).isChecked();
            if (checked) {
                ((RadioButton)findViewById(R.id.radioPolish)).setChecked(false);
            }
        }
    }

    /**
     * Mirror of the English handler: clears English when Polish becomes checked.
     */
    private class RadioPolishHandler implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            Boolean checked = ((RadioButton)view).isChecked();
            if (checked) {
                ((RadioButton)findViewById(R.id.radioEnglish)).setChecked(false);
            }
        }
    }

    private class BtnOKHandler implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            // English is saved whenever Polish is not checked, including when neither button is
            // checked.
            String language = "english";
            Boolean isPolish = ((RadioButton)findViewById(R.id.radioPolish)).isChecked();
            if (isPolish)
                language = "polish";

            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("pref_language", language);
            // apply writes to disk in the background, but the in-memory preferences update at
            // once, so the caller reading them on the result sees the new value.
            editor.apply();

            // The intent carries no data; the caller only checks the result code.
            Intent returnIntent = new Intent();
            setResult(RESULT_OK, returnIntent);
            finish();
        }
    }
}
