package com.norvelin.malayarabictranslator;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Paths;

import translator.TranslatorService;

/**
 * Starts the app in its host, Robolectric, as Android does: the translator stand-in from stubs/
 * runs on a free port of this machine with the app pointed at it, and Translation is created from
 * the launcher intent. -Dtext types a text into etInput, -Dbutton=english or turk taps that button;
 * then it prints what the screen shows. The README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        TranslatorService service = new TranslatorService(0, Paths.get("stubs/server/words.tsv"));
        System.setProperty("translator.url", service.url());
        try {
            Translation activity = launch();
            if (System.getProperty("text") != null) {
                ((EditText) activity.findViewById(R.id.etInput)).setText(System.getProperty("text"));
            }
            if (System.getProperty("button") != null) {
                tap((Button) activity.findViewById("turk".equals(System.getProperty("button")) ? R.id.turk : R.id.english));
            }
            System.out.println("== screen ==");
            print(activity.findViewById(android.R.id.content), "");
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("== dialog on top ==");
                print(dialog.getWindow().getDecorView(), "");
            }
        } finally {
            service.stop();
            System.clearProperty("translator.url");
        }
    }

    /** Creates Translation from the app's launcher intent, as Android does. */
    static Translation launch() {
        Context app = RuntimeEnvironment.getApplication();
        return Robolectric.buildActivity(Translation.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
    }

    /** Taps a translate button and lets its task finish: the button is enabled again at the end. */
    static void tap(Button button) throws InterruptedException {
        button.performClick();
        for (int i = 0; i < 1000 && !button.isEnabled(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void print(View view, String indent) {
        String line = indent + view.getClass().getSimpleName();
        if (view.getId() > 0) {
            line += " " + view.getResources().getResourceEntryName(view.getId());
        }
        if (view instanceof TextView) {
            line += ": \"" + ((TextView) view).getText() + "\"";
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
