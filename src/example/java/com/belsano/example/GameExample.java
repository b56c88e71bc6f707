/*
 * Runs GameActivity end to end under Robolectric against a PlatformServer started on the
 * manifest's host with the manifest's game id and key. It ticks the agreement box and confirms,
 * then drains the main looper until sPayDone is set or about ten seconds pass, and tears the
 * activity down. The server stops even if a step throws.
 */
package com.belsano.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;

import com.belsano.main.R;
import com.belsano.server.PlatformServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs GameActivity under Robolectric against the platform stand-in on the manifest's address, and
 * answers the agreement as a user would. It asserts nothing: the results are printed.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    @Test
    public void run() throws Exception {
        Bundle settings = RuntimeEnvironment.getApplication().getPackageManager().getApplicationInfo(
                RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_META_DATA).metaData;
        PlatformServer server = PlatformServer.start(settings.getString("NB_API_HOST"),
                String.valueOf(settings.get("NB_GAME_ID")), String.valueOf(settings.get("NB_GAME_KEY")));
        try {
            ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
            Dialog agreement = ShadowDialog.getLatestDialog();
            // Ticked first because the confirm button does nothing while the shown checkbox is
            // unticked.
            agreement.findViewById(R.id.nb_prompt_checkbox).performClick();
            agreement.findViewById(R.id.nb_prompt_determine).performClick();
            // idle runs the callbacks that the HTTP threads post to the main looper; 1000 rounds
            // with a 10 ms sleep bound the wait at roughly ten seconds.
            for (int i = 0; i < 1000 && !GameActivity.sPayDone; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            game.pause().stop().destroy();
        } finally {
            server.stop();
        }
    }
}
