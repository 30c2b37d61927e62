package com.brilatec.android.mmm.ui.audio;

import android.content.Intent;
import android.os.Environment;

import com.quanerel.audioengine.mobile.AudioEngine;
import com.quanerel.audioengine.mobile.PlaybackEngine;
import com.quanerel.audioengine.mobile.PlaybackService;
import com.quanerel.audioengine.mobile.PlayerState;
import com.quanerel.audioengine.mobile.SimpleWebServer;
import com.quaranix.android.cloudlibrary.ui.mybooks.UserSteps;
import com.utility.android.base.cache.Globals;
import com.zalneto.android.kindle.AppDriver;
import com.zalneto.android.kindle.R;

import libraryserver.Library;
import libraryserver.LibraryServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * The device's part for the audio jobs: the stub server's audio content API as the engine's
 * setting, free storage, PlaybackService bound for real with the intents the app starts it with
 * handed to it, and the media player told how long each chapter the local server serves lasts.
 */
public class AudioHost {
    public final AppDriver app = new AppDriver();
    public LibraryServer server;

    public AudioHost() throws Exception {
        server = AppDriver.server();
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
    }

    /** Signs in as a Springfield patron with audiobooks on loan, opens My Books and taps the audiobook's cover. */
    public AudioHost open(String documentId) {
        app.signIn("US", "Illinois", "Springfield Public Library", "21000002", "5678");
        return openBook(documentId);
    }

    /** From the main screen or My Books, taps the audiobook's cover; returns on the player. */
    public AudioHost openBook(String documentId) {
        waitFor("the main screen", 10000, () -> !(app.current() instanceof ListenToBookActivity));
        UserSteps.tapLoan(app, documentId);
        waitFor("the player", 30000, () -> app.current() instanceof ListenToBookActivity
                && app.current().findViewById(R.id.audioPlayerTracksLV) != null);
        return this;
    }

    /** Waits until the open audiobook is downloaded, and tells the media player its chapters. */
    public AudioHost downloaded(String documentId) {
        waitFor("the download", 30000, () -> !app.current().findViewById(R.id.audioPlayerDownload).isShown());
        chapters(documentId);
        return this;
    }

    /** The chapter plays from its start: the player has its file and its position went back. */
    public boolean playing(int chapter) throws Exception {
        PlaybackService service = service();
        java.lang.reflect.Field f = PlaybackService.class.getDeclaredField("mMediaPlayer");
        f.setAccessible(true);
        DataSource source = shadowOf((android.media.MediaPlayer) f.get(service)).getDataSource();
        return service.getState() == PlayerState.PLAYING && service.getCurrentPosition() < 3000
                && DataSource.toDataSource(url(service.getCurrentContentId(), service.getCurrentPart(), chapter)).equals(source);
    }

    /** The seconds played that the player shows (its clock moves on a little with each step). */
    public int shownSeconds() {
        String[] time = ((android.widget.TextView) app.current().findViewById(R.id.audioPlayerTrackTimeTV)).getText().toString().split(":");
        return Integer.parseInt(time[0]) * 60 + Integer.parseInt(time[1]);
    }

    /** Plays the downloaded audiobook from its start for the given seconds. */
    public AudioHost listen(int seconds) {
        app.tap(app.current().findViewById(R.id.audioPlayerPlayPauseIB));
        waitFor("playing", 10000, () -> service().getState() == PlayerState.PLAYING);
        pass(Duration.ofSeconds(seconds));
        waitFor(seconds + " s played", 10000, () -> shownSeconds() >= seconds);
        return this;
    }

    /** Runs the app, handing started intents to the service, until the condition holds. */
    public void waitFor(String what, long timeoutMs, Callable<Boolean> condition) {
        app.waitFor(what, timeoutMs, () -> {
            deliverStartedServices();
            return condition.call();
        });
    }

    /** Puts the device on Wi-Fi (Robolectric's default network is a cell network). */
    public AudioHost onWifi() {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true,
                android.net.NetworkInfo.State.CONNECTED));
        return this;
    }

    /** Lets the given time pass on the device's clock (the player plays on), after what is due now. */
    public void pass(Duration time) {
        idleAll();
        ShadowSystemClock.advanceBy(time);
        idleAll();
    }

    /** Runs what is due on the main looper and on every background looper. */
    private void idleAll() {
        app.step();
        for (android.os.Looper looper : org.robolectric.shadows.ShadowLooper.getAllLoopers()) {
            try {
                if (looper != android.os.Looper.getMainLooper() && looper.getThread().isAlive()) {
                    shadowOf(looper).idle();
                }
            } catch (IllegalStateException died) {
                // its thread ended meanwhile
            }
        }
        app.step();
        deliverStartedServices();
    }

    /** Hands the intents the app started the PlaybackService with to it, as the system would. */
    public void deliverStartedServices() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            // (the binding's intent is listed too; it has no action)
            if (PlaybackService.class.getName().equals(intent.getComponent().getClassName()) && intent.getAction() != null) {
                service().onStartCommand(intent, 0, 1);
            }
        }
    }

    /** The audio engine of the open player's fulfilment. */
    public AudioEngine engine() throws Exception {
        return Globals.getInstance().getAudioEngine(((ListenToBookActivity) app.current()).getFulfillment().getSessionKey());
    }

    /** The PlaybackService the engines are bound to. */
    public PlaybackService service() {
        try {
            for (AudioEngine engine : Globals.getInstance().getAudioEngines()) {
                java.lang.reflect.Field f = PlaybackEngine.class.getDeclaredField("playbackService");
                f.setAccessible(true);
                return (PlaybackService) f.get(engine.getPlaybackEngine());
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return null;
    }

    /** Tells the media player how long each chapter the local streaming server serves lasts. */
    private void chapters(String documentId) {
        Library.Title t = server.library().title(documentId);
        for (Library.AudioChapter c : t.audio) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url(t.contentId, c.part, c.chapter)),
                    new ShadowMediaPlayer.MediaInfo(c.duration, 0));
        }
    }

    /** The local streaming server's URL of a chapter. */
    public static String url(String contentId, int part, int chapter) {
        return "http://127.0.0.1:" + SimpleWebServer.mPORT + "/" + contentId + "/" + contentId + "-" + part + "-" + chapter + ".mp3";
    }
}
