/*
 * Checks how the fragment builds the section list from the textbook. It shows a loading view until
 * the background load runs, then seven rows where sections sit singly or in pairs, a group quiz
 * follows every three sections and the final exam closes the list. It also checks that a recreated
 * view builds its rows again. Pass counts and the course donut are read from preferences, and the
 * donut is drawn only on resume.
 */
package adwords.fl.com.awords.Sololearn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import adwords.fl.com.awords.Activity.MainActivity;
import adwords.fl.com.awords.R;
import adwords.fl.com.awords.Utils.Utils;

import android.view.View;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.github.lzyzsd.circleprogress.DonutProgress;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class SectionListTest extends AppTestCase {

    @Test
    public void startShowsLoadingUntilTheTextbookIsLoaded() {
        // The activity is built directly rather than through startMain, so the queued io work has
        // not run and the content is still empty.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        View loading = main.get().findViewById(R.id.pb_loading);
        LinearLayout content = (LinearLayout) main.get().findViewById(R.id.ll_content);
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertEquals(0, content.getChildCount());

        // Running the queued io work and then idling completes the textbook load, which hides the
        // loading view and fills the seven rows.
        io.triggerActions();
        idle();
        assertEquals(View.GONE, loading.getVisibility());
        assertEquals(7, content.getChildCount());
    }

    @Test
    public void sectionsStandInRowsWithQuizzesAndFinalExamAndOnlyTheFirstIsOpen() {
        SololearnFragment fragment = startMain();
        LinearLayout content = (LinearLayout) fragment.getView().findViewById(R.id.ll_content);
        // Rows 0 and 1 hold sections 1 to 3 as a single and then a pair, row 2 is Quiz 1-3, rows 3
        // and 4 hold sections 4 to 6 the same way, row 5 is Quiz 4-6 and row 6 is the final exam.
        boolean[] doubleRow = {false, true, false, false, true, false, false};
        for (int i = 0; i < doubleRow.length; i++) {
            assertEquals(doubleRow[i], content.getChildAt(i).findViewById(R.id.ll_section2) != null);
        }
        assertEquals("Quiz 1-3", text(content.getChildAt(2), R.id.section_title));
        assertEquals("Quiz 4-6", text(content.getChildAt(5), R.id.section_title));
        assertEquals("Final exam", text(content.getChildAt(6), R.id.section_title));

        String[] titles = {"Ads basics", "Campaigns", "Keywords", "Writing ads", "Bidding", "Measuring"};
        assertEquals(6, fragment.listSectionLayout.size());
        for (int i = 0; i < titles.length; i++) {
            View cell = fragment.listSectionLayout.get(i);
            // A section in the right half of a pair uses the view ids ending in 2, so its title
            // and question count are read from those.
            boolean right = cell.getId() == R.id.ll_section2;
            assertEquals(titles[i], text(cell, right ? R.id.section_title2 : R.id.section_title));
            assertEquals("3", text(cell, right ? R.id.tv_section_question_no2 : R.id.tv_section_question_no));
            assertNotNull(fragment.listSectionIconIv.get(i).getDrawable());
        }

        // Only position 0 is open at the start, so position 1 gives the lock dialog.
        tap(fragment.listSectionLayout.get(1));
        assertEquals(MaterialDialog.class, ShadowDialog.getLatestDialog().getClass());
        tap(fragment.listSectionLayout.get(0));
        started(SolorlearnActivity.class);

        // Before any group is passed, both shortcuts show and both group quizzes are hidden.
        for (int i = 0; i < 2; i++) {
            assertEquals(View.VISIBLE, fragment.listShortcutLayout.get(i).getVisibility());
            assertEquals(View.GONE, fragment.listQuizLayout.get(i).getVisibility());
        }
        tap(fragment.llFinalSection);
        assertEquals("Unlock the previous sections to unlock this one", toast());
        assertNull(shadowOf(main.get()).getNextStartedActivity());
    }

    @Test
    public void aRecreatedViewBuildsItsRowsAfresh() {
        SololearnFragment fragment = startMain();
        // Detaching and attaching destroys and recreates the fragment's view. The rows must be
        // built again rather than appended, so the count stays 7 and the new cells still respond
        // to taps.
        main.get().getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        main.get().getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        io.triggerActions();
        idle();
        main.pause().resume();

        LinearLayout content = (LinearLayout) fragment.getView().findViewById(R.id.ll_content);
        assertEquals(7, content.getChildCount());
        tap(content.getChildAt(0).findViewById(R.id.ll_section));
        started(SolorlearnActivity.class);
    }

    @Test
    public void progressComesFromPreferencesAndIsRedrawnOnResume() {
        // A section's passes are stored under its id as a bracketed list, and the count shown is
        // the list's length: here [1, 2] gives 2. Quiz and final passes are integers keyed by the
        // joined ids or the final key.
        Utils.getInstance().saveToPreferences(context, "pref_section_passed1", "[1, 2]");
        save("pref_section_passed1|2|3", 7);
        save("pref_section_passedextra_section_final", 20);
        SololearnFragment fragment = startMain();

        assertEquals("2", fragment.listSectionsTextViewPass.get(0).getText().toString());
        assertEquals(2f, fragment.listSectionsProgress.get(0).getProgress(), 0f);
        // Section 2 has no stored passes, so its progress bar is hidden.
        assertEquals(View.GONE, fragment.listSectionsProgress.get(1).getVisibility());
        assertEquals("7", fragment.listQuizTextViewPass.get(0).getText().toString());
        assertEquals("20", fragment.tvFinalPassed.getText().toString());

        // The donut is drawn on resume only, as the list's own comments say.
        Utils.getInstance().saveToPreferences(context, "pref_section_passed2", "[4]");
        main.pause().resume();
        assertEquals("1", fragment.listSectionsTextViewPass.get(1).getText().toString());
        assertEquals(View.VISIBLE, fragment.listSectionsProgress.get(1).getVisibility());
        // 3 of 18 questions are passed, 2 in section 1 and 1 in section 2, with six sections of
        // three questions each. That gives 300 / 18 = 16 in integer division.
        assertEquals(3 * 100 / 18, ((DonutProgress) fragment.getView().findViewById(R.id.donut_current_course)).getProgress(), 0f);
    }
}
