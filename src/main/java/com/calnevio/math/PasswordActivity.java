/*
 * Checks the old password the caller supplied, makes sure the new password was typed the same way
 * twice, and only then writes it to the default shared preferences under "pref_password" and
 * closes. onCreate reads the current password, wires the two buttons and loads the localized
 * labels. The save handler then relies on the password field and the three error strings that
 * onCreate and Load_language fill. A failed check shows one alert and keeps the screen open, so
 * the user can correct the fields and press save again.
 */
package com.calnevio.math;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Lets the user change the stored password. The caller passes the current password under "pswd" in
 * the "Params" bundle. Returns RESULT_OK after saving and RESULT_CANCELED on cancel.
 */
public class PasswordActivity extends AppCompatActivity {

    /**
     * Current password from the caller, the value the old-password field must equal. It stays
     * empty until onCreate reads the bundle.
     */
    private String password = "";

    /**
     * Localized dialog title and messages, filled by Load_language and read by BtnSaveHandler when
     * a check fails.
     */
    private String lang_error="";
    private String lang_wrong_pswd_old="";
    private String lang_wrong_pswd_r="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password);

        //get bundle with password
        Bundle extras = getIntent().getBundleExtra("Params");
        // The Params bundle must be present. A missing pswd key falls back to an empty string,
        // which only an empty old-password field matches.
        password = extras.getString("pswd", "");

        //buttons handlers
        findViewById(R.id.btnCancel).setOnClickListener(new BtnCancelHandler());
        findViewById(R.id.btnSave).setOnClickListener(new BtnSaveHandler());

        // load language
        Load_language();
    }

    /**
     * Sets the button, label and hint texts through LanguageUtils and keeps the three error
     * strings for later dialogs. It looks up views, so it has to run after setContentView.
     */
    private void Load_language() {
        LanguageUtils langUtils=new LanguageUtils(getResources(), this);

        ((Button)findViewById(R.id.btnSave)).setText(langUtils.GetString("save"));
        ((Button)findViewById(R.id.btnCancel)).setText(langUtils.GetString("cancel"));
        ((TextView)findViewById(R.id.textView2)).setText(langUtils.GetString("oldPassword"));
        ((EditText)findViewById(R.id.editOldPassword)).setHint(langUtils.GetString("enterOldPassword"));
        ((TextView)findViewById(R.id.textView3)).setText(langUtils.GetString("newPassword"));
        ((EditText)findViewById(R.id.editNewPassword)).setHint(langUtils.GetString("enterNewPassword"));
        ((EditText)findViewById(R.id.editNewPasswordR)).setHint(langUtils.GetString("verifyNewPassword"));

        lang_error =langUtils.GetString("error");
        lang_wrong_pswd_old =langUtils.GetString("oldPasswordError");
        lang_wrong_pswd_r =langUtils.GetString("verifyNewPasswordError");
    }

    private class BtnCancelHandler implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            Intent retIntent=new Intent();

            // RESULT_CANCELED makes the caller treat the password as unchanged.
            setResult(RESULT_CANCELED, retIntent);
            finish();
        }

    }

    private class BtnSaveHandler implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            // Cleared by whichever check fails first. Because the second check is gated on it, at
            // most one alert is shown per click.
            boolean mayLeave=true;

            // compare old password
            if(!((EditText)findViewById(R.id.editOldPassword)).getText().toString().equals(password))
            {
                new AlertDialog.Builder(PasswordActivity.this)
                        .setTitle(lang_error)
                        .setMessage(lang_wrong_pswd_old)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                            // Empty handler: the dialog just closes and the screen stays open with
                            // the fields as typed.
                            public void onClick(DialogInterface dialog, int which) {

                            }

                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();

                mayLeave=false;
            }

            // compare new passwords
            if(mayLeave && !((EditText)findViewById(R.id.editNewPassword)).getText().toString().equals(((EditText)findViewById(R.id.editNewPasswordR)).getText().toString()))
            {
                new AlertDialog.Builder(PasswordActivity.this)
                        .setTitle(lang_error)
                        .setMessage(lang_wrong_pswd_r)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {

                            }

                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();


                mayLeave=false;
            }

            if(mayLeave)
            {
                // Two empty new-password fields pass the match check, so an empty string can be
                // saved here. PasswordUtils.VerifyAndFinish reads this same key and treats an
                // empty value as no password set.
                SharedPreferences.Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences(PasswordActivity.this).edit();
                prefsEditor.putString("pref_password", ((EditText)findViewById(R.id.editNewPassword)).getText().toString());
                // apply updates the in-memory preferences at once and writes to disk in the
                // background, so a later read in this process already sees the new value.
                prefsEditor.apply();

                Intent retIntent=new Intent();
                // The returned Intent carries no extras, so the new password is available only
                // through the preferences.
                setResult(RESULT_OK, retIntent);
                finish();
            }

        }

    }

}
