/*
 * Builds a scrolling learning path of sections, group quizzes and a final exam, and keeps it in
 * step with progress stored in preferences. initData loads the sections on an IO thread through
 * TextBookDBHelper and hands them to addSection on the main thread. addSection inflates every row
 * into ll_content and records each row's views in parallel lists. onResume walks those same lists
 * to refresh pass counts, lock states and the overall donut whenever the fragment comes back to
 * the front. A locked section can be opened with a rewarded-video reward: its id and position are
 * remembered on tap and used when the reward event arrives while the fragment is started.
 */
package adwords.fl.com.awords.Sololearn;

import adwords.fl.com.awords.Activity.PurchaseActivity;
import adwords.fl.com.awords.Adapter.CourseAdapter;
import adwords.fl.com.awords.Adapter.CourseAdapterSolo;
import adwords.fl.com.awords.Entity.MyCourse;
import adwords.fl.com.awords.Entity.Section;
import adwords.fl.com.awords.Fragment.BaseFragment;
import adwords.fl.com.awords.R;
import adwords.fl.com.awords.Utils.ImageAnimator;
import adwords.fl.com.awords.Utils.SessionData;
import adwords.fl.com.awords.Utils.Utils;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.google.android.gms.ads.reward.RewardedVideoAd;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.StringTokenizer;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Relies on onCreateView setting rootView before onViewCreated reads views from it, and on
 * addSection having run before onResume has rows to refresh. Until then the row lists are empty
 * and the final-exam fields are null, so onResume has nothing to update.
 */
public class SololearnFragment extends BaseFragment {
    /**
     * Icon width in dp. It is converted with Utils.dpToPx before each asset bitmap is decoded for
     * section, quiz and final-exam icons, in both addSection and onResume.
     */
    public static final int IMAGE_THUMB_WIDTH = 35;

    private LinearLayout ll_content;
    private LinearLayout llChangeCourse;
    private TextView tvCourseName;
    private DonutProgress donutCurrentProgress;

    /**
     * Kept so onDestroy can unsubscribe, which stops a load that is still running from delivering
     * sections to addSection after the fragment is destroyed.
     */
    private Subscription listOfSectionsSubscription;

    /**
     * Count of sections placed by addSection, so after a build it equals the section total. The
     * final-exam unlock, both in addSection and in onResume, compares the unlocked counter against
     * it.
     */
    private int counter = 0;
    /**
     * Id and position of the last locked section the user tapped. onMessageEvent opens this
     * section when a reward arrives, and a later tap on another locked section overwrites both
     * values.
     */
    private int sectionIdLocked = 0;
    private int positionLocked = 0;
    /**
     * Created in onCreateView, handed the fragment's resume, pause and destroy calls, and passed
     * to the locked-section dialog.
     */
    private RewardedVideoAd mRewardedVideoAd;

    /**
     * Views of the final-exam row, stored at the end of addSection so onResume can update its
     * score, lock state and certificate icon without rebuilding the row.
     */
    RoundCornerProgressBar progressBarFinal;
    ImageView ivCertificate;
    TextView tvFinalPassed;
    LinearLayout llFinalSection;

    /**
     * Creates the fragment with an empty argument bundle.
     */
    public static SololearnFragment newInstance() {
        Bundle bundle = new Bundle();
        SololearnFragment fragment = new SololearnFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootView is assigned here and read by onViewCreated. Inflating with attachToRoot false
        // leaves attaching the view to the framework.
        rootView = inflater.inflate(R.layout.fragment_sololearn, container, false);
        setHasOptionsMenu(false);

        // The preference defaults to true, so banner ads appear only once false has been stored
        // for it. The same check in onViewCreated decides whether the course bar is shown.
        if (!Utils.getInstance().readFromPreferencesBoolean(getContext(), "pref_firsttime_open_app", true)) {
            Utils.setupBannerAds(rootView);
        }
        // The rewarded ad is set up on every view creation, whatever the preference says, because
        // locked-section dialogs and onMessageEvent depend on it.
        mRewardedVideoAd = Utils.setupVideoAds(rootView.getContext());

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        llChangeCourse = (LinearLayout) rootView.findViewById(R.id.ll_change_course);
        donutCurrentProgress = (DonutProgress) rootView.findViewById(R.id.donut_current_course);

        // With the preference false the course bar is shown and filled. With it true, which is
        // also the default when unset, the bar is hidden and the method goes straight on to
        // loading sections.
        if (!Utils.getInstance().readFromPreferencesBoolean(getContext(), "pref_firsttime_open_app", true)) {
            llChangeCourse.setVisibility(View.VISIBLE);

            TextView btnViewAllCourse = (TextView) rootView.findViewById(R.id.btn_view_all_course);
            tvCourseName = (TextView) rootView.findViewById(R.id.tv_course_name);
            tvCourseName.setText(getContext().getResources().getString(R.string.app_name));

            llChangeCourse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Toast.makeText(getContext(), "Select a section below to start learning", Toast.LENGTH_SHORT).show();
                }
            });

            btnViewAllCourse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    performChangeCourseClick();
                }
            });

            RecyclerView recyclerCourseList = (RecyclerView) rootView.findViewById(R.id.recycler_course_list);
            recyclerCourseList.setHasFixedSize(true);
            // The course list scrolls horizontally here, unlike the vertical list in the
            // change-course dialog.
            recyclerCourseList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));

            ArrayList<MyCourse> courses = Utils.jsonToListCourses(getContext());

            // An empty or null course list returns here, before ll_content is looked up and before
            // initData runs, so no sections are loaded on this path.
            if (courses == null || courses.size() == 0) {
                return;
            }

            CourseAdapterSolo courseAdapter = new CourseAdapterSolo(courses, getContext());
            recyclerCourseList.setAdapter(courseAdapter);
        } else {
            llChangeCourse.setVisibility(View.GONE);
        }

        // ll_content must be found before initData starts, because addSection appends every row to
        // it.
        ll_content = (LinearLayout) rootView.findViewById(R.id.ll_content);

        initData();
    }

    /**
     * DISPLAY_LOADING is posted before the load starts, and HIDE_LOADING is posted when the stream
     * completes or fails. This fragment itself does not subscribe to EventContainer.
     */
    protected void initData() {
        EventBus.getDefault().post(new EventContainer(EventContainer.EventType.DISPLAY_LOADING));
        listOfSectionsSubscription = Observable.fromCallable(new Callable<List<Section>>() {
            @Override
            public List<Section> call() throws Exception {
                // Runs on an IO thread through subscribeOn. Sections are read only when
                // cloneDataFromFiles reports success; otherwise null is emitted, and addSection
                // then returns without adding any row.
                TextBookDBHelper textBookDBHelper = TextBookDBHelper.getInstance(getActivity());
                boolean resultCloneTextBook = textBookDBHelper.cloneDataFromFiles();
                if (resultCloneTextBook) {
                    return textBookDBHelper.getAllSections();
                } else {
                    return null;
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<Section>>() {
                    @Override
                    public void onCompleted() {
                        EventBus.getDefault().post(new EventContainer(EventContainer.EventType.HIDE_LOADING));
                    }

                    @Override
                    public void onError(Throwable e) {
                        EventBus.getDefault().post(new EventContainer(EventContainer.EventType.HIDE_LOADING));
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(List<Section> sections) {
                        // Delivered on the main thread through observeOn. addSection needs this
                        // because it inflates views and adds them to ll_content.
                        addSection(sections);
                    }
                });
    }

    /**
     * Parallel lists with one entry per quiz row, where index i of each list describes the same
     * quiz. listQuizIds holds the "|"-joined ids the quiz covers. listQuizPosition holds the
     * number of sections from the first section through the quiz's last one, which onResume uses
     * to choose between the quiz and the shortcut.
     */
    ArrayList<String> listQuizIds = new ArrayList<>();
    ArrayList<RoundCornerProgressBar> listQuizProgress = new ArrayList<>();
    ArrayList<TextView> listQuizTextViewPass = new ArrayList<>();
    ArrayList<LinearLayout> listQuizLayout = new ArrayList<>();
    ArrayList<LinearLayout> listShortcutLayout = new ArrayList<>();
    ArrayList<Integer> listQuizPosition = new ArrayList<>();

    /**
     * Parallel lists with one entry per section, kept in position order. Index i therefore matches
     * the position configSection received, and onResume relies on this to reapply the lock rules
     * by index.
     */
    ArrayList<String> listSectionsIds = new ArrayList<>();
    ArrayList<RoundCornerProgressBar> listSectionsProgress = new ArrayList<>();
    ArrayList<TextView> listSectionsTextViewPass = new ArrayList<>();
    ArrayList<LinearLayout> listSectionLayout = new ArrayList<>();
    ArrayList<String> listSectionIconStr = new ArrayList<>();
    ArrayList<ImageView> listSectionIconIv = new ArrayList<>();

    /**
     * Inflates one row per entry of generateLayout, adds a quiz row after every second row, and
     * ends with the final exam. An empty list, or null when cloning failed, adds nothing, not even
     * the final exam.
     */
    private void addSection(List<Section> sectionList) {
        TextBookDBHelper textBookDBHelper = TextBookDBHelper.getInstance(getActivity());

        int total_section = sectionList == null ? 0 : sectionList.size();

        if (total_section < 1) {
            return;
        }

        // Each entry is 1 or 2 sections for that row, and the entries add up to total_section.
        // This keeps the sectionList.get(counter) and get(counter + 1) reads below inside the
        // list. For example, 7 sections give [1,2,1,2,1].
        ArrayList<Integer> result = generateLayout(total_section);

        // The field is reset because configSection positions and the final-exam unlock check both
        // read it, and the lists are emptied so that a recreated view's rows start again at index 0.
        counter = 0;
        listQuizIds.clear();
        listQuizProgress.clear();
        listQuizTextViewPass.clear();
        listQuizLayout.clear();
        listShortcutLayout.clear();
        listQuizPosition.clear();
        listSectionsIds.clear();
        listSectionsProgress.clear();
        listSectionsTextViewPass.clear();
        listSectionLayout.clear();
        listSectionIconStr.clear();
        listSectionIconIv.clear();
        int rowNumber = 0;
        Section section = null;

        // rowNumber is 1-based so that the rowNumber % 2 check below is true on every second row.
        for (int i = 0; i < result.size(); i++) {
            rowNumber = i + 1;
            if (result.get(i) == 1) {
                section = sectionList.get(counter);
                View item_sololearn_section = getActivity().getLayoutInflater().inflate(R.layout.item_sololearn_section, null);

                TextView section_title = (TextView) item_sololearn_section.findViewById(R.id.section_title);
                ImageView section_icon = (ImageView) item_sololearn_section.findViewById(R.id.section_icon);
                LinearLayout ll_section = (LinearLayout) item_sololearn_section.findViewById(R.id.ll_section);

                TextView tv_section_question_no = (TextView) item_sololearn_section.findViewById(R.id.tv_section_question_no);
                TextView tv_section_question_passed = (TextView) item_sololearn_section.findViewById(R.id.tv_section_question_passed);

                RoundCornerProgressBar pb_section_progress = (RoundCornerProgressBar) item_sololearn_section.findViewById(R.id.pb_section_progress);

                section_title.setText(section.getTitle());

                // Question counts are cached in preferences under "pref_section_no" plus the id,
                // with -1 marking a missing entry. A missing count is read from the database once
                // and saved, so later builds and onResume read only preferences.
                int sectionQuestionNo = Utils.getInstance().readFromPreferencesInt(getActivity(), "pref_section_no" + section.getId(), -1);
                if (sectionQuestionNo == -1) {
                    sectionQuestionNo = textBookDBHelper.getQuestionNoBySectionId(section.getId());
                    Utils.getInstance().saveToPreferences(getActivity(), "pref_section_no" + section.getId(), sectionQuestionNo);
                }
                // Passed questions are stored as a string that Utils.stringToSet turns into a set.
                // The count shown is therefore the number of distinct entries, not a stored
                // number.
                HashSet<Integer> listQuestionsPassed = Utils.stringToSet(Utils.getInstance().readFromPreferences(getActivity(), "pref_section_passed" + section.getId()));

                tv_section_question_no.setText(sectionQuestionNo + "");
                int passed = listQuestionsPassed.size();
                tv_section_question_passed.setText(passed + "");

                // The bar is hidden at zero. Otherwise its maximum is the section's question
                // count; for example, 3 passed of 12 fills a quarter of the bar.
                if (passed == 0) {
                    pb_section_progress.setVisibility(View.GONE);
                } else {
                    pb_section_progress.setVisibility(View.VISIBLE);
                    pb_section_progress.setMax(sectionQuestionNo);
                    pb_section_progress.setProgress(passed);
                }

                // The id is stored as the tag because the click listeners in configSection and
                // onResume read it back with an int cast.
                ll_section.setTag(section.getId());
                // configSection receives counter before the increment, so the first section gets
                // position 0.
                configSection(counter, section, section_icon, ll_section);

                ll_content.addView(item_sololearn_section);
                counter++;

                listSectionsIds.add(section.getId()+"");
                listSectionsProgress.add(pb_section_progress);
                listSectionsTextViewPass.add(tv_section_question_passed);
                listSectionLayout.add(ll_section);
                listSectionIconStr.add(section.getIcon());
                listSectionIconIv.add(section_icon);
            } else {

                // A double row takes the next two sections, at positions counter and counter + 1,
                // and records both in the section lists in that order so the position order of the
                // lists holds.
                Section section1 = sectionList.get(counter);
                Section section2 = sectionList.get(counter + 1);
                View item_sololearn_section_double = getActivity().getLayoutInflater().inflate(R.layout.item_sololearn_section_double, null);

                TextView section_title = (TextView) item_sololearn_section_double.findViewById(R.id.section_title);
                TextView section_title2 = (TextView) item_sololearn_section_double.findViewById(R.id.section_title2);

                LinearLayout ll_section = (LinearLayout) item_sololearn_section_double.findViewById(R.id.ll_section);
                LinearLayout ll_section2 = (LinearLayout) item_sololearn_section_double.findViewById(R.id.ll_section2);

                TextView tv_section_question_no = (TextView) item_sololearn_section_double.findViewById(R.id.tv_section_question_no);
                TextView tv_section_question_passed = (TextView) item_sololearn_section_double.findViewById(R.id.tv_section_question_passed);

                TextView tv_section_question_no2 = (TextView) item_sololearn_section_double.findViewById(R.id.tv_section_question_no2);
                TextView tv_section_question_passed2 = (TextView) item_sololearn_section_double.findViewById(R.id.tv_section_question_passed2);

                RoundCornerProgressBar pb_section_progress = (RoundCornerProgressBar) item_sololearn_section_double.findViewById(R.id.pb_section_progress);
                RoundCornerProgressBar pb_section_progress2 = (RoundCornerProgressBar) item_sololearn_section_double.findViewById(R.id.pb_section_progress2);

                ImageView section_icon = (ImageView) item_sololearn_section_double.findViewById(R.id.section_icon);
                ImageView section_icon2 = (ImageView) item_sololearn_section_double.findViewById(R.id.section_icon2);

                section_title.setText(section1.getTitle());
                section_title2.setText(section2.getTitle());

                int section1QuestionNo = Utils.getInstance().readFromPreferencesInt(getActivity(), "pref_section_no" + section1.getId(), -1);
                if (section1QuestionNo == -1) {
                    section1QuestionNo = textBookDBHelper.getQuestionNoBySectionId(section1.getId());
                    Utils.getInstance().saveToPreferences(getActivity(), "pref_section_no" + section1.getId(), section1QuestionNo);
                }
                tv_section_question_no.setText(section1QuestionNo + "");

                HashSet<Integer> listQuestionsPassed1 = Utils.stringToSet(Utils.getInstance().readFromPreferences(getActivity(), "pref_section_passed" + section1.getId()));
                tv_section_question_no.setText(section1QuestionNo + "");
                int sec1Passed = listQuestionsPassed1.size();
                tv_section_question_passed.setText(sec1Passed + "");


                int section2QuestionNo = Utils.getInstance().readFromPreferencesInt(getActivity(), "pref_section_no" + section2.getId(), -1);
                if (section2QuestionNo == -1) {
                    section2QuestionNo = textBookDBHelper.getQuestionNoBySectionId(section2.getId());
                    Utils.getInstance().saveToPreferences(getActivity(), "pref_section_no" + section2.getId(), section2QuestionNo);
                }
                tv_section_question_no2.setText(section2QuestionNo + "");

                HashSet<Integer> listQuestionsPassed2 = Utils.stringToSet(Utils.getInstance().readFromPreferences(getActivity(), "pref_section_passed" + section2.getId()));
                int sec2Passed = listQuestionsPassed2.size();
                tv_section_question_passed2.setText(sec2Passed + "");


                // Each half of the row has its own bar, sized by its own section's question count
                // and hidden separately at zero.
                if (sec1Passed == 0) {
                    pb_section_progress.setVisibility(View.GONE);
                } else {
                    pb_section_progress.setVisibility(View.VISIBLE);
                    pb_section_progress.setMax(section1QuestionNo);
                    pb_section_progress.setProgress(sec1Passed);
                }

                if (sec2Passed == 0) {
                    pb_section_progress2.setVisibility(View.GONE);
                } else {
                    pb_section_progress2.setVisibility(View.VISIBLE);
                    pb_section_progress2.setMax(section2QuestionNo);
                    pb_section_progress2.setProgress(sec2Passed);
                }

                ll_section.setTag(section1.getId());
                ll_section2.setTag(section2.getId());
                configSection(counter, section1, section_icon, ll_section);
                configSection(counter + 1, section2, section_icon2, ll_section2);

                ll_content.addView(item_sololearn_section_double);
                counter += 2;

                listSectionsIds.add(section1.getId() + "");
                listSectionsProgress.add(pb_section_progress);
                listSectionsTextViewPass.add(tv_section_question_passed);
                listSectionLayout.add(ll_section);
                listSectionIconStr.add(section1.getIcon());
                listSectionIconIv.add(section_icon);

                listSectionsIds.add(section2.getId() + "");
                listSectionsProgress.add(pb_section_progress2);
                listSectionsTextViewPass.add(tv_section_question_passed2);
                listSectionLayout.add(ll_section2);
                listSectionIconStr.add(section2.getIcon());
                listSectionIconIv.add(section_icon2);
            }

            // A quiz row follows every two layout rows
            if (rowNumber % 2 == 0) {
                // Converts the two rows just placed into 0-based section indexes. For layout
                // [1,2,1,2] at row 2: from = 1 - 1 = 0 and to = 3 - 1 = 2, giving "Quiz 1-3";
                // at row 4: from = 4 - 1 = 3 and to = 6 - 1 = 5, giving "Quiz 4-6". With an
                // odd number of rows, the last row has no quiz after it.
                int fromSection = fromSectionPos(result, rowNumber - 2) - 1;
                int toSection = toSectionPos(result, rowNumber - 1) - 1;

                View item_sololearn_quiz = getActivity().getLayoutInflater().inflate(R.layout.item_sololearn_quiz, null);

                TextView section_title = (TextView) item_sololearn_quiz.findViewById(R.id.section_title);
                ImageView section_icon = (ImageView) item_sololearn_quiz.findViewById(R.id.section_icon);
                LinearLayout ll_section = (LinearLayout) item_sololearn_quiz.findViewById(R.id.ll_section);

                TextView tv_section_question_no = (TextView) item_sololearn_quiz.findViewById(R.id.tv_section_question_no);
                TextView tv_section_question_passed = (TextView) item_sololearn_quiz.findViewById(R.id.tv_section_question_passed);

                RoundCornerProgressBar pb_section_progress = (RoundCornerProgressBar) item_sololearn_quiz.findViewById(R.id.pb_section_progress);

                LinearLayout ll_section_shortcut = (LinearLayout) item_sololearn_quiz.findViewById(R.id.ll_section_shortcut);

                // The ids of the covered sections are joined with "|"; for example, ids 4, 5 and 6
                // give "4|5|6". The trailing separator is cut only when the string is longer than
                // one character. The result is both the quiz row's tag and the suffix of its score
                // key.
                String sectionIds = "";
                for (int j = fromSection; j <= toSection; j++) {
                    sectionIds += sectionList.get(j).getId() + "|";
                }
                if (sectionIds.length() > 1) {
                    sectionIds = sectionIds.substring(0, sectionIds.length() - 1);
                }
                // This string covers every section from index 0 through toSection and is used as
                // the shortcut's tag, so a shortcut quiz spans all the earlier sections as well.
                String sectionIdsAll = "";
                for (int j = 0; j <= toSection; j++) {
                    sectionIdsAll += sectionList.get(j).getId() + "|";
                }
                if (sectionIdsAll.length() > 1) {
                    sectionIdsAll = sectionIdsAll.substring(0, sectionIdsAll.length() - 1);
                }

                ll_section.setTag(sectionIds);
                ll_section_shortcut.setTag(sectionIdsAll);

                // Shifted back to 1-based numbers only for the title.
                fromSection = fromSection + 1;
                toSection = toSection + 1;
                String sectionName = fromSection + "-" + toSection;


                section_title.setText("Quiz " + sectionName);

                // Quiz scores are kept as a plain int under "pref_section_passed" plus the joined
                // ids, while sections keep a set. The quiz row is shown out of a fixed 10.
                int passed = Utils.getInstance().readFromPreferencesInt(getActivity(), "pref_section_passed" + sectionIds, 0);
                tv_section_question_no.setText(10 + "");
                tv_section_question_passed.setText(passed + "");

                if (passed == 0) {
                    pb_section_progress.setVisibility(View.GONE);
                } else {
                    pb_section_progress.setVisibility(View.VISIBLE);
                    pb_section_progress.setMax(10f);
                    pb_section_progress.setProgress(passed);
                }

                Bitmap bitmap = ImageAnimator.getImageBitmapFromAssets(getActivity(), "ic_quiz.png", Utils.dpToPx(getActivity(), IMAGE_THUMB_WIDTH));
                if (bitmap != null) {
                    section_icon.setImageBitmap(bitmap);
                }

                // Both listeners read the tag at click time, so each launches its quiz with the id
                // string set above.
                ll_section.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        performQuizClick(view.getTag().toString());
                    }
                });

                ll_section_shortcut.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        performShortcutClick(view.getTag().toString());
                    }
                });

                ll_content.addView(item_sololearn_quiz);

                listQuizIds.add(sectionIds);
                listQuizProgress.add(pb_section_progress);
                listQuizTextViewPass.add(tv_section_question_passed);
                listQuizLayout.add(ll_section);
                listShortcutLayout.add(ll_section_shortcut);

                // Splitting on "|" counts the sections from index 0 through toSection, which is
                // toSection + 1, so the check compares the unlocked counter with toSection. For
                // Quiz 1-3 there are 3 tokens: with the counter at 1 the shortcut shows, and from
                // 2 upward the regular quiz shows.
                StringTokenizer stringTokenizer = new StringTokenizer(sectionIdsAll, "|");
                int countTokens = stringTokenizer.countTokens();
                listQuizPosition.add(countTokens);
                if (Utils.getInstance().readFromPreferencesInt(getActivity(), "pref_section_unlocked_counter", 0) < (countTokens - 1)) {
                    ll_section_shortcut.setVisibility(View.VISIBLE);
                    ll_section.setVisibility(View.GONE);
                } else {
                    ll_section_shortcut.setVisibility(View.GONE);
                    ll_section.setVisibility(View.VISIBLE);
                }
            }

        }//FOR LOOP


        // FINAL EXAM
        View item_sololearn_final = getActivity().getLayoutInflater().inflate(R.layout.item_sololearn_final, null);

        TextView section_title = (TextView) item_sololearn_final.findViewById(R.id.section_title);
        ImageView section_icon = (ImageView) item_sololearn_final.findViewById(R.id.section_icon);
        LinearLayout ll_section = (LinearLayout) item_sololearn_final.findViewById(R.id.ll_section);
        TextView tv_section_question_no = (TextView) item_sololearn_final.findViewById(R.id.tv_section_question_no);
        TextView tv_section_question_passed = (TextView) item_sololearn_final.findViewById(R.id.tv_section_question_passed);
        RoundCornerProgressBar pb_section_progress = (RoundCornerProgressBar) item_sololearn_final.findViewById(R.id.pb_section_progress);

        ivCertificate = (ImageView) item_sololearn_final.findViewById(R.id.iv_certificate_icon);

        section_title.setText("Final exam");

        // The final exam's score uses the key suffix "extra_section_final", the same string
        // performFinalExamClick passes as the section ids. It is shown out of a fixed 50.
        final int passed = Utils.getInstance().readFromPreferencesInt(getActivity(), "pref_section_passed" + "extra_section_final", 0);
        tv_section_question_no.setText(50 + "");
        tv_section_question_passed.setText(passed + "");

        if (passed == 0) {
            pb_section_progress.setVisibility(View.GONE);
        } else {
            pb_section_progress.setVisibility(View.VISIBLE);
            pb_section_progress.setMax(50f);
            pb_section_progress.setProgress(passed);
        }

        Bitmap bitmap = ImageAnimator.getImageBitmapFromAssets(getActivity(), "ic_final_exam.png", Utils.dpToPx(getActivity(), IMAGE_THUMB_WIDTH));
        if (bitmap != null) {
            section_icon.setImageBitmap(bitmap);
        }

        // counter now equals the section total, and a section at position p opens when p is at
        // most the unlocked counter. The final exam therefore opens only once the counter is past
        // the last section; with 7 sections it needs 7 or more.
        if (Utils.getInstance().readFromPreferencesInt(getActivity(), "pref_section_unlocked_counter", 0) >= counter) {
            ll_section.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.selector_button_primary));
            ll_section.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    performFinalExamClick();
                }
            });
        } else {
            ll_section.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.selector_button_primary_locked));

            ll_section.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Toast.makeText(getActivity(), "Unlock the previous sections to unlock this one", Toast.LENGTH_SHORT).show();
                    Utils.logEvent("ClickLockedSection");
                }
            });
        }

        // The certificate unlocks at 40 passed questions. passed is final so the listener can read
        // it, and onResume replaces this listener with one that holds a fresh value.
        if (passed < 40) {
            ivCertificate.setImageResource(R.drawable.ic_certificate);
        } else {
            ivCertificate.setImageResource(R.drawable.ic_certificate_unlocked);
        }
        ivCertificate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.logEvent("CERTIFICATE_Click");
                if (passed < 40) {
                    Toast.makeText(getActivity(), "Pass 40 questions in the Final Exam to unlock your certificate", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getActivity(), "Congratulation! You've got the certificate for the " + getActivity().getString(R.string.app_name), Toast.LENGTH_LONG).show();
                }
            }
        });

        ll_content.addView(item_sololearn_final);

        // Kept for onResume, which updates these views in place instead of rebuilding the row.
        progressBarFinal = pb_section_progress;
        tvFinalPassed = tv_section_question_passed;
        llFinalSection = ll_section;

        // END FINAL EXAM
    }

    /**
     * Opens the quiz screen for one group's sections only. The shared SessionData flag is set to
     * false here, while performShortcutClick sets it to true; otherwise the two methods start the
     * same screen in the same way.
     */
    private void performQuizClick(String sectionIds) {
        Utils.logEvent("QUIZ_Click", sectionIds);
        SessionData.getInstance().isTakingShortcutSection = false;
        Intent intent = new Intent(getActivity(), SoloQuizActivity.class);
        intent.putExtra("extra_section_ids", sectionIds);
        startActivity(intent);
    }

    /**
     * Starts the same quiz screen as performQuizClick, but with isTakingShortcutSection true and
     * the ids tagged on the shortcut, which run from the first section up to the group's last one.
     */
    private void performShortcutClick(String sectionIds) {
        Utils.logEvent("SHORTCUT_Click", sectionIds);
        SessionData.getInstance().isTakingShortcutSection = true;
        Intent intent = new Intent(getActivity(), SoloQuizActivity.class);
        intent.putExtra("extra_section_ids", sectionIds);
        startActivity(intent);
    }

    /**
     * Sets a section's icon, background and click action from its 0-based position. Positions 100
     * and above send the user to the purchase screen and return early unless the full version is
     * unlocked. For other positions the asset icon is loaded, and the position is compared with
     * the unlocked counter. onResume repeats these rules per index, so lock state changes without
     * rebuilding rows.
     */
    private void configSection(final int position, Section section, ImageView section_icon, LinearLayout ll_section) {
        if (position >= 100 && !Utils.hasUserUnlockedFull()) {
            section_icon.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_lock_icon_w));
            ll_section.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.selector_sololearn_section_locked));
            ll_section.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    gotoPurchaseActivity();
                }
            });
            return;
        } else {
            Bitmap bitmap = ImageAnimator.getImageBitmapFromAssets(getActivity(), section.getIcon(), Utils.dpToPx(getActivity(), IMAGE_THUMB_WIDTH));
            if (bitmap != null) {
                section_icon.setImageBitmap(bitmap);
            }
        }

        // A position is open when it is at most the unlocked counter, so with the counter at 0
        // only position 0 opens.
        if (position <= Utils.getInstance().readFromPreferencesInt(getActivity(), "pref_section_unlocked_counter", 0)) {
            ll_section.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.selector_sololearn_section));
            ll_section.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Connectivity is checked at click time, not when the row is built, so whether
                    // an open row can be used offline follows the connection at the moment of the
                    // tap.
                    if (!Utils.isInternetConnected(getContext())) {
                        if (position >= 2 && !Utils.hasUserUnlockedFull()) { //Enable first and second to do offline
                            Utils.logEvent("BlockedNoInternet");
                            Toast.makeText(getContext(), "Cannot load questions. Please check your Internet connection!", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    // position is a final parameter captured by the listener, so each row opens
                    // with the position it was built with.
                    performSectionClick((int) view.getTag(), position);
                }
            });
        } else {
            ll_section.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.selector_sololearn_section_locked));

            ll_section.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tapped section is stored before the dialog opens. onMessageEvent uses
                    // only these two fields, not the event, to choose the section to open.
                    sectionIdLocked = (int) view.getTag();
                    positionLocked = position;
                    Utils.logEvent("ClickLockedSection");
                    MaterialDialog dialog = Utils.buildLockedSectionDialog(getActivity(), mRewardedVideoAd);
                    // The builder may return null, and in that case the tap shows nothing.
                    if (dialog != null) {
                        dialog.show();
                    }
                }
            });
        }
    }

    /**
     * The literal "extra_section_final" is both the ids extra and the suffix of the final-exam
     * score key read in addSection and onResume.
     */
    private void performFinalExamClick() {
        Utils.logEvent("FINAL_Click");
        SessionData.getInstance().isTakingShortcutSection = false;
        Intent intent = new Intent(getActivity(), SoloQuizActivity.class);
        intent.putExtra("extra_section_ids", "extra_section_final");
        startActivity(intent);
    }

    /**
     * Opens the lesson screen for one section, passing its id and position. It also increments the
     * feedback counter kept by Utils and logs the section id.
     */
    private void performSectionClick(int sectionId, int position) {
        Intent intent = new Intent(getActivity(), SolorlearnActivity.class);
        intent.putExtra("extra_section_id", sectionId);
        intent.putExtra("extra_section_pos", position);
        Utils.logEvent("ClickSection", sectionId + "");
        Utils.incrementFeedbackCounter(getActivity());
        startActivity(intent);
    }

    /**
     * Shows the full course list in a dialog without a title. An empty or null list returns before
     * the dialog is shown, so the tap then has no visible effect. The close label dismisses the
     * dialog.
     */
    private void performChangeCourseClick() {
        Utils.logEvent("MYCOURSE_Click");

        final Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View dialogView = dialog.getLayoutInflater().inflate(R.layout.dialog_course_list, null);

        RecyclerView recyclerCourseList = (RecyclerView) dialogView.findViewById(R.id.recycler_course_list);
        recyclerCourseList.setHasFixedSize(true);
        recyclerCourseList.setLayoutManager(new LinearLayoutManager(getActivity()));

        ArrayList<MyCourse> courses = Utils.jsonToListCourses(getContext());

        if (courses == null || courses.size() == 0) {
            return;
        }
        for (MyCourse item : courses) {
            Log.d("abc", item.toString());
        }

        CourseAdapter courseAdapter = new CourseAdapter(courses, getContext());
        recyclerCourseList.setAdapter(courseAdapter);

        final TextView tv_close_dialog = (TextView) dialogView.findViewById(R.id.tv_close_dialog);
        tv_close_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.setContentView(dialogView);
        dialog.show();

    }

    private void gotoPurchaseActivity() {
        Intent intent = new Intent(getActivity(), PurchaseActivity.class);
        startActivity(intent);
    }

    // One single row first, then alternating double and single rows; each entry is the number of sections in that row
    private ArrayList<Integer> generateLayout(int number_section) {
        // Traced through the loop: 3 sections give [1,2], 4 give [1,2,1], 5 give [1,2,2] and 6
        // give [1,2,1,2]. The remainder checks for 1 or 2 run before the alternation, which is why
        // 5 ends with two double rows. Zero or a negative input gives an empty list.
        ArrayList<Integer> layout = new ArrayList<>();
        if (number_section > 0) {
            layout.add(1);
            number_section--;
            int rowsPlaced = 0;
            while (number_section > 0) {
                if (number_section == 1) {
                    layout.add(1);
                    break;
                } else if (number_section == 2) {
                    layout.add(2);
                    break;
                }

                if (rowsPlaced % 2 == 0) {
                    layout.add(2);
                    number_section = number_section - 2;
                    rowsPlaced++;
                } else {
                    layout.add(1);
                    number_section--;
                    rowsPlaced++;
                }
            }
        }

        return layout;
    }

    /**
     * Returns the 1-based number of the first section in the row at 0-based index position. It is
     * the running total through that row, minus one when the row is double. For [1,2,1,2], row 1
     * gives 1 + 2 - 1 = 2 and row 2 gives 4.
     */
    private int fromSectionPos(List<Integer> listPos, int position) {
        int result = 0;
        for (int i = 0; i <= position; i++) {
            result += listPos.get(i);
            if (i == position) {
                int layoutHasSize = listPos.get(i);
                if (layoutHasSize == 2) {
                    result--;
                }
            }
        }
        return result;
    }

    /**
     * Returns the 1-based number of the last section in the row at index position, which is the
     * running total of sections through it. For [1,2,1,2], row 1 gives 3 and row 3 gives 6.
     */
    private int toSectionPos(List<Integer> listPos, int position) {
        int result = 0;
        for (int i = 0; i <= position; i++) {
            result += listPos.get(i);
        }
        return result;
    }


    /**
     * Refreshes the rows built by addSection from preferences, so results saved by the lesson and
     * quiz screens appear on return. The ad is resumed before super.onResume and paused in onPause
     * before super.onPause.
     */
    @Override
    public void onResume() {

        if (mRewardedVideoAd != null) {
            mRewardedVideoAd.resume(getContext());
        }

        super.onResume();

        if (listQuizIds != null && listQuizProgress != null && listQuizTextViewPass != null && listQuizLayout != null && listShortcutLayout != null && listQuizPosition != null) {
            for (int i = 0; i < listQuizIds.size(); i++) {
                String quizIds = listQuizIds.get(i);
                RoundCornerProgressBar pb_section_progress = listQuizProgress.get(i);
                TextView tv_section_question_passed = listQuizTextViewPass.get(i);

                int passed = Utils.getInstance().readFromPreferencesInt(getActivity(), "pref_section_passed" + quizIds, 0);
                tv_section_question_passed.setText(passed + "");

                if (passed == 0) {
                    pb_section_progress.setVisibility(View.GONE);
                } else {
                    pb_section_progress.setVisibility(View.VISIBLE);
                    pb_section_progress.setMax(10f);
                    pb_section_progress.setProgress(passed);
                }

                // Despite its name, this value is the token count stored by addSection, so the
                // comparison matches the one made when the row was built.
                int toSection = listQuizPosition.get(i);
                if (Utils.getInstance().readFromPreferencesInt(getActivity(), "pref_section_unlocked_counter", 0) < (toSection - 1)) {
                    listShortcutLayout.get(i).setVisibility(View.VISIBLE);
                    listQuizLayout.get(i).setVisibility(View.GONE);
                } else {
                    listShortcutLayout.get(i).setVisibility(View.GONE);
                    listQuizLayout.get(i).setVisibility(View.VISIBLE);
                }

            }
        }

        if (listSectionsIds != null && listSectionsProgress != null && listSectionsTextViewPass != null && listSectionLayout != null && listSectionIconStr != null) {
            // The donut totals add up each section's cached question count and passed count across
            // all rows.
            int total_question_no = 0;
            int total_question_pass = 0;

            for (int i = 0; i < listSectionsIds.size(); i++) {
                String sectionId = listSectionsIds.get(i);
                RoundCornerProgressBar pb_section_progress = listSectionsProgress.get(i);
                TextView tv_section_question_passed = listSectionsTextViewPass.get(i);
                int sectionQuestionNo = Utils.getInstance().readFromPreferencesInt(getActivity(), "pref_section_no" + sectionId, -1);
                total_question_no += sectionQuestionNo;
                HashSet<Integer> listQuestionsPassed = Utils.stringToSet(Utils.getInstance().readFromPreferences(getActivity(), "pref_section_passed" + sectionId));
                int passed = listQuestionsPassed.size();
                total_question_pass += passed;
                tv_section_question_passed.setText(passed + "");

                if (passed == 0) {
                    pb_section_progress.setVisibility(View.GONE);
                } else {
                    pb_section_progress.setVisibility(View.VISIBLE);
                    pb_section_progress.setMax(sectionQuestionNo);
                    pb_section_progress.setProgress(passed);
                }

                LinearLayout ll_section = listSectionLayout.get(i);
                ImageView section_icon = listSectionIconIv.get(i);

                Bitmap bitmap = ImageAnimator.getImageBitmapFromAssets(getActivity(), listSectionIconStr.get(i), Utils.dpToPx(getActivity(), IMAGE_THUMB_WIDTH));
                if (bitmap != null && section_icon != null) {
                    section_icon.setImageBitmap(bitmap);
                }

                // i matches the position configSection used, because the section lists were filled
                // in position order.
                if (i >= 100 && !Utils.hasUserUnlockedFull()) {
                    section_icon.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_lock_icon_w));
                    ll_section.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.selector_sololearn_section_locked));
                    ll_section.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            gotoPurchaseActivity();
                        }
                    });
                    continue;
                } else {
                    Bitmap bitmap1 = ImageAnimator.getImageBitmapFromAssets(getActivity(), listSectionIconStr.get(i), Utils.dpToPx(getActivity(), IMAGE_THUMB_WIDTH));
                    if (bitmap1 != null) {
                        section_icon.setImageBitmap(bitmap1);
                    }
                }

                if (i <= Utils.getInstance().readFromPreferencesInt(getActivity(), "pref_section_unlocked_counter", 0)) {
                    ll_section.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.selector_sololearn_section));
                    // Copied into final locals because the listeners capture them while i keeps
                    // changing with the loop.
                    final int pos = i;
                    ll_section.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (!Utils.isInternetConnected(getContext())) {
                                if (pos >= 2 && !Utils.hasUserUnlockedFull()) { //Enable first and second to do offline
                                    Utils.logEvent("BlockedNoInternet");
                                    Toast.makeText(getContext(), "Cannot load questions. Please check your Internet connection!", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            }
                            performSectionClick((int) view.getTag(), pos);
                        }
                    });
                } else {
                    ll_section.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.selector_sololearn_section_locked));

                    final int lockedPos = i;
                    ll_section.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            sectionIdLocked = (int) view.getTag();
                            positionLocked = lockedPos;
                            Utils.logEvent("ClickLockedSection");
                            MaterialDialog dialog = Utils.buildLockedSectionDialog(getActivity(), mRewardedVideoAd);
                            if (dialog != null) {
                                dialog.show();
                            }
                        }
                    });
                }

            }
            // The donut shows a whole-number percentage, and integer division rounds it down; for
            // example, 37 passed of 120 gives 3700 / 120 = 30. The zero check keeps the division
            // from running with a divisor of zero.
            if (total_question_no > 0) {
                donutCurrentProgress.setProgress(total_question_pass * 100 / total_question_no);
            } else {
                donutCurrentProgress.setProgress(0);
            }
        }

        // These fields stay null until addSection has built the final-exam row, so the refresh is
        // skipped before that.
        if (tvFinalPassed != null && progressBarFinal != null && llFinalSection != null && listSectionsIds != null && ivCertificate != null) {
            final int finalPassed = Utils.getInstance().readFromPreferencesInt(getActivity(), "pref_section_passed" + "extra_section_final", 0);
            tvFinalPassed.setText(finalPassed + "");

            if (finalPassed == 0) {
                progressBarFinal.setVisibility(View.GONE);
            } else {
                progressBarFinal.setVisibility(View.VISIBLE);
                progressBarFinal.setMax(50f);
                progressBarFinal.setProgress(finalPassed);
            }

            // counter still holds the section total from the last addSection, so this repeats the
            // unlock rule used at build time.
            if (Utils.getInstance().readFromPreferencesInt(getActivity(), "pref_section_unlocked_counter", 0) >= counter) {
                llFinalSection.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.selector_button_primary));
                llFinalSection.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        performFinalExamClick();
                    }
                });
            } else {
                llFinalSection.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.selector_button_primary_locked));

                llFinalSection.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Toast.makeText(getActivity(), "Unlock the previous sections to unlock this one", Toast.LENGTH_SHORT).show();
                        Utils.logEvent("ClickLockedSection");
                    }
                });
            }

            if (finalPassed < 40) {
                ivCertificate.setImageResource(R.drawable.ic_certificate);
            } else {
                ivCertificate.setImageResource(R.drawable.ic_certificate_unlocked);
            }
            ivCertificate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Utils.logEvent("CERTIFICATE_Click");
                    if (finalPassed < 40) {
                        Toast.makeText(getActivity(), "Pass 40 questions in the Final Exam to unlock your certificate", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getActivity(), "Congratulation! You've got the certificate for the " + getActivity().getString(R.string.app_name), Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    @Override
    public void onPause() {
        if (mRewardedVideoAd != null) {
            mRewardedVideoAd.pause(getContext());
        }
        super.onPause();
    }

    /**
     * The ad is destroyed and any pending section load is unsubscribed, so its result is not
     * delivered to a destroyed fragment.
     */
    @Override
    public void onDestroy() {
        if (mRewardedVideoAd != null) {
            mRewardedVideoAd.destroy(getContext());
        }
        super.onDestroy();
        if (listOfSectionsSubscription != null && !listOfSectionsSubscription.isUnsubscribed()) {
            listOfSectionsSubscription.unsubscribe();
        }
    }


    /**
     * Registered only between onStart and onStop, so a reward event posted while the fragment is
     * stopped is not received here.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }


    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread. Each event opens the remembered locked section only if SessionData
     * still has a reward left, and it uses up one reward. Events that arrive with no reward left
     * do nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Utils.RewardedVideoAdsEvent event) {
        if (SessionData.getInstance().videoAdsReward > 0) {
            SessionData.getInstance().videoAdsReward--;
            performSectionClick(sectionIdLocked, positionLocked);
        }
    }
}
