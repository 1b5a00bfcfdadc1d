package billing;

import android.app.Activity;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Play Store's billing service, which can't be had here. Nothing can be paid
 * through it, so every purchase answers unpaid; only a test's own call to setPurchased marks a
 * product bought.
 */
public class PlayBilling {
    private static final Set<String> purchased = new HashSet<>();

    public static boolean isPurchased(String productId) {
        return purchased.contains(productId);
    }

    /** Asks for a purchase: answers whether the product is bought, which no payment changes here. */
    public static boolean purchase(Activity activity, String productId) {
        return isPurchased(productId);
    }

    /** For tests only. */
    public static void setPurchased(String productId, boolean bought) {
        if (bought) {
            purchased.add(productId);
        } else {
            purchased.remove(productId);
        }
    }
}
