package adwords.fl.com.awords.Sololearn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import adwords.fl.com.awords.Activity.MainActivity;
import adwords.fl.com.awords.Entity.Question;
import adwords.fl.com.awords.Entity.Section;
import adwords.fl.com.awords.R;
import adwords.fl.com.awords.Utils.SessionData;
import adwords.fl.com.awords.Utils.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import rx.Scheduler;
import rx.functions.Func1;
import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

/**
 * Starts MainActivity as the launcher does, with the textbook load held on a test scheduler until
 * the test lets it run, and drives the screens that the section list opens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected final Context context = RuntimeEnvironment.getApplication();
    protected final TestScheduler io = new TestScheduler();
    protected ActivityController<MainActivity> main;

    @Before
    public void resetApp() {
        SessionData.getInstance().videoAdsReward = 0;
        SessionData.getInstance().isTakingShortcutSection = false;
        RxJavaHooks.setOnIOScheduler(new Func1<Scheduler, Scheduler>() {
            @Override
            public Scheduler call(Scheduler scheduler) {
                return io;
            }
        });
    }

    @After
    public void stopApp() throws Exception {
        if (main != null) {
            main.pause().stop().destroy();
        }
        RxJavaHooks.reset();
        // Robolectric gives each test a new application, but the database singleton lives on.
        TextBookDBHelper.getInstance(context).close();
        Field instance = TextBookDBHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    protected SololearnFragment startMain() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        io.triggerActions();
        idle();
        return (SololearnFragment) main.get().getSupportFragmentManager().findFragmentById(R.id.fl_container);
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void save(String key, int value) {
        Utils.getInstance().saveToPreferences(context, key, value);
    }

    protected void goOffline() {
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    protected void tap(View view) {
        view.performClick();
        idle();
    }

    protected String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The activity that the last tap on the list started, run to its first question. */
    protected <T extends Activity> T started(Class<T> type) {
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Answers until the screen finishes: right while rightAnswers lasts, wrong after; then comes
     * back to the list.
     */
    protected void answer(Activity activity, int rightAnswers) {
        TextBookDBHelper textBookDBHelper = TextBookDBHelper.getInstance(context);
        HashMap<String, String> rightOptions = new HashMap<>();
        for (Section section : textBookDBHelper.getAllSections()) {
            for (Question question : textBookDBHelper.getQuestionsBySectionId(section.getId())) {
                rightOptions.put(question.getQuestion(), question.getOptions().get(question.getAnswer()));
            }
        }
        while (!activity.isFinishing()) {
            String right = rightOptions.get(text(activity.getWindow().getDecorView(), R.id.tv_question));
            LinearLayout options = (LinearLayout) activity.findViewById(R.id.ll_options);
            for (int i = 0; i < options.getChildCount(); i++) {
                TextView option = (TextView) options.getChildAt(i);
                if (option.getText().toString().equals(right) == rightAnswers > 0) {
                    tap(option);
                    break;
                }
            }
            rightAnswers--;
        }
        main.pause().resume();
    }
}
