package adwords.fl.com.awords.Sololearn;

import adwords.fl.com.awords.Entity.Question;
import adwords.fl.com.awords.R;
import adwords.fl.com.awords.Utils.Utils;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashSet;
import java.util.List;

/**
 * Learning screen of one section: its questions one at a time, a button for each option. A right
 * answer adds the question to the section's passed set; once the set holds every question, the
 * next section is unlocked. The screen finishes after the last question.
 */
public class SolorlearnActivity extends AppCompatActivity {
    private List<Question> questions;
    private int current = 0;

    private TextView tvQuestionNo;
    private TextView tvQuestion;
    private LinearLayout llOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_solorlearn);

        tvQuestionNo = (TextView) findViewById(R.id.tv_question_no);
        tvQuestion = (TextView) findViewById(R.id.tv_question);
        llOptions = (LinearLayout) findViewById(R.id.ll_options);

        questions = loadQuestions();
        showQuestion();
    }

    protected List<Question> loadQuestions() {
        return TextBookDBHelper.getInstance(this).getQuestionsBySectionId(getIntent().getIntExtra("extra_section_id", 0));
    }

    private void showQuestion() {
        if (current >= questions.size()) {
            onQuestionsFinished();
            finish();
            return;
        }
        final Question question = questions.get(current);
        tvQuestionNo.setText((current + 1) + "/" + questions.size());
        tvQuestion.setText(question.getQuestion());

        llOptions.removeAllViews();
        for (int i = 0; i < question.getOptions().size(); i++) {
            Button button = new Button(this);
            button.setText(question.getOptions().get(i));
            button.setTag(i);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if ((int) view.getTag() == question.getAnswer()) {
                        onRightAnswer(question);
                    } else {
                        Toast.makeText(SolorlearnActivity.this, "Wrong answer", Toast.LENGTH_SHORT).show();
                    }
                    current++;
                    showQuestion();
                }
            });
            llOptions.addView(button);
        }
    }

    protected void onRightAnswer(Question question) {
        int sectionId = getIntent().getIntExtra("extra_section_id", 0);
        HashSet<Integer> passed = Utils.stringToSet(Utils.getInstance().readFromPreferences(this, "pref_section_passed" + sectionId));
        passed.add(question.getId());
        Utils.getInstance().saveToPreferences(this, "pref_section_passed" + sectionId, passed.toString());

        if (passed.size() >= questions.size()) {
            raiseUnlockedCounter(getIntent().getIntExtra("extra_section_pos", 0) + 1);
        }
    }

    protected void onQuestionsFinished() {
    }

    /**
     * Opens every section up to the given position; the counter never falls.
     */
    protected void raiseUnlockedCounter(int position) {
        if (Utils.getInstance().readFromPreferencesInt(this, "pref_section_unlocked_counter", 0) < position) {
            Utils.getInstance().saveToPreferences(this, "pref_section_unlocked_counter", position);
        }
    }
}
