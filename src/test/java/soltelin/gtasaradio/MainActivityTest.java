/*
 * Drives MainActivity under Robolectric, with the ads and cloud SDKs replaced by the stubs: the
 * database is a JSON file and storage a folder, both named by system properties that tearDown
 * clears, so each test falls back to the samples in stubs/sample. Each test builds the activity,
 * clicks views or menu items, runs the main looper with idle() so posted callbacks and the
 * one-second media preparation finish, then checks the player, logo, dialogs, toasts and started
 * intents. The player is read from the activity's private field mp, so renaming that field breaks
 * most tests.
 */
package soltelin.gtasaradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.reward.RewardedVideoAd;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() {
        // The host's part: Robolectric's MediaPlayer takes any source as a three-minute track that
        // takes a second to prepare.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 1000));
    }

    @After
    public void tearDown() {
        // Without this the next test would read this test's temporary database or storage folder;
        // clearing the properties puts the stub defaults back.
        System.clearProperty("firebase.database.file");
        System.clearProperty("firebase.storage.root");
    }

    /**
     * Runs what is queued on the main looper, then moves the clock one second, the preparation
     * time set in setUp, so a prepareAsync begun by a click has completed and the database stub's
     * posted callbacks have run. A test that must see the half-way state runs the looper's idle()
     * alone instead.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Builds the activity through create, start, resume and its first layout, then idles so the
     * start-up database read and its toasts are done before the test looks.
     */
    private static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    /**
     * Writes the JSON to a fresh temp file and names it in the property the database stub reads in
     * getInstance, so it must come before the activity is built.
     */
    private void database(String json) throws IOException {
        File file = tmp.newFile();
        Files.write(file.toPath(), json.getBytes("UTF-8"));
        System.setProperty("firebase.database.file", file.getPath());
    }

    private static void goOffline(MainActivity activity) {
        shadowOf((ConnectivityManager) activity.getSystemService(
                android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /**
     * Gives the resource id the logo's drawable was made from, so a test compares it with an
     * R.drawable or colour id rather than with a drawable object.
     */
    private static int logoRes(MainActivity activity) {
        ImageView logo = activity.findViewById(R.id.iv_logo);
        return shadowOf(logo.getDrawable()).getCreatedFromResId();
    }

    private static MediaPlayer player(MainActivity activity) {
        return ReflectionHelpers.getField(activity, "mp");
    }

    /**
     * The expected source is the file: Uri the storage stub builds for radio_stations plus the
     * station's string resource as file name, below stubs/sample/storage; both sides are made
     * absolute against the working directory, so they match.
     */
    private static void assertPlays(MainActivity activity, int station) {
        File file = new File("stubs/sample/storage/radio_stations", activity.getString(station));
        assertTrue(player(activity).isPlaying());
        assertEquals(DataSource.toDataSource(activity, Uri.fromFile(file.getAbsoluteFile())),
                shadowOf(player(activity)).getDataSource());
    }

    @Test
    public void startsFromLauncherWithLayoutAndAdsLoaded() {
        android.content.Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The manifest must route the launcher intent to MainActivity.
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        idle();
        assertTrue(activity.findViewById(R.id.adView) instanceof AdView);
        assertTrue(activity.findViewById(R.id.rb_mute).isShown());
        // The ads count as loaded because the stubs set that flag in loadAd, so this only proves
        // the activity asked for both.
        assertTrue(ReflectionHelpers.<InterstitialAd>getField(activity, "mInterstitialAd").isLoaded());
        assertTrue(ReflectionHelpers.<RewardedVideoAd>getField(activity, "mRewardedVideoAd").isLoaded());
    }

    @Test
    public void stationShowsLogoAndStreamsItsFileUntilAnotherReplacesIt() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // As on a device, a call in the wrong state throws.
        shadowOf(player(activity)).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        // Preparing leaves the main thread free; a failed stream doesn't block the next.
        activity.findViewById(R.id.rb_kr).performClick();
        // Only queued tasks run, not the one-second preparation, so the stream is still loading
        // and its dialog is up.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // An error raised before preparation ends has to dismiss the dialog by itself.
        shadowOf(player(activity)).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        activity.findViewById(R.id.rb_bf).performClick();
        // The logo changes at the click, before anything is prepared.
        assertEquals(R.drawable.bf_logo, logoRes(activity));
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.dialog_stream_title), shadowOf(dialog).getMessage());

        // idle() lets the one-second preparation finish, which closes the dialog and starts the
        // looping stream.
        idle();
        assertFalse(dialog.isShowing());
        assertTrue(player(activity).isLooping());
        assertPlays(activity, R.string.s_bf);

        // Picking another station must swap the data source to the new file and play it.
        activity.findViewById(R.id.rb_wc).performClick();
        idle();
        assertEquals(R.drawable.wc_logo, logoRes(activity));
        assertPlays(activity, R.string.s_wc);

        controller.destroy();
        // Destroying the activity must release the player, which ShadowMediaPlayer marks as END.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player(activity)).getState());
    }

    @Test
    public void stationWithoutFileClosesDialogAndToastsFailedLoad() {
        // An empty temp folder as storage root leaves the station without a file, so the stub's
        // getDownloadUrl fails with FileNotFoundException.
        System.setProperty("firebase.storage.root", tmp.getRoot().getPath());
        MainActivity activity = start();
        activity.findViewById(R.id.rb_kr).performClick();
        idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(activity.getString(R.string.failed_load), ShadowToast.getTextOfLatestToast());
        assertFalse(player(activity).isPlaying());
    }

    @Test
    public void offlineStationChangesLogoButPlaysNothing() {
        MainActivity activity = start();
        // Cut after start, so only the click sees the lost network.
        goOffline(activity);
        activity.findViewById(R.id.rb_cs).performClick();
        idle();
        assertEquals(R.drawable.cs_logo, logoRes(activity));
        assertEquals(activity.getString(R.string.cant_connect), ShadowToast.getTextOfLatestToast());
        // No dialog was shown at any point of this test: the offline path never opens the loading
        // dialog.
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(player(activity).isPlaying());
    }

    @Test
    public void muteStopsStreamClearsLogoAndRewards() {
        MainActivity activity = start();
        activity.findViewById(R.id.rb_ms).performClick();
        idle();
        // The toast is read right after the click with no idle, so it must be shown during the
        // click itself.
        activity.findViewById(R.id.rb_mute).performClick();
        assertFalse(player(activity).isPlaying());
        // The transparent colour id stands for an empty logo.
        assertEquals(android.R.color.transparent, logoRes(activity));
        assertEquals("You a real Grove Street O.G!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void updateNoticeShowsLogAndOpensUrl() throws IOException {
        // Version 1.4 is newer than the app's own, which the next test shows as 1.3, so the update
        // button shows.
        database("{\"sa_key\": {\"version\": \"1.4\", \"log\": \"Fixes\", \"url\": \"https://example.com/new\"}}");
        MainActivity activity = start();
        View update = activity.findViewById(R.id.update_button);
        assertEquals(View.VISIBLE, update.getVisibility());

        update.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's title is the record's version and its message the log.
        assertEquals("1.4", shadowOf(dialog).getTitle());
        assertEquals("Fixes", shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.com/new", opened.getDataString());

        // Each click opens the dialog again; the negative button only dismisses it and starts
        // nothing.
        update.performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void updateButtonStaysHiddenForThisVersionOrAPartialRecord() throws IOException {
        // The first record matches this version; the second is newer but has no url, so both must
        // leave the button GONE.
        String[] records = {
                "{\"sa_key\": {\"version\": \"1.3\", \"log\": \"l\", \"url\": \"https://example.com\"}}",
                "{\"sa_key\": {\"version\": \"1.4\", \"log\": \"l\"}}",
        };
        // Each round writes a new file and builds a new activity, since the stub reads the
        // property per getInstance call.
        for (String record : records) {
            database(record);
            MainActivity activity = start();
            // The record is the assert message, so a failure names which case broke.
            assertEquals(record, View.GONE, activity.findViewById(R.id.update_button).getVisibility());
        }
    }

    @Test
    public void unreadableDatabaseToastsTheError() throws IOException {
        // JSONTokener rejects this text, so the stub calls onCancelled with the read error, which
        // the activity toasts behind an "e: " prefix.
        database("{not json");
        start();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("e: "));
    }

    @Test
    public void offlineStartToastsCantConnectAndSkipsTheUpdateCheck() {
        // Built only through create so the network can be cut before start; the start-time
        // connection check then sees no network.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        goOffline(controller.get());
        controller.start();
        idle();
        assertEquals(controller.get().getString(R.string.cant_connect), ShadowToast.getTextOfLatestToast());
        // The update check is skipped offline, so the button keeps GONE.
        assertEquals(View.GONE, controller.get().findViewById(R.id.update_button).getVisibility());
        controller.stop();
    }

    @Test
    public void stopBeforeTheAnswerDropsTheUpdateListener() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create().start();
        // The stub's posted delivery runs only at idle(), after stop removed the listener, so it
        // returns without calling it.
        controller.stop();
        idle();
        assertEquals(View.GONE, controller.get().findViewById(R.id.update_button).getVisibility());
    }

    @Test
    public void menuRatesAndSendsFeedback() {
        MainActivity activity = start();
        // clickMenuItem runs the activity's options item handling for that id without a visible
        // menu.
        shadowOf(activity).clickMenuItem(R.id.action_rate);
        assertEquals("market://details?id=soltelin.gtasaradio",
                shadowOf(activity).getNextStartedActivity().getDataString());

        shadowOf(activity).clickMenuItem(R.id.action_feedback);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the mail intent in EXTRA_INTENT.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto", email.getData().getScheme());
        assertEquals("GTA:SA Radio Feedback", email.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void instagramOpensTheAppElseTheWeb() {
        MainActivity activity = start();
        // By default Robolectric starts any intent, so the first tap takes the app branch with the
        // package set.
        shadowOf(activity).clickMenuItem(R.id.action_instagram);
        assertEquals("com.instagram.android", shadowOf(activity).getNextStartedActivity().getPackage());

        // No app takes the pinned link; a browser takes the web one.
        shadowOf(activity.getApplication()).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // The browser is registered for exactly the web intent the activity sends, so the Uri must
        // match it.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://www.instagram.com/example_radio_app")), browser);
        shadowOf(activity).clickMenuItem(R.id.action_instagram);
        Intent web = shadowOf(activity).getNextStartedActivity();
        // The fallback carries no package, so any browser may take it.
        assertNull(web.getPackage());
        assertEquals("https", web.getData().getScheme());
    }

    @Test
    public void seriesButtonsOpenTheirSiblingApps() {
        MainActivity activity = start();
        // The two arrays pair up by index: button i must open the store page of apps[i].
        int[] buttons = {R.id.series_iii, R.id.series_iv, R.id.series_v, R.id.series_vc};
        String[] apps = {"notstupid.gtaiiiradio", "notstupid.gtaivradio", "notstupid.gtavradio",
                "soltelin.gtavcradio"};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            assertEquals("market://details?id=" + apps[i],
                    shadowOf(activity).getNextStartedActivity().getDataString());
        }
    }
}
