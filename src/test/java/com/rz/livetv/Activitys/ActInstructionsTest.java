/*
 * Robolectric tests of the instructions screen. Once the config load is flagged, it shows the
 * config's HTML pages with one dot per page. Its update dialog has buttons that follow the update
 * flag and the installed version, its floating button opens the dashboard, and it shows a notice
 * when offline. Each test sets the static config, builds the activity, then advances the main
 * looper.
 */
package com.rz.livetv.Activitys;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rz.livetv.LiveTvTestCase;
import com.rz.livetv.R;
import com.rz.livetv.config.AppConfig;
import com.rz.livetv.config.AppUpdateInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ActInstructionsTest extends LiveTvTestCase {

    private ActInstructions launchWithConfig(String underAppVersion, String updateNeeded) {
        // Three pages, so the pager and the dot row should each hold three children.
        AppConfig.instructionPages.addAll(Arrays.asList("<p>One</p>", "<p>Two</p>", "<p>Three</p>"));
        AppUpdateInfo.underAppVersion = underAppVersion;
        AppUpdateInfo.isAppUpdateNeeded = updateNeeded;
        AppUpdateInfo.appUpdateMessage = "Please update";
        // Built while isConfigLoaded is still false; setting it afterwards and advancing the
        // looper 300 ms in 50 ms steps checks that the screen picks up a load that finishes after
        // it opened.
        ActInstructions activity = Robolectric.buildActivity(ActInstructions.class).setup().get();
        AppConfig.isConfigLoaded = true;
        runMainLooper(Duration.ofMillis(300), Duration.ofMillis(50));
        return activity;
    }

    private static int dotResource(LinearLayout dots, int index) {
        // Reads back which drawable resource each dot image was made from, which tells a selected
        // dot from the others.
        return shadowOf(((ImageView) dots.getChildAt(index)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void showsPagesAndDotsOnceConfigLoadsAndFabOpensDashboard() {
        // 0.9 is below the installed version, so even the must-update flag brings up no dialog.
        ActInstructions activity = launchWithConfig("0.9", "1");

        assertEquals(View.GONE, activity.findViewById(R.id.idRelayProgressBar).getVisibility());
        ViewPager pager = activity.findViewById(R.id.sysVpInstructions);
        LinearLayout dots = activity.findViewById(R.id.sysPagerIndicatorHolder);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, dots.getChildCount());
        assertEquals(R.drawable.xml_pager_selected_item_dot, dotResource(dots, 0));
        assertNull(ShadowDialog.getLatestDialog());
        // each page is loaded as UTF-8 HTML, with no URL-decoding of its text
        ShadowWebView.LoadData page = shadowOf((WebView) pager.getChildAt(0).findViewById(R.id.sysWebViewInstructionsText)).getLastLoadData();
        assertEquals("<p>One</p>", page.data);
        assertEquals("text/html; charset=utf-8", page.mimeType);
        assertNull(page.encoding);

        // Moving to the third page moves the selected dot from index 0 to index 2.
        pager.setCurrentItem(2);
        assertEquals(R.drawable.xml_pager_nonselected_item_dot, dotResource(dots, 0));
        assertEquals(R.drawable.xml_pager_selected_item_dot, dotResource(dots, 2));

        // The floating button starts the dashboard and finishes this screen.
        activity.findViewById(R.id.sysFabBtn).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActDashboard.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void mustUpdateHidesCancelAndUpdateOpensTheStore() {
        // 1.1 is above the installed version and flag 1 means must-update, so the dialog shows
        // without a cancel button.
        ActInstructions activity = launchWithConfig("1.1", "1");

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Please update", ((TextView) dialog.findViewById(R.id.sysTvUpdateMsg)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.sysBtnUpdateCancel).getVisibility());
        dialog.findViewById(R.id.sysBtnUpdateOk).performClick();
        // Update opens the store entry for the app's package and closes the screen.
        assertEquals("market://details?id=com.rz.livetv", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void infoUpdateOffersCancelWhichDismisses() {
        // Flag 2 only offers the update, so cancel is shown and merely dismisses the dialog.
        launchWithConfig("1.1", "2");

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.sysBtnUpdateCancel).getVisibility());
        dialog.findViewById(R.id.sysBtnUpdateCancel).performClick();
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void otherUpdateValueOrAnInstallNotBelowTheVersionShowsNoDialog() {
        // Flag 3 matches neither update code, so no dialog appears.
        launchWithConfig("1.1", "3");
        assertNull(ShadowDialog.getLatestDialog());

        // An installed version not below 1.0 gets no dialog, even with must-update.
        launchWithConfig("1.0", "1");
        assertNull(ShadowDialog.getLatestDialog());

        // 1.10 is above 1.9 as numbers, though not as text
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo("com.rz.livetv").versionName = "1.10";
        launchWithConfig("1.9", "1");
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void offlineShowsTheConnectionNotice() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the screen shows the connection notice in its progress text.
        shadowOf(manager).setActiveNetworkInfo(null);
        ActInstructions activity = Robolectric.buildActivity(ActInstructions.class).setup().get();

        TextView status = activity.findViewById(R.id.sysTvProgressText);
        assertEquals("Please Check Your Internet Connection", status.getText().toString());
    }
}
