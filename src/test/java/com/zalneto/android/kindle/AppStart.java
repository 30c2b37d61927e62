package com.zalneto.android.kindle;

import com.brilatec.android.mmm.ui.intro.MmmIntroActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The start command (see README): starts the stubs/ library server, launches the app from its
 * launcher activity and lets it run, saves a PNG of each screen it reaches under target/screens
 * and prints each screen's texts. -Dtaps="text|text|..." taps those texts, one per screen, in turn.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        System.out.println("library server: " + AppDriver.server().url());
        List<String> taps = new ArrayList<>();
        if (System.getProperty("taps", "").length() > 0) {
            taps.addAll(Arrays.asList(System.getProperty("taps").split("\\|")));
        }
        AppDriver app = new AppDriver();
        app.launch(MmmIntroActivity.class);
        String last = null;
        int n = 0;
        long end = System.currentTimeMillis() + 120000;
        while (System.currentTimeMillis() < end) {
            String screen = app.describe();
            if (!screen.equals(last)) {
                File png = app.screenshot(new File("target/screens/" + (++n) + "-" + app.current().getClass().getSimpleName() + ".png"));
                System.out.println("SCREEN " + n + ": " + screen + " -> " + png);
                last = screen;
            } else if (!taps.isEmpty()) {
                String text = taps.remove(0);
                System.out.println("TAP " + text);
                app.tap(text);
            } else {
                break;
            }
            app.settle(1500, 15000);
        }
    }
}
