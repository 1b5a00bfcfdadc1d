package adwords.fl.com.awords.Utils;

import adwords.fl.com.awords.Entity.MyCourse;
import adwords.fl.com.awords.R;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Scanner;

import billing.PlayBilling;

/**
 * Preferences, assets, network state, logging, and the ads and billing calls of the screens.
 */
public class Utils {
    public static final String SKU_FULL_UNLOCK = "full_unlock";
    private static final String VIDEO_AD_UNIT_ID = "ca-app-pub-3940256099942544/5224354917";

    private static Utils instance;

    /** Posted when a rewarded video has given its reward. */
    public static class RewardedVideoAdsEvent {
    }

    public static synchronized Utils getInstance() {
        if (instance == null) {
            instance = new Utils();
        }
        return instance;
    }

    private SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("awords", Context.MODE_PRIVATE);
    }

    public boolean readFromPreferencesBoolean(Context context, String key, boolean defaultValue) {
        return getPreferences(context).getBoolean(key, defaultValue);
    }

    public int readFromPreferencesInt(Context context, String key, int defaultValue) {
        return getPreferences(context).getInt(key, defaultValue);
    }

    public String readFromPreferences(Context context, String key) {
        return getPreferences(context).getString(key, "");
    }

    public void saveToPreferences(Context context, String key, int value) {
        getPreferences(context).edit().putInt(key, value).apply();
    }

    public void saveToPreferences(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    public void saveToPreferences(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    /**
     * Reads a set of question ids saved with Set.toString, such as "[1, 2, 3]"; an absent or
     * empty value is an empty set.
     */
    public static HashSet<Integer> stringToSet(String value) {
        HashSet<Integer> set = new HashSet<>();
        if (value == null) {
            return set;
        }
        for (String item : value.replaceAll("[\\[\\] ]", "").split(",")) {
            if (!item.isEmpty()) {
                set.add(Integer.parseInt(item));
            }
        }
        return set;
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static boolean isInternetConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static void logEvent(String name) {
        Log.d("Event", name);
    }

    public static void logEvent(String name, String value) {
        Log.d("Event", name + ": " + value);
    }

    public static void incrementFeedbackCounter(Context context) {
        int counter = getInstance().readFromPreferencesInt(context, "pref_feedback_counter", 0);
        getInstance().saveToPreferences(context, "pref_feedback_counter", counter + 1);
    }

    public static boolean hasUserUnlockedFull() {
        return PlayBilling.isPurchased(SKU_FULL_UNLOCK);
    }

    /**
     * The courses of assets/courses.json, or null when the file can't be read.
     */
    public static ArrayList<MyCourse> jsonToListCourses(Context context) {
        try (Scanner scanner = new Scanner(context.getAssets().open("courses.json"), "UTF-8")) {
            JSONArray courses = new JSONArray(scanner.useDelimiter("\\A").next());
            ArrayList<MyCourse> list = new ArrayList<>();
            for (int i = 0; i < courses.length(); i++) {
                JSONObject course = courses.getJSONObject(i);
                list.add(new MyCourse(course.getString("name"), course.getString("link")));
            }
            return list;
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void setupBannerAds(View rootView) {
        AdView adView = (AdView) rootView.findViewById(R.id.adView);
        adView.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Loads a rewarded video. Its reward counts one in SessionData and posts a
     * RewardedVideoAdsEvent; once it is closed, the next video is loaded.
     */
    public static RewardedVideoAd setupVideoAds(Context context) {
        final RewardedVideoAd rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context);
        rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewarded(RewardItem rewardItem) {
                logEvent("RewardedVideo");
                SessionData.getInstance().videoAdsReward++;
                EventBus.getDefault().post(new RewardedVideoAdsEvent());
            }

            @Override
            public void onRewardedVideoAdClosed() {
                rewardedVideoAd.loadAd(VIDEO_AD_UNIT_ID, new AdRequest.Builder().build());
            }
        });
        rewardedVideoAd.loadAd(VIDEO_AD_UNIT_ID, new AdRequest.Builder().build());
        return rewardedVideoAd;
    }

    public static MaterialDialog buildLockedSectionDialog(final Activity activity, final RewardedVideoAd rewardedVideoAd) {
        return new MaterialDialog.Builder(activity)
                .title("Section locked")
                .content("Finish the previous sections to unlock this one, or watch a video to open it now.")
                .positiveText("Watch video")
                .negativeText("Cancel")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        if (rewardedVideoAd != null && rewardedVideoAd.isLoaded()) {
                            rewardedVideoAd.show();
                        } else {
                            Toast.makeText(activity, "No video is ready yet. Please try again later.", Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .build();
    }
}
