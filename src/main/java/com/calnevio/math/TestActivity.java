/*
 * Runs an arithmetic drill: onCreate reads number ranges, a question count and an operation type
 * from the intent's "testParams" bundle, builds that many distinct random operand pairs, and shows
 * them one at a time over a digit keypad. Digit buttons append to the shared answer string, OK
 * checks it against the current question, and a wrong answer shows the correct calculation until
 * Next moves on. Questions cycle through questionNo until every one is passed; the list is then
 * sent as Gson JSON to SummaryActivity. Its result either finishes this screen or starts a new
 * round with the questions that needed more than one showing.
 */
package com.calnevio.math;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class TestActivity extends AppCompatActivity {

    /**
     * Chooses the operation everywhere it is used: 0 multiplies, 1 adds, 2 subtracts. Any other
     * value gives an empty question text and leaves passed false.
     */
    private int calculationType = 0;
    /**
     * Lets onActivityResult tell the SummaryActivity result apart from other results.
     */
    private static final int REQUEST_CODE = 1000;
    private Question[] questions;
    /**
     * Digits typed for the current question; reset to "" each time the question is redrawn.
     */
    private String answer;
    /**
     * Index into questions of the question on screen; moved only by PrepareGUI and
     * FindNextQuestion.
     */
    private int questionNo;
    private ProgressBar progress;
    ColorStateList textColor;
    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // The launching intent must carry this bundle, since param is used without a check.
        // Missing keys fall back to 0.
        Bundle param = getIntent().getBundleExtra("testParams");
        int firstMinNo = param.getInt("firstMinNo", 0);
        int firstMaxNo = param.getInt("firstMaxNo", 0);
        int secondMinNo = param.getInt("secondMinNo", 0);
        int secondMaxNo = param.getInt("secondMaxNo", 0);
        int tryNo = param.getInt("tryNo", 0);
        calculationType = param.getInt("calculationType", 0);

        // One slot per question; tryNo here is the round size, not Question.tryNo.
        questions = new Question[tryNo];

        Random r = new Random();

        // Draw random pairs until each question is unique
        for (int i = 0; i < questions.length; ) {
            // Draws inclusively from min to max: with min 2 and max 5, nextInt(4) gives 0..3 and
            // adding 2 gives 2..5. Each max must be at least its min, because nextInt needs a
            // positive bound.
            int first = r.nextInt((firstMaxNo - firstMinNo) + 1) + firstMinNo;
            int second = r.nextInt((secondMaxNo - secondMinNo) + 1) + secondMinNo;

            boolean empty = true;
            for (int j = 0; j < i; j++) {
                if (questions[j].firstNo == first && questions[j].secondNo == second) {
                    empty = false;
                }
            }

            if (empty) {
                questions[i] = new Question(first, second);
                i++;
            }
        }

        findViewById(R.id.btnNo0).setOnClickListener(new BtnNo0Handler());
        findViewById(R.id.btnNo1).setOnClickListener(new BtnNo1Handler());
        findViewById(R.id.btnNo2).setOnClickListener(new BtnNo2Handler());
        findViewById(R.id.btnNo3).setOnClickListener(new BtnNo3Handler());
        findViewById(R.id.btnNo4).setOnClickListener(new BtnNo4Handler());
        findViewById(R.id.btnNo5).setOnClickListener(new BtnNo5Handler());
        findViewById(R.id.btnNo6).setOnClickListener(new BtnNo6Handler());
        findViewById(R.id.btnNo7).setOnClickListener(new BtnNo7Handler());
        findViewById(R.id.btnNo8).setOnClickListener(new BtnNo8Handler());
        findViewById(R.id.btnNo9).setOnClickListener(new BtnNo9Handler());
        findViewById(R.id.btnClear).setOnClickListener(new BtnClearHandler());
        findViewById(R.id.btnNext).setOnClickListener(new BtnNextHandler());
        findViewById(R.id.btnOK).setOnClickListener(new BtnOKHandler());
        // The btnSave view is the quit button and goes through the password check in
        // BtnCloseHandler.
        findViewById(R.id.btnSave).setOnClickListener(new BtnCloseHandler());

        // Must run after questions is filled, because it shows questions[0] right away.
        PrepareGUI(tryNo);
        Load_background();
        Load_language();
    }

    /**
     * Returns true as soon as any question is still unpassed, and false when every question has
     * passed.
     */
    private boolean IsMoreQuestions() {
        boolean end = true;
        for (int i = 0; i < questions.length; i++) {
            if (!questions[i].passed) {
                end = false;
                break;
            }
        }

        return !end;
    }

    /**
     * Steps forward from the current index and wraps to 0 past the end, so the question just
     * answered is picked again only if it is the last unpassed one. Example with three questions,
     * questionNo 2 and only question 1 unpassed: 2 becomes 3, wraps to 0 (passed), then 1 is
     * found. Callers check IsMoreQuestions first, because with nothing unpassed the loop would not
     * stop.
     */
    private void FindNextQuestion() {
        boolean found = false;
        do {
            questionNo++;
            if (questionNo > (questions.length - 1)) {
                questionNo = 0;
            }

            if (!questions[questionNo].passed) {
                found = true;
            }
        } while (!found);
    }

    private void BtnNumberClicked(Integer no) {
        AddSufix(no.toString());
    }

    /**
     * Counts each time a question is shown. The Clear button calls ClearQuestion directly, so
     * redrawing after a typo is not counted as another try.
     */
    private void AskQuestion() {
        ClearQuestion();
        questions[questionNo].tryNo++;
    }

    /**
     * The question view also serves as the input display: it is reset to text like "7 x 8 = ", and
     * AddSufix appends the digits typed after it. The wrong-answer panel is hidden and the keypad
     * shown again.
     */
    private void ClearQuestion() {
        answer = "";
        Integer firstNo = questions[questionNo].firstNo;
        Integer secondNo = questions[questionNo].secondNo;

        String question = "";
        switch (calculationType) {
            case 0:
                question = firstNo.toString() + " " + "x" + " " + secondNo.toString() + " " + "=" + " ";
                break;
            case 1:
                question = firstNo.toString() + " " + "+" + " " + secondNo.toString() + " " + "=" + " ";
                break;
            case 2:
                question = firstNo.toString() + " " + "-" + " " + secondNo.toString() + " " + "=" + " ";
                break;
        }

        ((TextView)findViewById(R.id.textQuestion)).setText(question);
        findViewById(R.id.linearLayoutAnswer).setVisibility(View.GONE);
        findViewById(R.id.relativeLayoutButtons).setVisibility(View.VISIBLE);
    }

    /**
     * Refuses input once answer holds five digits, which keeps Integer.parseInt in BtnOKHandler
     * within int range (at most 99999).
     */
    private void AddSufix(String suffix) {
        if (answer.length() > 4) {
            return;
        }

        String question = ((TextView)findViewById(R.id.textQuestion)).getText() + suffix;
        ((TextView)findViewById(R.id.textQuestion)).setText(question);

        answer += suffix;
    }

    /**
     * Sends every question of the round, with its tryNo and passed values, as a JSON list,
     * together with calculationType so the summary can show the operation.
     */
    private void ShowSummary() {
        List<Question> list = new ArrayList<Question>();
        for (int i = 0; i < questions.length; i++) {
            list.add(questions[i]);
        }
        Gson gson = new Gson();
        String json = gson.toJson(list);

        Intent intent = new Intent(this, SummaryActivity.class);
        intent.putExtra("questions", json);
        intent.putExtra("calculationType", calculationType);
        startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                finish();
            } else {
                // Any result other than OK starts a new round with only the questions that took
                // more than one showing. For example, a question answered right at the first
                // showing has tryNo 1 and is dropped. New Question objects reset tryNo and passed.
                // When no question is left, the test ends as after OK.
                Question[] newQuestion = new Question[0];

                for (int i = 0; i < questions.length; i++) {
                    if (questions[i].tryNo > 1) {
                        newQuestion = Arrays.copyOf(newQuestion, newQuestion.length + 1);
                        newQuestion[newQuestion.length - 1] = new Question(questions[i].firstNo, questions[i].secondNo);
                    }
                }

                // From here on, questions holds only the retry set, and questionNo and the
                // progress bar are reset by PrepareGUI below.
                questions = Arrays.copyOf(newQuestion, newQuestion.length);

                if (newQuestion.length == 0)
                    finish();
                else
                    PrepareGUI(newQuestion.length);
            }
        }
    }

    /**
     * Shared by the first round and each retry round: it resets questionNo to 0, shows and counts
     * the first question, and sets the progress maximum to the round size, so the bar fills when
     * every question has passed.
     */
    private void PrepareGUI(Integer length) {
        textColor = ((TextView)findViewById(R.id.textAnswer)).getTextColors();

        questionNo = 0;
        AskQuestion();

        progress = (ProgressBar)findViewById(R.id.progressBar);
        progress.setProgress(0);
        progress.setMax(length);
    }

    /**
     * Applies the shared look held in BackgroundUtils.Background. Panels get its alpha and keypad
     * buttons its alpha_dark value.
     */
    private void Load_background() {
        findViewById(R.id.main_layout).setBackground(BackgroundUtils.Background.background);

        findViewById(R.id.linearLayoutQuestion).getBackground().setAlpha(BackgroundUtils.Background.alpha);
        findViewById(R.id.linearLayoutAnswer).getBackground().setAlpha(BackgroundUtils.Background.alpha);

        findViewById(R.id.btnNo0).getBackground().setAlpha(BackgroundUtils.Background.alpha_dark);
        findViewById(R.id.btnNo1).getBackground().setAlpha(BackgroundUtils.Background.alpha_dark);
        findViewById(R.id.btnNo2).getBackground().setAlpha(BackgroundUtils.Background.alpha_dark);
        findViewById(R.id.btnNo3).getBackground().setAlpha(BackgroundUtils.Background.alpha_dark);
        findViewById(R.id.btnNo4).getBackground().setAlpha(BackgroundUtils.Background.alpha_dark);
        findViewById(R.id.btnNo5).getBackground().setAlpha(BackgroundUtils.Background.alpha_dark);
        findViewById(R.id.btnNo6).getBackground().setAlpha(BackgroundUtils.Background.alpha_dark);
        findViewById(R.id.btnNo7).getBackground().setAlpha(BackgroundUtils.Background.alpha_dark);
        findViewById(R.id.btnNo8).getBackground().setAlpha(BackgroundUtils.Background.alpha_dark);
        findViewById(R.id.btnNo9).getBackground().setAlpha(BackgroundUtils.Background.alpha_dark);
        findViewById(R.id.btnClear).getBackground().setAlpha(BackgroundUtils.Background.alpha_dark);
        findViewById(R.id.btnOK).getBackground().setAlpha(BackgroundUtils.Background.alpha_dark);
        findViewById(R.id.btnSave).getBackground().setAlpha(BackgroundUtils.Background.alpha_dark);

        // The correct-calculation box is drawn partly see-through over a background picture and
        // fully opaque without one.
        if (BackgroundUtils.Background.hasBackground)
            findViewById(R.id.textCorrectCalculation).getBackground().setAlpha(100);
        else
            findViewById(R.id.textCorrectCalculation).getBackground().setAlpha(255);
    }

    /**
     * Replaces the quit, wrong-answer, correct-answer and next labels with the text LanguageUtils
     * returns for the given keys.
     */
    private void Load_language() {
        LanguageUtils langUtils = new LanguageUtils(getResources(), this);

        ((Button)findViewById(R.id.btnSave)).setText(langUtils.GetString("quit"));
        ((TextView)findViewById(R.id.textAnswer)).setText(langUtils.GetString("wrongAnswer"));
        ((TextView)findViewById(R.id.textCorrectAnswer)).setText(langUtils.GetString("correctAnswer"));
        ((Button)findViewById(R.id.btnNext)).setText(langUtils.GetString("next"));
    }

    /**
     * One drill item. tryNo counts showings through AskQuestion, and passed is set by each OK
     * press, so a question that later passes keeps its earlier tryNo.
     */
    public class Question {
        int firstNo, secondNo, tryNo;
        boolean passed;

        public Question(int first, int second) {
            firstNo = first;
            secondNo = second;
            tryNo = 0;
            passed = false;
        }
    }

    /**
     * Each digit handler forwards its fixed digit to BtnNumberClicked, which appends it to the
     * answer.
     */
    private class BtnNo0Handler implements OnClickListener {
        public void onClick(View v) {
            BtnNumberClicked(0);
        }
    }

    private class BtnNo1Handler implements OnClickListener {
        public void onClick(View v) {
            BtnNumberClicked(1);
        }
    }

    private class BtnNo2Handler implements OnClickListener {
        public void onClick(View v) {
            BtnNumberClicked(2);
        }
    }

    private class BtnNo3Handler implements OnClickListener {
        public void onClick(View v) {
            BtnNumberClicked(3);
        }
    }

    private class BtnNo4Handler implements OnClickListener {
        public void onClick(View v) {
            BtnNumberClicked(4);
        }
    }

    private class BtnNo5Handler implements OnClickListener {
        public void onClick(View v) {
            BtnNumberClicked(5);
        }
    }

    private class BtnNo6Handler implements OnClickListener {
        public void onClick(View v) {
            BtnNumberClicked(6);
        }
    }

    private class BtnNo7Handler implements OnClickListener {
        public void onClick(View v) {
            BtnNumberClicked(7);
        }
    }

    private class BtnNo8Handler implements OnClickListener {
        public void onClick(View v) {
            BtnNumberClicked(8);
        }
    }

    private class BtnNo9Handler implements OnClickListener {
        public void onClick(View v) {
            BtnNumberClicked(9);
        }
    }

    private class BtnClearHandler implements OnClickListener {
        public void onClick(View v) {
            ClearQuestion();
        }
    }

    /**
     * Shown on the wrong-answer panel. By this point questionNo has already moved to the next
     * unpassed question, so this shows that question.
     */
    private class BtnNextHandler implements OnClickListener {
        public void onClick(View v) {
            AskQuestion();
        }
    }

    private class BtnOKHandler implements OnClickListener {
        public void onClick(View v) {
            // Stays true only for a correct answer, where the next question is shown at once. A
            // wrong answer leaves the correction on screen until Next is pressed.
            boolean next = true;
            // An empty answer is marked as not passed without parsing, so pressing OK with no
            // digits counts as wrong.
            if (answer == "") {
                questions[questionNo].passed = false;
            }
            else {
                switch (calculationType) {
                    case 0:
                        // Example: for 7 x 8 the answer "56" gives 56 == 56, so passed becomes
                        // true.
                        questions[questionNo].passed = questions[questionNo].firstNo * questions[questionNo].secondNo == Integer.parseInt(answer);
                        break;
                    case 1:
                        questions[questionNo].passed = questions[questionNo].firstNo + questions[questionNo].secondNo == Integer.parseInt(answer);
                        break;
                    case 2:
                        questions[questionNo].passed = questions[questionNo].firstNo - questions[questionNo].secondNo == Integer.parseInt(answer);
                        break;
                }
            }

            // Each question can pass only once per round, because passed questions are skipped by
            // FindNextQuestion, so the bar's count equals the number passed.
            if (questions[questionNo].passed) {
                progress.incrementProgressBy(1);
            } else {
                ((TextView)findViewById(R.id.textAnswer)).setTextColor(Color.parseColor("#FF0000"));

                Integer firstNo = questions[questionNo].firstNo;
                Integer secondNo = questions[questionNo].secondNo;
                Integer correctAnswer = 0;

                String correctCalculation = "";
                switch (calculationType) {
                    case 0:
                        correctAnswer = firstNo * secondNo;
                        correctCalculation = firstNo.toString() + " " + "x" + " " + secondNo.toString() + " " + "=" + " " + correctAnswer.toString();
                        break;
                    case 1:
                        correctAnswer = firstNo + secondNo;
                        correctCalculation = firstNo.toString() + " " + "+" + " " + secondNo.toString() + " " + "=" + " " + correctAnswer.toString();
                        break;
                    case 2:
                        correctAnswer = firstNo - secondNo;
                        correctCalculation = firstNo.toString() + " " + "-" + " " + secondNo.toString() + " " + "=" + " " + correctAnswer.toString();
                        break;
                }
                ((TextView)findViewById(R.id.textCorrectCalculation)).setText(correctCalculation);

                findViewById(R.id.textCorrectAnswer).setVisibility(View.VISIBLE);
                findViewById(R.id.textCorrectCalculation).setVisibility(View.VISIBLE);
                findViewById(R.id.linearLayoutAnswer).setVisibility(View.VISIBLE);
                findViewById(R.id.relativeLayoutButtons).setVisibility(View.GONE);

                // Keeps the keypad hidden and the correction visible, so the next question waits
                // for the Next button.
                next = false;
            }

            // Always true after a wrong answer, since the current question is unpassed. It is
            // false only once the last question passes, and that opens the summary.
            if (IsMoreQuestions()) {
                FindNextQuestion();
                if (next) {
                    AskQuestion();
                }
            } else {
                ShowSummary();
            }
        }
    }

    private class BtnCloseHandler implements OnClickListener {
        public void onClick(View v) {
            // Closing is left to PasswordUtils, which gets this activity's resources for its text
            // before VerifyAndFinish runs.
            PasswordUtils passwordUtils = new PasswordUtils();
            passwordUtils.Load_language(getResources(), TestActivity.this);
            passwordUtils.VerifyAndFinish(TestActivity.this, 1);
        }
    }

    // The back key acts like the quit button
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Tracking the first press lets onKeyUp see isTracking, and returning true stops the
        // default back handling. Repeats from a held key return true without tracking again.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            event.startTracking();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // A canceled press or one not tracked here falls through. Otherwise the quit button's
        // listener runs, so back goes through the same password check.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.isTracking() && !event.isCanceled()) {
            findViewById(R.id.btnSave).callOnClick();
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }
}
