/*
 * Puts a password gate in front of closing an activity. VerifyAndFinish reads the password stored
 * under "pref_password" in the default shared preferences. When that value is empty it only asks
 * for a yes/no confirmation; otherwise it shows a dialog with a masked text field. Whichever path
 * the user accepts hands the typed and stored values to one of two private finishers, picked by
 * the dalej code, which close the activity on a match or show an error alert otherwise.
 * Load_language has to be called first, because the dialog titles, messages and most button labels
 * are read from the fields it fills.
 */
package com.calnevio.math;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.Gravity;
import android.widget.EditText;

public class PasswordUtils {

    /**
     * Localized dialog texts. Each stays an empty string until Load_language runs.
     */
    private String lang_confirm="";
    private String lang_confirm_text="";
    private String lang_yes="";
    private String lang_no="";
    private String lang_enterPassword="";
    private String lang_typePassword="";
    private String lang_cancel="";
    private String lang_error="";
    private String lang_wrongPassword="";

    public void Load_language(Resources r, Context context){

        LanguageUtils langUtils=new LanguageUtils(r, context);

        lang_confirm        = langUtils.GetString("confirm");
        lang_confirm_text   = langUtils.GetString("confirm_text");
        lang_yes            = langUtils.GetString("yes");
        lang_no             = langUtils.GetString("no");
        lang_enterPassword  = langUtils.GetString("enterPassword");
        lang_typePassword   = langUtils.GetString("typePassword");
        lang_cancel         = langUtils.GetString("cancel");
        lang_error          = langUtils.GetString("error");
        lang_wrongPassword  = langUtils.GetString("wrongPassword");

    }

    /**
     * The context is cast to Activity on success, so it must be an Activity, and dalej is unboxed
     * by the switch statements, so it must not be null. With dalej 1 the activity just finishes,
     * with 2 it also sets RESULT_OK first, and any other value makes the positive button do
     * nothing.
     */
    public void VerifyAndFinish(final Context context, final Integer dalej){

        final String password= PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getString("pref_password", "");

        // No password set: the confirm branch passes two empty strings, which always compare
        // equal, so answering yes always closes the activity.
        if(password.equals("")){
            new AlertDialog.Builder(context)
                    .setTitle(lang_confirm)
                    .setMessage(lang_confirm_text)
                    .setPositiveButton(lang_yes, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {

                            switch (dalej){
                                case 1:
                                    BtnDalejPositiveClick_1(context, "", "");
                                    break;
                                case 2:
                                    BtnDalejPositiveClick_2(context, "", "");
                                    break;
                                default:
                                    break;
                            }
                        }
                    })
                    .setNegativeButton(lang_no, new DialogInterface.OnClickListener() {

                        // Answering no only dismisses the dialog, and the activity stays open.
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .show();
        }
        else{

            final EditText editPswd=new EditText(context.getApplicationContext());
            // TYPE_CLASS_TEXT combined with the password variation masks the typed characters.
            editPswd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            editPswd.setGravity(Gravity.CENTER_HORIZONTAL| Gravity.CENTER_VERTICAL);
            editPswd.setHint(lang_typePassword);

            new AlertDialog.Builder(context)
                    .setMessage(lang_enterPassword)
                    .setView(editPswd)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {

                            // Read when OK is pressed, not when the dialog is built, so it holds
                            // what the user typed.
                            String typedPswd=editPswd.getText().toString();

                            switch (dalej){
                                case 1:
                                    BtnDalejPositiveClick_1(context, typedPswd, password);
                                    break;
                                case 2:
                                    BtnDalejPositiveClick_2(context, typedPswd, password);
                                    break;
                                default:
                                    break;
                            }
                        }
                    })
                    .setNegativeButton(lang_cancel, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .show();
        }

    }

    /**
     * Plain close for dalej 1: on an exact, case-sensitive match the activity finishes without
     * setting a result. Otherwise an error alert appears, and since the password dialog has
     * already been dismissed, the user has to start the check again.
     */
    private void BtnDalejPositiveClick_1(Context context, String typedPswd, String password){
        if(typedPswd.equals(password))
        {
            ((Activity) context).finish();
        }
        else
        {
            new AlertDialog.Builder(context)
                    .setTitle(lang_error)
                    .setMessage(lang_wrongPassword)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        }
    }

    /**
     * Same check as BtnDalejPositiveClick_1, but it sets RESULT_OK before finishing so a caller
     * that started the activity for a result can tell a verified close. SummaryActivity uses this
     * mode.
     */
    private void BtnDalejPositiveClick_2(Context context, String typedPswd, String password){
        if(typedPswd.equals(password))
        {
            Intent intent = new Intent();
            ((Activity) context).setResult(Activity.RESULT_OK, intent);
            ((Activity) context).finish();
        }
        else
        {
            new AlertDialog.Builder(context)
                    .setTitle(lang_error)
                    .setMessage(lang_wrongPassword)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        }
    }

}
