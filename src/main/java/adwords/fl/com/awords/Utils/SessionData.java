package adwords.fl.com.awords.Utils;

/**
 * State shared by the screens while the app runs, not saved.
 */
public class SessionData {
    private static SessionData instance;

    /** Rewards earned from videos and not yet used to open a locked section. */
    public int videoAdsReward = 0;
    /** True while a shortcut quiz runs, so that a pass unlocks the sections it covers. */
    public boolean isTakingShortcutSection = false;

    public static synchronized SessionData getInstance() {
        if (instance == null) {
            instance = new SessionData();
        }
        return instance;
    }
}
