/*
 * Checks the course switcher on the main screen, which stays hidden on the first launch and shows,
 * with the course strip, the all-courses dialog and the banner, on later launches. Every test but
 * the first reaches a later launch by writing the first-launch preference as false before starting
 * the main screen. Each then asserts on views found under the fragment's root view.
 */
package adwords.fl.com.awords.Sololearn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import adwords.fl.com.awords.R;
import adwords.fl.com.awords.Utils.Utils;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

public class CourseSwitcherTest extends AppTestCase {
    /**
     * Expected course titles in display order. assertCourses checks both the row count and each
     * row's text against this list, so adding a course means updating it here.
     */
    private static final String[] COURSES = {"AdWords Course", "Analytics Course", "SEO Course"};

    /**
     * Marks the app as already opened, so the fragment renders as on a second launch without first
     * running a launch of its own.
     */
    private View laterLaunch() {
        Utils.getInstance().saveToPreferences(context, "pref_firsttime_open_app", false);
        return startMain().getView();
    }

    private void assertCourses(RecyclerView recycler) {
        assertEquals(COURSES.length, recycler.getChildCount());
        for (int i = 0; i < COURSES.length; i++) {
            assertEquals(COURSES[i], ((TextView) recycler.getChildAt(i)).getText().toString());
        }
    }

    @Test
    public void courseHeaderShowsFromTheSecondLaunchOn() {
        View root = startMain().getView();
        assertEquals(View.GONE, root.findViewById(R.id.ll_change_course).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.adView).getVisibility());
        // The test writes no preference, yet the header shows on the next start, so the first
        // start itself must record that the app was opened.
        main.pause().stop().destroy();

        root = startMain().getView();
        assertEquals(View.VISIBLE, root.findViewById(R.id.ll_change_course).getVisibility());
        assertEquals("AdWords Course", text(root, R.id.tv_course_name));
        tap(root.findViewById(R.id.ll_change_course));
        assertEquals("Select a section below to start learning", toast());
    }

    @Test
    public void courseStripOpensTheCourseLink() {
        RecyclerView strip = (RecyclerView) laterLaunch().findViewById(R.id.recycler_course_list);
        assertCourses(strip);
        // Index 1 is the second course, so the started view intent must carry that course's store
        // page.
        tap(strip.getChildAt(1));
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=adwords.fl.com.analytics", intent.getDataString());
    }

    @Test
    public void allCoursesDialogListsEveryCourseAndCloses() {
        tap(laterLaunch().findViewById(R.id.btn_view_all_course));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertCourses((RecyclerView) dialog.findViewById(R.id.recycler_course_list));
        tap(dialog.findViewById(R.id.tv_close_dialog));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void laterLaunchLoadsTheBanner() {
        // The AdView stub shows the text Ad only once loadAd runs, so this proves that a later
        // launch requests the banner.
        TextView banner = (TextView) laterLaunch().findViewById(R.id.adView);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals("Ad", banner.getText().toString());
    }
}
