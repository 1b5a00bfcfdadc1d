package adwords.fl.com.awords.Sololearn;

import adwords.fl.com.awords.Entity.Question;
import adwords.fl.com.awords.Entity.Section;
import adwords.fl.com.awords.Utils.SessionData;
import adwords.fl.com.awords.Utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Quiz over a group of sections ("3|4|5"), or over every section for "extra_section_final": 10
 * questions, 50 for the final exam, drawn in turn from the shuffled questions of those sections.
 * The best count of right answers is kept; a shortcut quiz with 8 or more right opens the
 * sections it covers.
 */
public class SoloQuizActivity extends SolorlearnActivity {
    private int rightAnswers = 0;

    @Override
    protected List<Question> loadQuestions() {
        TextBookDBHelper textBookDBHelper = TextBookDBHelper.getInstance(this);
        String sectionIds = getIntent().getStringExtra("extra_section_ids");
        ArrayList<Question> pool = new ArrayList<>();
        int count = 10;
        if ("extra_section_final".equals(sectionIds)) {
            count = 50;
            for (Section section : textBookDBHelper.getAllSections()) {
                pool.addAll(textBookDBHelper.getQuestionsBySectionId(section.getId()));
            }
        } else {
            for (String id : sectionIds.split("\\|")) {
                pool.addAll(textBookDBHelper.getQuestionsBySectionId(Integer.parseInt(id)));
            }
        }
        Collections.shuffle(pool);

        ArrayList<Question> quiz = new ArrayList<>();
        for (int i = 0; i < count && !pool.isEmpty(); i++) {
            quiz.add(pool.get(i % pool.size()));
        }
        return quiz;
    }

    @Override
    protected void onRightAnswer(Question question) {
        rightAnswers++;
    }

    @Override
    protected void onQuestionsFinished() {
        String sectionIds = getIntent().getStringExtra("extra_section_ids");
        if (rightAnswers > Utils.getInstance().readFromPreferencesInt(this, "pref_section_passed" + sectionIds, 0)) {
            Utils.getInstance().saveToPreferences(this, "pref_section_passed" + sectionIds, rightAnswers);
        }
        if (SessionData.getInstance().isTakingShortcutSection && rightAnswers >= 8) {
            raiseUnlockedCounter(sectionIds.split("\\|").length - 1);
        }
    }
}
