/*
 * Covers the Settings, About and PaidContent pages: saved font size and contrast, the two outside
 * links, and the purchase round trip, whose paid flag is a static on BillingService reset after
 * each test.
 */
package com.dalrolio.server.sk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.android.vending.billing.BillingService;
import com.dalrolio.fragments.About;
import com.dalrolio.fragments.PaidContent;
import com.dalrolio.fragments.Settings;
import com.dalrolio.simpleinappbillingv3.PurchaseAppActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class PagesTest extends AppTestBase {

    @After
    public void unpaid() {
        // Reset after every test so one test's paid state does not reach the next.
        BillingService.setPaid(false);
    }

    @Test
    public void settingsSavesFontSizeAndContrastAndHomeAppliesTheContrast() {
        prefs().edit().putBoolean("high_contrast_mode", true).commit();
        MainActivity activity = launch(1);
        // Contrast saved before launch selects the Home list.
        assertTrue(list(activity).isSelected());
        activity.fragmentMan.goToFragment(new Settings());
        idle();
        View settings = currentPage(activity);
        TextView sample = (TextView) settings.findViewById(R.id.txt5);
        Switch contrast = (Switch) settings.findViewById(R.id.sw1);

        // One step right moves the seek bar from the default 2 to 3, which is saved and sizes the
        // sample at text_s_large.
        settings.findViewById(R.id.seekBar1).onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals(3, prefs().getInt("font_size", 2));
        assertEquals(activity.getResources().getDimensionPixelSize(R.dimen.text_s_large), sample.getTextSize(), 0);
        // The switch starts from the saved contrast, and the sample shows it as selected.
        assertTrue(contrast.isChecked() && sample.isSelected());
        contrast.performClick();
        // Clicking turns both the saved flag and the sample's selection off.
        assertTrue(!prefs().getBoolean("high_contrast_mode", true) && !sample.isSelected());

        activity.onBackPressed();
        // Back on Home the list follows the changed contrast.
        assertTrue(!list(activity).isSelected());
    }

    @Test
    public void aboutOpensTheWebSiteAndTheStorePage() {
        MainActivity activity = launch(1);
        activity.fragmentMan.goToFragment(new About());
        idle();

        // img4 opens the web site; ll1 opens the store page through ACTION_VIEW.
        currentPage(activity).findViewById(R.id.img4).performClick();
        assertEquals("http://www.sample-apps.example", shadowOf(activity).getNextStartedActivity().getDataString());
        currentPage(activity).findViewById(R.id.ll1).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/developer?id=Sample+Apps", store.getDataString());
    }

    /**
     * Taps a locked server, then the buy area, and runs the purchase; its result code.
     */
    private static int buyFromLockedServer(MainActivity activity) {
        // Menu row 1 is server 2, locked while the full version is not owned.
        tapMenu(activity, 1);
        assertTrue(activity.fragmentMan.getCurrentFragment() instanceof PaidContent);
        currentPage(activity).findViewById(R.id.ll1).performClick();
        // Robolectric records the start without running it, so the test builds PurchaseAppActivity
        // itself from the same intent.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PurchaseAppActivity.class.getName(), started.intent.getComponent().getClassName());
        Activity purchase = Robolectric.buildActivity(PurchaseAppActivity.class, started.intent).setup().get();
        int result = shadowOf(purchase).getResultCode();
        // Feeding its code back calls MainActivity.onActivityResult as a real return would.
        shadowOf(activity).receiveResult(started.intent, result, shadowOf(purchase).getResultIntent());
        idle();
        return result;
    }

    @Test
    public void anUnpaidPurchaseLeavesTheServerLocked() {
        MainActivity activity = launch(1);

        // Unpaid billing makes the purchase activity answer RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, buyFromLockedServer(activity));
        assertTrue(activity.fragmentMan.getCurrentFragment() instanceof PaidContent);
        activity.onBackPressed();
        tapMenu(activity, 1);
        assertTrue(activity.fragmentMan.getCurrentFragment() instanceof PaidContent);
        // chooseServer returned before saving, so server 1 is still the saved one.
        assertEquals(1, prefs().getInt("last_opened_server", -1));
    }

    @Test
    public void aPaidPurchaseOpensTheLockedServer() {
        MainActivity activity = launch(1);
        // Set after launch, so only the purchase and later ownership checks see it paid.
        BillingService.setPaid(true);

        assertEquals(Activity.RESULT_OK, buyFromLockedServer(activity));
        // RESULT_OK made removeOtherFragments return the pages to page 0.
        assertEquals(0, activity.fragmentMan.getCurrentItem());
        tapMenu(activity, 1);
        // Server 2 now opens on Home instead of PaidContent, its list starting with the same first
        // item as in the Home test for server 2.
        assertEquals(0, activity.fragmentMan.getCurrentItem());
        assertEquals("Maratón mieru", titles(activity).get(0));
    }
}
