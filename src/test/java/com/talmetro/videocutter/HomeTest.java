/*
 * Robolectric tests of the Home screen. They check that Home is shown at start and that each entry
 * opens its screen and Back returns to Home. The rate action and more-apps entry must start store
 * intents. With no ad served, the ad view stays hidden and the list's first row still binds the
 * video's title.
 */
package com.talmetro.videocutter;

import static com.talmetro.videocutter.AppHost.click;
import static com.talmetro.videocutter.AppHost.menu;
import static com.talmetro.videocutter.AppHost.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talmetro.merger.videocutter.R;
import com.talmetro.videocutter.cutter.VideoListFragment;
import com.talmetro.videocutter.fragment.HomeFragment;
import com.talmetro.videocutter.fragment.StudioFragment;
import com.talmetro.videocutter.ui.SelectFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void startShowsHomeAndBackReturnsToIt() throws Exception {
        MainActivity activity = AppHost.start();
        assertTrue(shown(activity) instanceof HomeFragment);
        // All four entries, including more_app, must be visible on Home.
        for (int id : new int[]{R.id.video_cutter, R.id.video_merger, R.id.my_studio, R.id.more_app}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }

        int[] entries = {R.id.video_cutter, R.id.video_merger, R.id.my_studio};
        // The screens are index-aligned with entries: cutter to VideoListFragment, merger to
        // SelectFragment, studio to StudioFragment.
        Class<?>[] screens = {VideoListFragment.class, SelectFragment.class, StudioFragment.class};
        for (int i = 0; i < entries.length; i++) {
            click(activity, entries[i]);
            assertTrue(screens[i].isInstance(shown(activity)));
            // Back must pop each screen straight to Home; idle lets the fragment transaction run
            // before the check.
            activity.onBackPressed();
            AppHost.idle();
            assertTrue(shown(activity) instanceof HomeFragment);
        }
    }

    @Test
    public void rateAndMoreAppsOpenTheStore() throws Exception {
        MainActivity activity = AppHost.start();
        menu(activity, R.id.action_rate);
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // The rate link uses the app's package name, com.talmetro.merger.videocutter.
        assertEquals("market://details?id=com.talmetro.merger.videocutter", rate.getDataString());

        click(activity, R.id.more_app);
        // The more_app entry starts a view of the exact URL asserted here.
        assertEquals("market://details?id=com.pta.", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void noAdIsServedAndTheAdRowsStillBind() throws Exception {
        AppHost.makeVideo("Movies/clip.mp4", 1);
        MainActivity activity = AppHost.start();
        // No ad is served, so the banner stays GONE.
        assertEquals(View.GONE, activity.findViewById(R.id.ad_view).getVisibility());
        // The ads action must leave Home showing.
        menu(activity, R.id.action_ads);
        assertTrue(shown(activity) instanceof HomeFragment);

        click(activity, R.id.video_cutter);
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        AppHost.waitFor(() -> list.getVisibility() == View.VISIBLE);
        // Row 0 carries an ad_view that stays GONE while the row still shows the one video,
        // clip.mp4, titled "clip".
        View adRow = AppHost.row(list, 0);
        assertEquals(View.GONE, adRow.findViewById(R.id.ad_view).getVisibility());
        assertEquals("clip", ((TextView) adRow.findViewById(R.id.title)).getText().toString());
    }
}
