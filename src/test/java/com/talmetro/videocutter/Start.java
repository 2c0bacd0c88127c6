package com.talmetro.videocutter;

import android.view.Menu;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.talmetro.merger.videocutter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start under its host, Robolectric: two videos on the device, the device's stand-ins,
 * and MainActivity launched from the manifest, printing what Home shows.
 * mvn -B -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /**
     * Prints the toolbar title, each menu item's title and each Home entry's label; nothing is
     * asserted.
     */
    @Test
    public void home() throws Exception {
        // Two videos, 2 and 3 seconds, so the video lists are not empty.
        AppHost.makeVideo("Movies/sample-1.mp4", 2);
        AppHost.makeVideo("Movies/sample-2.mp4", 3);
        MainActivity activity = AppHost.start();

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        Menu menu = toolbar.getMenu();
        System.out.println("== " + toolbar.getTitle() + " ==");
        for (int i = 0; i < menu.size(); i++) {
            System.out.println("toolbar: " + menu.getItem(i).getTitle());
        }
        for (int id : new int[]{R.id.video_cutter, R.id.video_merger, R.id.my_studio, R.id.more_app}) {
            System.out.println("entry: " + ((TextView) activity.findViewById(id)).getText());
        }
    }
}
