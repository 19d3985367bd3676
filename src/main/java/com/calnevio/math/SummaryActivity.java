/*
 * Builds the end-of-test screen. It loads a banner ad and localized texts, turns the questions
 * JSON into a list with Gson, and fills a table with a header row plus one row per question
 * showing the worked equation and the number of tries. Rows for questions solved on the first try
 * are green and all others red; if every row is green the repeat button is hidden. Closing, by the
 * quit button or the back key, goes through PasswordUtils in mode 2. The background and
 * transparency come from shared values in BackgroundUtils.Background.
 */
package com.calnevio.math;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Shows the finished test. Expects the extras "questions" (a JSON list of TestActivity.Question)
 * and "calculationType". Closing needs the password or a confirmation and returns RESULT_OK.
 * Repeat returns RESULT_CANCELED without asking.
 */
public class SummaryActivity extends AppCompatActivity {

    private String lang_question = "";
    private String lang_answers = "";
    /**
     * Selects the operator for each row: 0 multiplies, 1 adds, 2 subtracts. It defaults to 0 when
     * the extra is missing.
     */
    private int calculationType = 0;
    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_summary);

        //load advertisement
        mAdView=(AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        //load language
        Load_language();

        //get questions from intent
        String jsonQuestions = getIntent().getStringExtra("questions");

        calculationType = getIntent().getIntExtra("calculationType",0);

        //generate list of questions
        Gson gson = new Gson();
        List<TestActivity.Question> questionsList = gson.fromJson(jsonQuestions, new TypeToken<List<TestActivity.Question>>() {}.getType());

        //generate table of questions
        TableLayout tlSummary=(TableLayout)findViewById(R.id.tableQuestions);

        //put headers into table
        TableRow trHeaders = new TableRow(tlSummary.getContext());

        // lang_question is filled by Load_language earlier in onCreate, so that call has to come
        // before this header is built.
        TextView txtHQuestion = new TextView(tlSummary.getContext());
        txtHQuestion.setText(lang_question);
        txtHQuestion.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
        // The 30-pixel right padding on the first column keeps it apart from the tries column.
        // Header and data rows use the same padding, so the columns line up.
        txtHQuestion.setPadding(0, 6, 30, 6);
        trHeaders.addView(txtHQuestion);

        TextView txtHAnswers = new TextView(tlSummary.getContext());
        txtHAnswers.setText(lang_answers);
        txtHAnswers.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
        txtHAnswers.setPadding(0, 6, 0, 6);
        trHeaders.addView(txtHAnswers);

        tlSummary.addView(trHeaders);

        //loop through questionsList
        // -- create table from questions
        boolean allQuestionsRight=true;

        // An empty list leaves only the header row and allQuestionsRight stays true, so the repeat
        // button is hidden.
        for (TestActivity.Question q : questionsList)
        {
            TableRow trQuestion= new TableRow(tlSummary.getContext());

            //set text and color
            int ansSymbolColor;
            // tryNo 1 means solved on the first try and is shown green. Any other count, such as 2
            // or 3, is red and marks the test as not fully right.
            if(q.tryNo == 1) ansSymbolColor=Color.parseColor("#009e00");
            else{
                ansSymbolColor=Color.parseColor("#ff0000");
                allQuestionsRight=false;
            }

            //populate columns
            TextView txtQuestion = new TextView(tlSummary.getContext());
            txtQuestion.setTextColor(ansSymbolColor);

            Integer a = q.firstNo;
            Integer b = q.secondNo;
            // For a calculationType outside 0 to 2 no case matches, so the question cell stays
            // blank. For example, a=7 and b=3 with type 2 gives the text "7 - 3 = 4".
            Integer result = 0;

            switch(calculationType){
                case 0:
                    result=a*b;
                    txtQuestion.setText(a.toString() + " x " + b.toString() + " = " + result.toString());
                    break;

                case 1:
                    result=a+b;
                    txtQuestion.setText(a.toString() + " + " + b.toString() + " = " + result.toString());
                    break;

                case 2:
                    result=a-b;
                    txtQuestion.setText(a.toString() + " - " + b.toString() + " = " + result.toString());
                    break;
            }

            txtQuestion.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
            txtQuestion.setPadding(0, 6, 30, 6);
            trQuestion.addView(txtQuestion);

            TextView txtTryNo = new TextView(tlSummary.getContext());
            txtTryNo.setTextColor(ansSymbolColor);
            // The second column shows the raw try count in the same color as the equation.
            txtTryNo.setText(String.valueOf(q.tryNo));
            txtTryNo.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
            txtTryNo.setPadding(0, 6, 0, 6);
            trQuestion.addView(txtTryNo);

            tlSummary.addView(trQuestion);

        }

        //hide repeat button if all questions were answered right
        if(allQuestionsRight==true){
            // GONE rather than INVISIBLE also removes the button's space from the layout.
            findViewById(R.id.btnRepeat).setVisibility(View.GONE);
        }

        //buttons handlers
        findViewById(R.id.btnSave).setOnClickListener(new BtnCloseHandler());
        findViewById(R.id.btnRepeat).setOnClickListener(new BtnRepeatHandler());

        //load background
        Load_background();
    }

    /**
     * Applies the shared background drawable and alpha levels to the layout, the list area and
     * both buttons. The title's backdrop gets the normal alpha only when a background image is
     * set; otherwise it is made fully transparent with alpha 0.
     */
    private void Load_background()
    {
        //we got background from BackgroundUtils
        findViewById(R.id.main_layout).setBackground(BackgroundUtils.Background.background);
        findViewById(R.id.scrollQuestions).getBackground().setAlpha(BackgroundUtils.Background.alpha);
        findViewById(R.id.btnRepeat).getBackground().setAlpha(BackgroundUtils.Background.alpha_dark);
        findViewById(R.id.btnSave).getBackground().setAlpha(BackgroundUtils.Background.alpha_dark);

        if(BackgroundUtils.Background.hasBackground)
        {
            findViewById(R.id.textTitle).getBackground().setAlpha(BackgroundUtils.Background.alpha);
        }
        else
        {
            findViewById(R.id.textTitle).getBackground().setAlpha(0);
        }
    }

    private void Load_language(){
        LanguageUtils langUtils=new LanguageUtils(getResources(), this);

        ((Button)findViewById(R.id.btnSave)).setText(langUtils.GetString("quit"));
        ((TextView)findViewById(R.id.textTitle)).setText(langUtils.GetString("testFinished"));
        ((Button)findViewById(R.id.btnRepeat)).setText(langUtils.GetString("repeatIncorrect"));

        lang_question   = langUtils.GetString("question");
        lang_answers    = langUtils.GetString("answers");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the first back press and starts tracking it, so the default back action, which
        // would finish the activity without a password check, does not run. Repeats from holding
        // the key go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            event.startTracking();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Reacts only to the release of a tracked, uncanceled back press and routes it through the
        // quit button's handler, so back needs the same password or confirmation as quitting.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.isTracking() && !event.isCanceled()) {
            findViewById(R.id.btnSave).callOnClick();
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    private class BtnCloseHandler implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // verify password, if exists, then return result OK
            PasswordUtils passwordUtils=new PasswordUtils();
            // Load_language must run before VerifyAndFinish because the dialogs read their texts
            // from it. Mode 2 makes a successful check set RESULT_OK before finishing.
            passwordUtils.Load_language(getResources(), SummaryActivity.this);
            passwordUtils.VerifyAndFinish(SummaryActivity.this, 2);
        }

    }

    private class BtnRepeatHandler implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // The result Intent carries no extras; only the result code is set.
            Intent retIntent=new Intent();

            // RESULT_CANCELED tells the caller to repeat rather than close. No password is asked
            // here.
            setResult(RESULT_CANCELED, retIntent);
            finish();
        }

    }

}
