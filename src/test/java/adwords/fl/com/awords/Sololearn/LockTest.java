/*
 * Checks the locks on sections. A locked section offers a rewarded video through a dialog, offline
 * use limits which sections load, and sections at position 100 and beyond need the full-unlock
 * purchase. Video and billing come from the stubs, so a video is ready only while online and a
 * purchase counts only when a test marks it bought.
 */
package adwords.fl.com.awords.Sololearn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import adwords.fl.com.awords.Activity.PurchaseActivity;
import adwords.fl.com.awords.R;
import adwords.fl.com.awords.Utils.Utils;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ImageView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import billing.PlayBilling;

public class LockTest extends AppTestCase {

    /**
     * Taps a locked section and confirms the dialog's positive button, which asks for the rewarded
     * video.
     */
    private void watchVideoOnLockedSection(SololearnFragment fragment, int position) {
        tap(fragment.listSectionLayout.get(position));
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        tap(dialog.getActionButton(DialogAction.POSITIVE));
    }

    @Test
    public void rewardedVideoOpensTheLockedSection() {
        SololearnFragment fragment = startMain();
        // Online, the stub video rewards at once, so position 3 opens section id 4, one more than
        // its position.
        watchVideoOnLockedSection(fragment, 3);
        SolorlearnActivity section = started(SolorlearnActivity.class);
        assertEquals(4, section.getIntent().getIntExtra("extra_section_id", 0));
        assertEquals(3, section.getIntent().getIntExtra("extra_section_pos", 0));
    }

    @Test
    public void withNoVideoLoadedTheLockedSectionStaysShut() {
        // Offline, the stub loads no video, so confirming only shows a toast and starts nothing.
        goOffline();
        SololearnFragment fragment = startMain();
        watchVideoOnLockedSection(fragment, 1);
        assertEquals("No video is ready yet. Please try again later.", toast());
        assertNull(shadowOf(main.get()).getNextStartedActivity());
    }

    @Test
    public void offlineOnlyTheFirstTwoPositionsOpen() {
        goOffline();
        save("pref_section_unlocked_counter", 5);
        SololearnFragment fragment = startMain();
        // Counter 5 unlocks position 2, but offline only positions 0 and 1 load; from position 2
        // on, a connection toast shows instead.
        tap(fragment.listSectionLayout.get(2));
        assertEquals("Cannot load questions. Please check your Internet connection!", toast());
        assertNull(shadowOf(main.get()).getNextStartedActivity());
        tap(fragment.listSectionLayout.get(1));
        started(SolorlearnActivity.class);
    }

    @Test
    public void sectionsFromPosition100NeedTheFullUnlock() {
        // Inserts 101 sections straight into the database so that position 100 exists. Counter 200
        // rules out the ordinary lock, so the lock icon must come from the full-unlock rule.
        SQLiteDatabase db = TextBookDBHelper.getInstance(context).getWritableDatabase();
        for (int id = 1; id <= 101; id++) {
            ContentValues values = new ContentValues();
            values.put("id", id);
            values.put("title", "Section " + id);
            values.put("icon", "ic_section_1.png");
            db.insert("section", null, values);
        }
        save("pref_section_unlocked_counter", 200);
        SololearnFragment fragment = startMain();
        ImageView icon = fragment.listSectionIconIv.get(100);
        assertEquals(R.drawable.ic_lock_icon_w, shadowOf(icon.getDrawable()).getCreatedFromResId());

        // Without the full unlock the stub purchase answers unpaid, so the purchase screen stays
        // open with a toast and starts nothing.
        tap(fragment.listSectionLayout.get(100));
        PurchaseActivity purchase = started(PurchaseActivity.class);
        tap(purchase.findViewById(R.id.btn_buy_full));
        assertEquals("The purchase was not completed", toast());
        assertFalse(purchase.isFinishing());
        assertNull(shadowOf(purchase).getNextStartedActivity());

        // Marking the product bought and resuming lets the fragment read the purchase again, after
        // which position 100 opens section 101. The finally block clears the mark because the stub
        // keeps it in a static set that would carry into later tests.
        PlayBilling.setPurchased(Utils.SKU_FULL_UNLOCK, true);
        try {
            main.pause().resume();
            tap(fragment.listSectionLayout.get(100));
            assertEquals(101, started(SolorlearnActivity.class).getIntent().getIntExtra("extra_section_id", 0));
        } finally {
            PlayBilling.setPurchased(Utils.SKU_FULL_UNLOCK, false);
        }
    }
}
