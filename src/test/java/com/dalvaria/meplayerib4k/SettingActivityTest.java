/*
 * Exercises SettingActivity under Robolectric: each test opens the screen, picks a page from its
 * settings list by position, works that page's widgets and then checks the saved preferences,
 * static values, toasts or started activities that follow. The helpers open and choose both drain
 * the main looper after acting, so work the screen posts has run before any assertion. The tests
 * depend on the fixed page positions of the phone list, whose size the first test pins to 16.
 */
package com.dalvaria.meplayerib4k;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zara.play1.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.TimeUnit;

import app.core.AppConstants;
import app.core.adapters.MobileSettingsAdapter;
import app.core.adapters.TvSettingsAdapter;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /**
     * setup() takes the activity through create, start and resume, and the idle that follows runs
     * whatever those steps posted, such as the first page being filled in.
     */
    private SettingActivity open() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * The click passes no item view and uses the position as the id too, which is enough for the
     * list's item-click listener to switch pages.
     */
    private void choose(SettingActivity activity, int position) {
        activity.settingsList.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void opensOnTheNetworkPageWithThePhoneList() {
        SettingActivity activity = open();
        assertTrue(activity.settingsList.getAdapter() instanceof MobileSettingsAdapter);
        assertEquals(16, activity.settingsList.getCount());
        TextView status = activity.findViewById(R.id.network_status);
        // Only checks that some network status text is shown, not which one.
        assertTrue(status.getText().length() > 0);
        assertEquals(activity.getString(R.string.set_network), activity.currentOptionText.getText().toString());
    }

    @Test
    public void aTvGetsTheTvList() {
        UiModeManager uiModeManager = (UiModeManager) RuntimeEnvironment.getApplication().getSystemService(Context.UI_MODE_SERVICE);
        // The mode is set before open() so the screen already sees a television while it builds
        // its list.
        shadowOf(uiModeManager).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        SettingActivity activity = open();
        assertTrue(activity.settingsList.getAdapter() instanceof TvSettingsAdapter);
    }

    @Test
    public void theVodPlayerChoiceIsSaved() {
        SettingActivity activity = open();
        // Position 10 opens the page that holds the player checkboxes.
        choose(activity, 10);
        ((CheckBox) activity.findViewById(R.id.ijk_player_checkbox)).performClick();
        assertEquals("vodijkplayer", activity.getSharedPreferences("playerPreferences", 0).getString("appplayer", ""));
        // Choosing one player unticks the other, so the two boxes act as a single choice.
        assertTrue(!((CheckBox) activity.findViewById(R.id.exo_player_checkbox)).isChecked());
    }

    @Test
    public void theParentPasswordChangesOnlyWithTheRightOldOne() {
        // The static pin is set before the screen opens so the test knows the correct old
        // password.
        AppConstants.parentalPin = "0000";
        SettingActivity activity = open();
        choose(activity, 1);
        EditText old = activity.findViewById(R.id.parent_pass_et);
        EditText fresh = activity.findViewById(R.id.new_pass_et);
        Button update = activity.findViewById(R.id.update_pass_btn);

        // With both fields empty, the screen refuses before it compares anything.
        update.performClick();
        assertEquals(activity.getString(R.string.field_cannot_empty), ShadowToast.getTextOfLatestToast());

        old.setText("1111");
        fresh.setText("4321");
        update.performClick();
        assertEquals(activity.getString(R.string.enter_correct_parent_password), ShadowToast.getTextOfLatestToast());

        // Only the old field changes here; the new field still holds 4321, so this click is the
        // first one that can succeed.
        old.setText("0000");
        update.performClick();
        assertEquals("4321", AppConstants.parentalPin);
        // A successful change updates both the static pin and the "portalpass" entry in
        // "Preferences".
        assertEquals("4321", activity.getSharedPreferences("Preferences", 0).getString("portalpass", ""));
    }

    @Test
    public void theUpdateCheckEndsOnItsErrorPath() throws InterruptedException {
        SettingActivity activity = open();
        // The update check starts when the screen opens and answers from another thread, so each
        // round sleeps real time and also moves the looper clock 100 ms, for at most 50 rounds,
        // stopping at the first toast.
        for (int i = 0; i < 50 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }
        assertEquals(activity.getString(R.string.update_check_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aChosenLanguageIsWhatTheScreenShows() {
        SettingActivity activity = open();
        choose(activity, 5);
        ListView languages = activity.findViewById(R.id.language_list);
        // Position 2 of the language list saves "de" under "stblanguageis".
        languages.performItemClick(null, 2, 2);
        assertEquals("de", activity.getSharedPreferences("stblanguagepref", 0).getString("stblanguageis", ""));
        // A second screen opened afterwards takes up the saved language, so its page title is the
        // German text for the network page.
        SettingActivity again = open();
        assertEquals("Netzwerk", again.currentOptionText.getText().toString());
    }

    @Test
    public void autoBootStartsTheAppAfterBootOnlyWhenChosen() {
        SettingActivity activity = open();
        choose(activity, 14);
        Context app = RuntimeEnvironment.getApplication();
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        // Robolectric keeps started activities in one shared queue, so this shadow also sees
        // starts made by the receiver through the application context; earlier entries are dropped
        // first.
        shadowOf(activity).clearNextStartedActivities();
        ((CheckBox) activity.findViewById(R.id.p2_checkbox)).performClick();
        // After p2 is chosen, a boot broadcast starts nothing.
        new BootReceiver().onReceive(app, boot);
        assertNull(shadowOf(activity).getNextStartedActivity());
        CheckBox yes = activity.findViewById(R.id.p1_checkbox);
        yes.performClick();
        new BootReceiver().onReceive(app, boot);
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Clicking p1 again leaves it ticked: the two boxes work as a choice rather than as
        // toggles.
        yes.performClick();
        assertTrue(yes.isChecked());
    }

    @Test
    public void clearingTheCacheEmptiesTheSavedChoicesAndTheCacheFolder() throws Exception {
        SettingActivity activity = open();
        // commit() writes at once, so the value exists before the cache is cleared.
        activity.getSharedPreferences("playerPreferences", 0).edit().putString("appplayer", "vodijkplayer").commit();
        File cached = new File(activity.getCacheDir(), "cached");
        cached.createNewFile();
        choose(activity, 7);
        activity.findViewById(R.id.clear_cache_btn).performClick();
        // Clearing ends on a delayed step, and moving the clock 4 s lets it run and show its
        // toast.
        shadowOf(Looper.getMainLooper()).idleFor(4, TimeUnit.SECONDS);
        assertEquals("", activity.getSharedPreferences("playerPreferences", 0).getString("appplayer", ""));
        assertFalse(cached.exists());
        assertEquals(activity.getString(R.string.all_data_refreshed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingThePageWhileTheCacheClears() {
        SettingActivity activity = open();
        choose(activity, 7);
        activity.findViewById(R.id.clear_cache_btn).performClick();
        // Switching to another page while the clear is pending must not stop the clear from
        // finishing with its toast.
        choose(activity, 0);
        shadowOf(Looper.getMainLooper()).idleFor(4, TimeUnit.SECONDS);
        assertEquals(activity.getString(R.string.all_data_refreshed), ShadowToast.getTextOfLatestToast());
    }
}
