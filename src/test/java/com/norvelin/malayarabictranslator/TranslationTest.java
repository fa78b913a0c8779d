package com.norvelin.malayarabictranslator;

import static com.norvelin.malayarabictranslator.Start.launch;
import static com.norvelin.malayarabictranslator.Start.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import translator.TranslatorService;

@RunWith(RobolectricTestRunner.class)
public class TranslationTest {
    /**
     * Stays null in tests that never call startService(), which is why stopService() checks it
     * before stopping.
     */
    private TranslatorService service;

    @After
    public void stopService() {
        if (service != null) {
            service.stop();
        }
        // System properties belong to the whole JVM, so without clearing this, a later test that
        // starts no service would still point the app at a stopped port.
        System.clearProperty("translator.url");
    }

    /** Starts the translator stand-in and points the app at it; once stopped, the app still points there. */
    private void startService() throws Exception {
        // Port 0 lets the system choose a free port; url() then reports the port actually bound.
        service = new TranslatorService(0, Paths.get("stubs/server/words.tsv"));
        // Every test that uses the service sets this before launch(); setting it after the
        // activity exists is not covered by these tests.
        System.setProperty("translator.url", service.url());
    }

    /**
     * Sets the input, taps the button and returns tvOutput. tap() idles the main looper every 10
     * ms until the button is enabled again, for at most 1000 rounds (about 10 s), so the text read
     * here is whatever the finished task left.
     */
    private static String translate(Translation activity, String input, int button) throws Exception {
        ((EditText) activity.findViewById(R.id.etInput)).setText(input);
        tap((Button) activity.findViewById(button));
        return ((TextView) activity.findViewById(R.id.tvOutput)).getText().toString();
    }

    /**
     * Reads only the first line of the private file turktrans_count, which the launch test below
     * treats as the count of opens.
     */
    private static String readCount(Context context) throws Exception {
        try (BufferedReader r = new BufferedReader(new InputStreamReader(context.openFileInput("turktrans_count")))) {
            return r.readLine();
        }
    }

    @Test
    public void screenOpensFromLauncherCountsOpensAndReadsDictionaries() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The file must be absent here, so the "1" and "2" below come only from the two launch()
        // calls in this test.
        assertFalse(app.getFileStreamPath("turktrans_count").exists());
        Translation activity = launch();
        assertEquals("To Malay", ((Button) activity.findViewById(R.id.english)).getText().toString());
        assertEquals("Speak", ((TextView) activity.findViewById(R.id.tvSpeakResult)).getText().toString());
        assertEquals("1", readCount(app));
        launch();
        assertEquals("2", readCount(app));
        // Skips each CSV's header line, then requires its first data row to split on commas into
        // exactly two fields, for example "a,b" gives 2.
        for (String asset : Arrays.asList("to_tagalog.csv", "to_english.csv")) {
            BufferedReader r = new BufferedReader(new InputStreamReader(activity.getAssets().open(asset)));
            r.readLine();
            assertEquals(2, r.readLine().split(",").length);
        }
    }

    @Test
    public void englishTranslatesArabicToMalay() throws Exception {
        startService();
        assertEquals("rumah besar", translate(launch(), "بيت كبير", R.id.english));
    }

    @Test
    public void turkTranslatesMalayToArabic() throws Exception {
        startService();
        assertEquals("كتاب صغير", translate(launch(), "buku kecil", R.id.turk));
    }

    @Test
    public void filipinoTranslateGivesFilipinoAndCachesIt() throws Exception {
        startService();
        Translation activity = launch();
        ((EditText) activity.findViewById(R.id.etInput)).setText("بيت كبير");
        // Called directly rather than through a button; the result is checked in transMapEnglish
        // under the input text, not on the screen.
        activity.filipino_translate();
        assertEquals("bahay malaki", activity.transMapEnglish.get("بيت كبير"));
    }

    @Test
    public void withTheServiceDownTargetScriptInputIsEchoedAndOtherInputLeavesOutputEmpty() throws Exception {
        startService();
        // The URL still names the closed port, so every request from the app fails.
        service.stop();
        Translation activity = launch();
        // Without the service, input already in the button's target script comes back unchanged,
        // and input in the other script leaves tvOutput empty.
        assertEquals("rumah besar", translate(activity, "rumah besar", R.id.english));
        assertEquals("بيت كبير", translate(activity, "بيت كبير", R.id.turk));
        assertEquals("", translate(activity, "rumah besar", R.id.turk));
        assertEquals("", translate(activity, "بيت كبير", R.id.english));
    }

    @Test
    public void repeatedInputIsAnsweredFromTheCache() throws Exception {
        startService();
        Translation activity = launch();
        assertEquals("بيت كبير", translate(activity, "rumah besar", R.id.turk));
        assertEquals("rumah besar", translate(activity, "بيت كبير", R.id.english));
        service.stop();
        ((TextView) activity.findViewById(R.id.tvOutput)).setText("");
        assertEquals("بيت كبير", translate(activity, "rumah besar", R.id.turk));
        assertEquals("rumah besar", translate(activity, "بيت كبير", R.id.english));
    }

    @Test
    public void emptyInputAsksForText() throws Exception {
        // No service is started: empty input is expected to end in a toast.
        Translation activity = launch();
        translate(activity, "", R.id.turk);
        assertEquals(activity.getString(R.string.empty_msg), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void speaksOutputInTheLanguageOfTheLastButton() throws Exception {
        // Registers both locales as available in Robolectric's text-to-speech shadow, so the
        // activity can switch to either.
        ShadowTextToSpeech.addLanguageAvailability(new Locale("ar"));
        ShadowTextToSpeech.addLanguageAvailability(new Locale("ms"));
        Translation activity = launch();
        // With no service, Arabic input on turk is echoed (as the offline test shows), so the
        // output to speak is Arabic; the next call echoes Malay on english.
        translate(activity, "بيت", R.id.turk);
        assertSpoken(activity, "بيت", new Locale("ar"));
        translate(activity, "rumah", R.id.english);
        assertSpoken(activity, "rumah", new Locale("ms"));
    }

    private static void assertSpoken(Translation activity, String text, Locale locale) {
        activity.findViewById(R.id.llSpeak).performClick();
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // The init callback is fired here by hand with SUCCESS; the text and language are checked
        // only after it.
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(text, tts.getLastSpokenText());
        assertEquals(locale, tts.getCurrentLanguage());
        assertEquals("Speak", ((TextView) activity.findViewById(R.id.tvSpeakResult)).getText().toString());
    }

    @Test
    public void speakAndShareWithoutOutputOnlyToast() {
        Translation activity = launch();
        activity.findViewById(R.id.llSpeak).performClick();
        assertEquals("Please Translate Somwthing than try Speaking Up", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.ivShare).performClick();
        assertEquals("Translate your Words First then You can Share It", ShadowToast.getTextOfLatestToast());
        // A null instance means no TextToSpeech was created, and a null started activity means no
        // chooser was opened.
        assertEquals(null, ShadowTextToSpeech.getLastTextToSpeechInstance());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void micFillsInputWithTheFirstResult() {
        Translation activity = launch();
        activity.findViewById(R.id.ivMic).performClick();
        // Captures the recognizer request the mic started, so the result can be sent back to the
        // activity with receiveResult().
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, request.intent.getAction());
        Intent result = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<>(Arrays.asList("buku kecil", "buku")));
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, result);
        // Of the two candidates returned, only the first, "buku kecil", ends up in the input.
        assertEquals("buku kecil", ((EditText) activity.findViewById(R.id.etInput)).getText().toString());
    }

    @Test
    public void micWithoutRecognizerSaysSo() {
        Translation activity = launch();
        // With checkActivities(true), starting an intent that no installed activity handles throws
        // ActivityNotFoundException; no recognizer is installed here, so the mic click has to fall
        // back to the toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity.findViewById(R.id.ivMic).performClick();
        assertEquals("Speech not supported", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSendsTheOutputThroughAChooser() throws Exception {
        Translation activity = launch();
        // Offline echo again gives "بيت" as the output to share.
        translate(activity, "بيت", R.id.turk);
        activity.findViewById(R.id.ivShare).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // EXTRA_TITLE is stored as a CharSequence, hence toString() before comparing.
        assertEquals(activity.getString(R.string.action_share), chooser.getStringExtra(Intent.EXTRA_TITLE).toString());
        // The chooser carries the real ACTION_SEND intent inside EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("بيت", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // AlertDialog hands a button click to the dialog's listener through a message on the main
        // looper, so the looper must be idled before the listener's effects can be checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void firstBackAsksForARatingAndYesOpensTheStore() {
        Translation activity = launch();
        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The first back press also sets TinyDbValue in the default shared preferences, which
        // marks the rating question as asked.
        assertTrue(new TinyDB(activity).getBoolean("TinyDbValue", false));
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.norvelin.malayarabictranslator", rate.getDataString());
    }

    @Test
    public void rateNoClosesAndYesWithoutAStoreShowsTheInternetAlert() {
        Translation activity = launch();
        activity.onBackPressed();
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());

        Translation other = launch();
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // Called directly because this test's first activity already set TinyDbValue, and a back
        // press after that no longer asks, as the next test shows.
        other.showRateAlert();
        // The market intent now resolves to nothing, so Yes ends in the alert asking for an
        // internet connection.
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("You need an internet connection!",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void laterBackAfterRestartNotifiesAndCloses() {
        // The first activity's back press sets TinyDbValue; the second activity reads the same
        // preferences, so its back press closes it and posts a notification instead of the dialog.
        launch().onBackPressed();
        Translation restarted = launch();
        restarted.onBackPressed();
        assertTrue(restarted.isFinishing());
        NotificationManager manager = (NotificationManager) restarted.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Push to Start Again", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The notification's content intent targets Translation, so tapping it reopens the screen.
        Intent reopen = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Translation.class.getName(), reopen.getComponent().getClassName());
    }

    @Test
    public void interstitialAdIsShownOnOpen() {
        launch();
        Dialog ad = ShadowDialog.getLatestDialog();
        // The ad stub's show() puts up a full-screen dialog whose only content is a TextView
        // reading "Ad"; finding it showing means the app showed the ad after load.
        assertTrue(ad.isShowing());
        ViewGroup content = ad.findViewById(android.R.id.content);
        assertEquals("Ad", ((TextView) content.getChildAt(0)).getText().toString());
    }
}
