/*
 * Walks through the learning flow. A section, quiz or shortcut is opened from the fragment by its
 * position in the fragment's lists, then answered in SolorlearnActivity or SoloQuizActivity with a
 * chosen count of right answers. The fragment's pass counters, locks and visibility are checked
 * afterwards. Preferences such as the unlocked-section counter are written before startMain so the
 * fragment reads them when it builds.
 */
package adwords.fl.com.awords.Sololearn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import adwords.fl.com.awords.R;
import adwords.fl.com.awords.Utils.SessionData;

import android.app.Activity;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class LearningTest extends AppTestCase {

    @Test
    public void learningASectionRecordsRightAnswersAndOpensTheNext() {
        SololearnFragment fragment = startMain();
        // With two right answers the run ends on a wrong one: the pass count shows 2, and the next
        // section still opens the lock dialog.
        tap(fragment.listSectionLayout.get(0));
        answer(started(SolorlearnActivity.class), 2);
        assertEquals("Wrong answer", toast());
        assertEquals("2", fragment.listSectionsTextViewPass.get(0).getText().toString());
        tap(fragment.listSectionLayout.get(1));
        assertTrue(ShadowDialog.getLatestDialog() instanceof MaterialDialog);

        // A retry with three right answers, matching the three questions the section holds,
        // unlocks the next section, which starts with id 2.
        tap(fragment.listSectionLayout.get(0));
        answer(started(SolorlearnActivity.class), 3);
        assertEquals("3", fragment.listSectionsTextViewPass.get(0).getText().toString());
        tap(fragment.listSectionLayout.get(1));
        assertEquals(2, started(SolorlearnActivity.class).getIntent().getIntExtra("extra_section_id", 0));
    }

    @Test
    public void groupQuizAsksTenQuestionsAndKeepsTheBestCount() {
        // Counter 2 opens positions 0 to 2, that is sections 1 to 3, so the first group quiz opens
        // and gets those ids joined with bars as 1|2|3.
        save("pref_section_unlocked_counter", 2);
        SololearnFragment fragment = startMain();
        tap(fragment.listQuizLayout.get(0));
        Activity quiz = started(SoloQuizActivity.class);
        assertEquals("1|2|3", quiz.getIntent().getStringExtra("extra_section_ids"));
        assertEquals("1/10", text(quiz.getWindow().getDecorView(), R.id.tv_question_no));
        // Seven right of ten is stored and shown as the quiz's count.
        answer(quiz, 7);
        assertEquals("7", fragment.listQuizTextViewPass.get(0).getText().toString());

        // A later run with five leaves 7 in place, because only a higher count replaces the stored
        // best.
        tap(fragment.listQuizLayout.get(0));
        answer(started(SoloQuizActivity.class), 5);
        assertEquals("7", fragment.listQuizTextViewPass.get(0).getText().toString());
    }

    @Test
    public void shortcutWithEightRightOpensTheGroupAndFewerOpensNothing() {
        SololearnFragment fragment = startMain();
        // Taking a shortcut sets a session flag. The shortcut quiz needs at least eight right
        // answers to unlock its group of sections.
        tap(fragment.listShortcutLayout.get(0));
        assertTrue(SessionData.getInstance().isTakingShortcutSection);
        answer(started(SoloQuizActivity.class), 7);
        // Seven is one short, so the shortcut stays visible and section 3 at position 2 stays
        // locked.
        assertEquals(View.VISIBLE, fragment.listShortcutLayout.get(0).getVisibility());
        tap(fragment.listSectionLayout.get(2));
        assertTrue(ShadowDialog.getLatestDialog() instanceof MaterialDialog);

        tap(fragment.listShortcutLayout.get(0));
        answer(started(SoloQuizActivity.class), 8);
        // Eight hides the first shortcut and shows the group quiz instead. Section 3 then opens
        // with id 3, and the next group's shortcut stays visible.
        assertEquals(View.GONE, fragment.listShortcutLayout.get(0).getVisibility());
        assertEquals(View.VISIBLE, fragment.listQuizLayout.get(0).getVisibility());
        tap(fragment.listSectionLayout.get(2));
        assertEquals(3, started(SolorlearnActivity.class).getIntent().getIntExtra("extra_section_id", 0));
        assertEquals(View.VISIBLE, fragment.listShortcutLayout.get(1).getVisibility());
    }

    @Test
    public void finalExamOpensAfterTheLastSectionAndTheCertificateAtForty() {
        // Counter 5 opens positions 0 to 5, yet the final exam stays locked until section 6, at
        // position 5, is passed.
        save("pref_section_unlocked_counter", 5);
        SololearnFragment fragment = startMain();
        tap(fragment.llFinalSection);
        assertEquals("Unlock the previous sections to unlock this one", toast());

        tap(fragment.listSectionLayout.get(5));
        answer(started(SolorlearnActivity.class), 3);
        tap(fragment.llFinalSection);
        Activity exam = started(SoloQuizActivity.class);
        assertEquals("1/50", text(exam.getWindow().getDecorView(), R.id.tv_question_no));
        // The exam has 50 questions. 39 right is stored and shown, but it is one short of the 40
        // the certificate needs.
        answer(exam, 39);
        assertEquals("39", fragment.tvFinalPassed.getText().toString());
        tap(fragment.ivCertificate);
        assertEquals("Pass 40 questions in the Final Exam to unlock your certificate", toast());

        tap(fragment.llFinalSection);
        // Exactly 40 unlocks the certificate, so the bound is inclusive.
        answer(started(SoloQuizActivity.class), 40);
        tap(fragment.ivCertificate);
        assertEquals("Congratulation! You've got the certificate for the AdWords Course", toast());
    }
}
