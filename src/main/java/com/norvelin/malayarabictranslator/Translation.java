/*
 * Runs a two-way Arabic and Malay translator screen. One button sends mostly non-Latin input to
 * the translation service from Arabic to Malay. The other sends mostly Latin input from Malay to
 * Arabic, and text in the other script is echoed back unchanged. Each button starts an AsyncTask
 * whose background step calls malay_translate or arabic_translate; these get a token from getAuth,
 * request the text with translateText, cache results per exact input and leave the text in
 * translatedTXT for onPostExecute to show. speakUp reads the shown result aloud, the mic fills the
 * input by speech recognition, and the back key goes through a one-time rate dialog or a relaunch
 * notification.
 */
package com.norvelin.malayarabictranslator;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Acts as its own interstitial ad listener: onAdLoaded shows the ad as soon as it arrives, and the
 * other callbacks do nothing.
 */
public class Translation extends AppCompatActivity implements InterstitialAdListener {
    private EditText etInput;
    private ImageView ivMic, ivShare;
    private TextView tvOutput, tvSpeakResult;
    private TextToSpeech tts;
    private String text;
    private LinearLayout llSpeakResult;
    /**
     * Picks the voice in speakUp: true after the To Arabic button, false after the other one, and
     * false before either has been pressed.
     */
    private boolean isArabic;
    private ArrayList<String> turkishLetters;
    //Offline Translation Dictionaries
    private HashMap<String, String> offlineMapToTagalog;
    /**
     * Filled from to_english.csv by init, with keys lowercased and stripped of double quotes.
     */
    private HashMap<String, String> offlineMapToEnglish;
    private Button eng, turk;
    private InterstitialAd interstitialAd;

    /**
     * Set to this in init; the tasks and dialog listeners reach the activity through it, so it
     * stays null until init has run.
     */
    private Translation ctx;
    private long startTranslate = 0;
    /**
     * Result handed from the background step to onPostExecute. Each translate method clears it to
     * empty first, so a request that fails shows an empty output. Both tasks read and write this
     * one field.
     */
    private String translatedTXT = "";
    private String inputTextString = "";
    /**
     * False after init, set to true on any non-empty result, and never set back to false.
     */
    private Boolean translated;
    private int typ = 0;
    private int translateCount = 0;
    private long endTranslate = 0;
    /**
     * Launch count as text, read from the private file turktrans_count by accessCounter; empty
     * until a read succeeds.
     */
    private String access = "";
    private Boolean rate = false;
    private Boolean backClick = false;

    /**
     * Only transMapArabic is created here. transMapTurkish and transMapEnglish stay null until
     * init() assigns them, so init() must run before any translation.
     */
    HashMap<String, String> transMapTurkish, transMapEnglish, transMapArabic = new HashMap<String, String>();
    private static final String URL_PREFIX_DEFAULT = "";
    /**
     * Stores under TINYDB_VALUE whether the rate dialog has been shown, and keeps it across
     * restarts; rateAppDialog reads it on every back press.
     */
    private TinyDB tinyDB;
    private String TINYDB_VALUE = "TinyDbValue";
    private static long lastAdTime;

    /**
     * Holds the 26 uppercase letters A to Z once loadLatinLetters has run; isProbablyLatinString
     * tests each character against it.
     */
    ArrayList<String> latinLetters;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.new_interface);

        // init must come first: clickListeners uses the views it finds, and the tasks those
        // listeners start use ctx and the caches it creates.
        init();
        clickListeners();
        loadAds();
    }

    public void init() {
        llSpeakResult = findViewById(R.id.llSpeak);
        eng = findViewById(R.id.english);
        turk = findViewById(R.id.turk);
        etInput = findViewById(R.id.etInput);
        tvOutput = findViewById(R.id.tvOutput);
        tvOutput.setTextIsSelectable(true);
        ivMic = findViewById(R.id.ivMic);
        ivShare = findViewById(R.id.ivShare);
        tvSpeakResult = findViewById(R.id.tvSpeakResult);
        ctx = this;
        turkishLetters = new ArrayList<String>();
        offlineMapToTagalog = new HashMap<String, String>();
        transMapEnglish = new HashMap<String, String>();
        translated = false;
        offlineMapToEnglish = new HashMap<String, String>();
        transMapTurkish = new HashMap<String, String>();
        tinyDB = new TinyDB(getApplicationContext());
        latinLetters = new ArrayList<String>();
        // A failed count update is ignored so the screen still opens.
        try {
            accessCounter();
        } catch (Exception e) {
        }
        // If a dictionary asset cannot be opened, the exception ends both loads here; when
        // to_tagalog.csv fails, to_english.csv is never read.
        try {
            loadOfflineDictionary();
        } catch (Exception e) {
        }
        // Runs after latinLetters has been created, since start fills that list.
        start();
    }

    public void loadAds() {
        loadInterstitialAd();
    }

    public void start() {
        loadLatinLetters();
    }


    public void loadOfflineDictionary() throws Exception {
        loadOfflineDictionaryToTagalog();
        loadOfflineDictionaryToEnglish();

    }

    public void loadOfflineDictionaryToEnglish() throws Exception {
        BufferedReader r;
        String l;
        // Reads the asset line by line; each line splits on its first comma into key and value.
        r = new BufferedReader(new InputStreamReader(getAssets().open("to_english.csv")));
        // Skips the header row.
        r.readLine();
        while ((l = r.readLine()) != null) {
            try {
                // A line with no comma throws on index 1 and is skipped. A value holding a comma
                // is cut at that comma, and a later duplicate key replaces the earlier one.
                offlineMapToEnglish.put(l.split(",")[0].replace("\"", "").toLowerCase(), l.split(",")[1].replace("\"", ""));
            } catch (Exception e) {
            }
        }
        r.close();
    }

    public void loadOfflineDictionaryToTagalog() throws Exception {
        BufferedReader r;
        String l;
        // Same parsing as the English dictionary, from to_tagalog.csv into offlineMapToTagalog.
        r = new BufferedReader(new InputStreamReader(getAssets().open("to_tagalog.csv")));
        r.readLine();
        while ((l = r.readLine()) != null) {
            try {
                offlineMapToTagalog.put(l.split(",")[0].replace("\"", "").toLowerCase(), l.split(",")[1].replace("\"", ""));
            } catch (Exception e) {
            }
        }
        r.close();
    }

    public void accessCounter() {
        try {
            BufferedReader r = new BufferedReader(new InputStreamReader(openFileInput("turktrans_count")));
            access = r.readLine();
            r.close();
        } catch (Exception e) {
            try {
                OutputStreamWriter out = new OutputStreamWriter(openFileOutput("turktrans_count", MODE_PRIVATE));
                out.write("1");
                out.flush();
                out.close();
            } catch (Exception i) {
                e.printStackTrace();
            }
        }
        // On first run the read fails, the file gets "1", and access keeps its initial empty
        // value, so no increment happens. Later runs read n and write n+1. MODE_PRIVATE
        // overwrites the file. Content that is not a number makes parseInt throw, and init()
        // swallows that.
        if (access != "" && Integer.parseInt(access) > -1) {
            access = "" + (Integer.parseInt(access) + 1);
            try {
                OutputStreamWriter out = new OutputStreamWriter(openFileOutput("turktrans_count", MODE_PRIVATE));
                out.write(access);
                out.flush();
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void clickListeners() {

        ivShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty output has nothing to share, so only a toast is shown.
                if (tvOutput.getText().toString().equals("")) {
                    Toast.makeText(getApplicationContext(), "Translate your Words First then You can Share It", Toast.LENGTH_SHORT).show();
                } else {
                    Intent sharingIntent = new Intent();
                    sharingIntent.setAction(Intent.ACTION_SEND);
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, tvOutput.getText().toString());
                    sharingIntent.setType("text/plain");
                    // The chooser lets the user pick any app that accepts plain text.
                    startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.action_share)));
                }
            }
        });

        ivMic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(Translation.this, "Speak up your Word", Toast.LENGTH_SHORT).show();
                // The recognized text comes back through onActivityResult with request code 100.
                promptSpeechInput();
            }
        });

        llSpeakResult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                speakUp();
            }
        });

        eng.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An empty input never reaches the translation request.
                if (etInput.getText().toString().equals("")) {
                    Toast.makeText(Translation.this, R.string.empty_msg, Toast.LENGTH_SHORT).show();
                } else {
                    // ctx is this activity, so this writes the same field the other button writes.
                    ctx.startTranslate = System.currentTimeMillis();

                    try {

                        // This button runs the Arabic-to-Malay task. isArabic = false makes
                        // speakUp use the Malay locale for its output.
                        new malayTask().execute();
                        isArabic = false;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        });

        turk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if (etInput.getText().toString().equals("")) {
                    Toast.makeText(Translation.this, R.string.empty_msg, Toast.LENGTH_SHORT).show();
                } else {
                    startTranslate = System.currentTimeMillis();


                    try {

                        // execute() returns at once, so isArabic is set before onPostExecute
                        // shows the result. speakUp reads it to choose the Arabic voice for this
                        // button's output.
                        new arabicTask().execute();
                        isArabic = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    private void loadInterstitialAd() {
        // Sets this activity as listener before loading, so onAdLoaded can show the ad.
        interstitialAd = new InterstitialAd(Translation.this, "YOUR_PLACEMENT_ID");
        interstitialAd.setAdListener(this);
        interstitialAd.loadAd();
    }

    @Override
    public void onAdLoaded(Ad ad) {
        interstitialAd.show();
    }

    @Override
    public void onError(Ad ad, AdError adError) {

    }

    @Override
    public void onAdClicked(Ad ad) {

    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {

    }

    @Override
    public void onInterstitialDismissed(Ad ad) {

    }

    @Override
    public void onLoggingImpression(Ad ad) {

    }

    /**
     * Disables its own button while it runs, so it cannot be started twice at once, but the other
     * button stays enabled during the run.
     */
    private class arabicTask extends AsyncTask<Void, Void, Void> {

        private ProgressDialog dialog = new ProgressDialog(ctx);

        @Override
        protected void onPreExecute() {
            turk.setEnabled(false);
            turk.setText("Translating");
        }

        @Override
        protected void onPostExecute(Void result) {
            Log.i("TRANSLATE", "exec");
            turk.setEnabled(true);
            turk.setText("To Arabic");
            // Shows whatever translatedTXT holds, including empty text after a failure.
            tvOutput.setText(String.valueOf(ctx.translatedTXT));
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                // Any exception is swallowed; onPostExecute still runs and shows the current
                // translatedTXT.
                ctx.arabic_translate();
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }

    /**
     * Arabic-to-Malay task: same pattern as arabicTask, using the other button and string
     * resources for its label.
     */
    private class malayTask extends AsyncTask<Void, Void, Void> {

        private ProgressDialog dialog = new ProgressDialog(ctx);

        @Override
        protected void onPreExecute() {
            eng.setEnabled(false);
            eng.setText(R.string.trans_name);
        }

        @Override
        protected void onPostExecute(Void result) {
            eng.setEnabled(true);
            eng.setText(R.string.eng_name);

            tvOutput.setText(String.valueOf(ctx.translatedTXT));
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                ctx.malay_translate();
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }

    /**
     * Translates Arabic input to Filipino. It shares the transMapEnglish cache with
     * malay_translate, so an input already cached by either method returns that cached text. A
     * cache hit here does not set translated.
     */
    public void filipino_translate() throws Exception {
        Log.i("TRANSLATE", "FilipStart");
        String inputTextString = etInput.getText().toString();
        translatedTXT = "";
        if (!transMapEnglish.containsKey(inputTextString)) {
            // The text is URL-encoded once here, and translateText puts it into the query as it
            // is.
            String encoded = URLEncoder.encode(inputTextString).replaceAll(" ", "%20").replaceAll("\n", "%20");

            String line = "";
            if ("".equals(line)) {

                Log.i("TRANSLATE", "MY NOT FOUND");

                // Any request failure gives an empty result or an exception from translateText; an
                // empty result is neither cached nor flagged.
                translatedTXT = translateText(encoded, "ar", "fil");

                Log.i("TRANSLATE", translatedTXT);
                if (translatedTXT.length() > 0) {
                    translated = true;
                }

                if (translatedTXT.length() > 0) {
                    transMapEnglish.put(inputTextString, translatedTXT);

                }
            } else {
                translatedTXT = "";
            }
        } else if (transMapEnglish.containsKey(inputTextString)) {
            translatedTXT = transMapEnglish.get(inputTextString);
        }
    }


    /**
     * Translates Arabic input to Malay. Input that is mostly Latin letters is treated as already
     * Malay and copied to the output. Other input is looked up in transMapEnglish by exact text,
     * and only on a miss is the service called.
     */
    public void malay_translate() throws Exception {
        String inputTextString = etInput.getText().toString();
        translatedTXT = "";
        Log.i("TRANSLATE", inputTextString);

        if (isProbablyLatinString(inputTextString)) {

            translatedTXT = inputTextString;

        } else if (!transMapEnglish.containsKey(inputTextString)) {

            String encoded = URLEncoder.encode(inputTextString).replaceAll(" ", "%20").replaceAll("\n", "%20");
            String line = "";
            if ("".equals(line)) {

                // Source code ar, target code ms; only non-empty results are cached, so a failed
                // call is retried next time.
                translatedTXT = translateText(encoded, "ar", "ms");

                Log.i("TRANSLATE", translatedTXT);

                if (translatedTXT.length() > 0) {
                    transMapEnglish.put(inputTextString, translatedTXT);
                }

                if (translatedTXT.length() > 0) {
                    translated = true;
                }

            } else {
                translatedTXT = "";
            }
        } else if (transMapEnglish.containsKey(inputTextString)) {
            Log.i("Trans: ", "Cache");
            translatedTXT = transMapEnglish.get(inputTextString);
            if (translatedTXT.length() > 0) {
                translated = true;
            }
        }
    }


    /**
     * Counts characters whose uppercase form is A to Z and returns true when they are more than
     * half the length. For example "hello world" has length 11 and 10 letters, and 10 > 5 gives
     * true. Digits, spaces and punctuation add to the length only. An empty string gives 0 > 0,
     * which is false.
     */
    public Boolean isProbablyLatinString(String str) {

        int length = str.length();
        int count = 0;
        for (int i = 0; i < str.length(); i++) {
            // Lowercase letters count after toUpperCase; accented letters such as é become É,
            // which is not in the list.
            if (latinLetters.contains(("" + str.charAt(i)).toUpperCase())) {
                count++;
            }
        }
        Log.i("LATINCOUNT", count + "");
        // Integer division: for length 5 the bound is 2, so at least 3 Latin letters are needed.
        if (count > length/2) {
            return true;
        }
        return false;
    }

    /**
     * Runs once from start. Until it has run the list is empty, and isProbablyLatinString returns
     * false for every input.
     */
    public void loadLatinLetters() {

        latinLetters.add("A");
        latinLetters.add("B");
        latinLetters.add("C");
        latinLetters.add("D");
        latinLetters.add("E");
        latinLetters.add("F");
        latinLetters.add("G");
        latinLetters.add("H");
        latinLetters.add("I");
        latinLetters.add("J");
        latinLetters.add("K");
        latinLetters.add("L");
        latinLetters.add("M");
        latinLetters.add("N");
        latinLetters.add("O");
        latinLetters.add("P");
        latinLetters.add("Q");
        latinLetters.add("R");
        latinLetters.add("S");
        latinLetters.add("T");
        latinLetters.add("U");
        latinLetters.add("V");
        latinLetters.add("W");
        latinLetters.add("X");
        latinLetters.add("Y");
        latinLetters.add("Z");


    }

    /**
     * Translates Malay input to Arabic, the mirror of malay_translate. Input that is not mostly
     * Latin is copied as it is. Hits come from transMapArabic, and misses call the service from ms
     * to ar.
     */
    public void arabic_translate() throws Exception {
        String inputTextString = etInput.getText().toString();
        translatedTXT = "";
        Log.i("TRANSLATE", inputTextString);
        if (!isProbablyLatinString(inputTextString)) {
            translatedTXT = inputTextString;
        } else if (!transMapArabic.containsKey(inputTextString)) {

            String encoded = URLEncoder.encode(inputTextString).replaceAll(" ", "%20").replaceAll("\n", "%20");
            String line = "";
            if ("".equals(line)) {

                String translation = translateText(encoded, "ms", "ar");

                Log.i("TRANSLATE", translation);
                // Zero-width spaces are removed from the result before it is shown and cached.
                translatedTXT = translation.replace("\u200b", "");

                // Results are cached in transMapArabic, keyed by the exact input text, so cases and
                // spaces must match for a hit. The cache lives only as long as this activity
                // instance.
                if (translatedTXT.length() > 0) {
                    transMapArabic.put(inputTextString, translatedTXT);
                }

                if (translatedTXT.length() > 0) {
                    translated = true;
                }

            } else {
                translatedTXT = "";
            }
        } else if (transMapArabic.containsKey(inputTextString)) {
            Log.i("Trans: ", "Cache");
            translatedTXT = transMapArabic.get(inputTextString);
            if (translatedTXT.length() > 0) {
                translated = true;
            }
        }
    }

    /**
     * Opened when the store link in the rate dialog cannot be started; OK only closes the alert.
     */
    public void showInternetAlert() {
        AlertDialog alertDialog = new AlertDialog.Builder(Translation.this).create();
        alertDialog.setTitle("Error");
        alertDialog.setMessage("You need an internet connection!");

        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                return;
            }
        });

        alertDialog.setIcon(R.drawable.ic_logo_small);
        alertDialog.show();
    }

    /**
     * Sets the stored flag before the user answers, so a later back press skips this dialog
     * whatever is chosen, even if it is dismissed.
     */
    public void showRateAlert() {
        rate = true;
        tinyDB.putBoolean(TINYDB_VALUE, true);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(Translation.this);
        alertDialog.setTitle("Please rate this App!");

        // Setting Positive "Yes/Rate This App" Button
        alertDialog.setPositiveButton("YES",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            Intent rateIntent = new Intent(Intent.ACTION_VIEW);
                            // If no app handles the market scheme, startActivity throws
                            // ActivityNotFoundException and the catch shows the internet alert.
                            rateIntent.setData(Uri.parse("market://details?id=com.norvelin.malayarabictranslator"));
                            ctx.startActivity(rateIntent);
                        } catch (Exception e) {
                            ctx.showInternetAlert();
                        }
                    }
                });

        // Setting Negative "NO" Button
        alertDialog.setNegativeButton("NO",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // NO closes the screen, like the second back press does.
                        ctx.finish();
                    }
                });

        alertDialog.setIcon(R.drawable.ic_logo_medium);
        // Showing Alert Message
        alertDialog.show();
    }

    @Override
    public void onBackPressed() {

        // super.onBackPressed is not called, so back only leaves through finish in rateAppDialog
        // or the NO button.
        rateAppDialog();
        backClick = true;

    }

    public void rateAppDialog() {
        // With the flag set, back posts a relaunch notification and closes; without it, the rate
        // dialog appears.
        if (tinyDB.getBoolean(TINYDB_VALUE, false)) {

            showNotification();
            finish();
        } else {
            showRateAlert();
        }
    }

    /**
     * The small icon depends on the API level: the transparent one from Lollipop on, the logo
     * before that.
     */
    private void showNotification() {
        NotificationCompat.Builder builder = new
                NotificationCompat.Builder(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setSmallIcon(R.drawable.ic_small_transparent);
        }else{
            builder.setSmallIcon(R.drawable.ic_logo_medium);
        }
        Bitmap icon = BitmapFactory.decodeResource(getResources(),
                R.drawable.ic_logo_small);
        builder.setLargeIcon(icon);
        builder.setContentTitle("Malay Arabic Translator");
        builder.setContentText("Push to Start Again");
        builder.setAutoCancel(true);

        Intent resultIntent = new Intent(this, Translation.class);
        // FLAG_CANCEL_CURRENT cancels any earlier pending intent for this activity and request
        // code 0 and makes a new one.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        builder.setContentIntent(resultPendingIntent);

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Id 0 means each new notification replaces the one before; auto-cancel removes it when
        // tapped.
        mNotificationManager.notify(0, builder.build());
    }

    /**
     * Gets a token, sends an HTTP GET with the token, the already encoded text and the target
     * code, and returns the text between the first '>' and the following '<' of the reply. For
     * example a reply of <string ...>Salam</string> gives Salam. This blocks on the network, so it
     * runs from the tasks' background step.
     */
    public static String translateText(String str, String langFrom, String langTo) {
        // When getAuth fails it returns an empty string, and the request is sent with only the
        // Bearer prefix.
        String line = getAuth();
        String response = "";

        try {
            URL my_url = new URL(
                    serviceUrl("https://api.microsofttranslator.com/v2/http.svc/Translate?appid=")
                            + (("Bearer " + line).replaceAll(" ", "%20").replaceAll("\n", "%20")) + "&text="
                            + str + "&to=" + langTo);
            BufferedReader br = new BufferedReader(new InputStreamReader(my_url.openConnection().getInputStream()));

            // Reply lines are joined with no separator.
            while ((line = br.readLine()) != null) {
                response += line;
            }
            br.close();
        } catch (Exception e) {

        }

        // If the request fails, response stays empty; indexOf then gives -1 and substring(0, -1)
        // throws. A reply with no '<' after its first '>' throws the same way. The tasks swallow
        // it, and the output stays empty.
        return response.substring(response.indexOf(">") + 1, response.length())
                .substring(0, response.substring(response.indexOf(">") + 1, response.length()).indexOf("<"));
    }

    public void promptSpeechInput() {
        Intent i = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        i.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // The default locale sets the recognizer language, not the screen's language pair.
        i.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
        i.putExtra(RecognizerIntent.EXTRA_PROMPT, "Record");
        try {
            // Code 100 must match the case in onActivityResult. Devices without a recognizer throw
            // ActivityNotFoundException, which is shown as a toast.
            startActivityForResult(i, 100);
        } catch (ActivityNotFoundException a) {
            Toast.makeText(getApplicationContext(),
                    "Speech not supported", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 100: {
                if (resultCode == RESULT_OK && null != data) {
                    ArrayList<String> result = data
                            .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    // Only the first, highest-ranked result goes into the input; a translation
                    // still needs a button press.
                    etInput.setText(result.get(0));
                }
                break;
            }
        }
    }

    /**
     * Gets an access token by POST with an empty body. It returns the body only on HTTP 200, and
     * an empty string on any other code or any exception.
     */
    public static String getAuth() {
        String result = "";
        try {
            HttpURLConnection urlConnection = (HttpURLConnection) new URL(
                    serviceUrl("https://api.cognitive.microsoft.com/sts/v1.0/issueToken")).openConnection();
            urlConnection.setRequestProperty("Content-Type", "Content-Type: application/json");
            urlConnection.setRequestProperty("Accept", "application/jw");
            // The token service reads this header as its subscription key.
            urlConnection.setRequestProperty("Ocp-Apim-Subscription-Key", "YOUR_SUBSCRIPTION_KEY");
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoOutput(true);
            // Opening and closing the output stream sends the empty POST body before
            // getResponseCode.
            OutputStreamWriter writer = new OutputStreamWriter(urlConnection.getOutputStream());
            writer.flush();
            writer.close();

            // Any non-200 code leaves result empty.
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
                StringBuffer response = new StringBuffer();
                String inputLine;
                while ((inputLine = reader.readLine()) != null) {
                    response.append(inputLine);
                }
                reader.close();

                result = response.toString();

            }
            urlConnection.disconnect();
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * The system property translator.url, where it is set, takes the place of the service's
     * scheme and host in url, so that a run can point the app at a translator on this machine.
     */
    private static String serviceUrl(String url) {
        String base = System.getProperty("translator.url");
        // replaceFirst treats base as a replacement string, so a $ or backslash in it has a
        // special meaning. Only the scheme and host change, and the path and query after them are
        // kept as they are.
        return base == null ? url : url.replaceFirst("^https://[^/]+", base);
    }

    /**
     * Returns true when any network of type WIFI or MOBILE reports connected. An exception partway
     * through keeps the flags already set, and one before the loop gives false.
     */
    private boolean haveNetworkConnection() {
        boolean haveConnectedWifi = false;
        boolean haveConnectedMobile = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo[] netInfo = cm.getAllNetworkInfo();
            for (NetworkInfo ni : netInfo) {
                if (ni.getTypeName().equalsIgnoreCase("WIFI"))
                    if (ni.isConnected())
                        haveConnectedWifi = true;
                if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
                    if (ni.isConnected())
                        haveConnectedMobile = true;
            }
        } catch (Exception e) {
        }
        return haveConnectedWifi || haveConnectedMobile;
    }

    @Override
    protected void onDestroy() {
        // Only an engine made by speakUp exists, so tts is null if nothing was ever spoken.
        if (tts != null) {
            tts.shutdown();
        }
        super.onDestroy();
    }

    /**
     * Speaks the shown result in Arabic when isArabic is true, otherwise in Malay. The engine
     * starts asynchronously, and onInit hands over to ConvertTextToSpeech once the language is
     * set.
     */
    private void speakUp() {

        if (tvOutput.getText().toString().equals("")) {
            Toast.makeText(getApplicationContext(), "Please Translate Somwthing than try Speaking Up", Toast.LENGTH_SHORT).show();
        } else {
            // A new engine is made on every tap, and the one before it is shut down. The language
            // is set only after onInit reports success. The button stays enabled if the voice data
            // is missing.
            if (tts != null) {
                tts.shutdown();
            }
            if (isArabic) {

                tts = new TextToSpeech(this, new TextToSpeech.OnInitListener() {

                    @Override
                    public void onInit(int status) {
                        if (status == TextToSpeech.SUCCESS) {
                            Locale loc = new Locale("ar");
                            int result = tts.setLanguage(loc);
                            if (result == TextToSpeech.LANG_MISSING_DATA
                                    || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                                Log.e("error", "This Language is not supported");
                            } else {
                                // The speak control is disabled and relabeled until
                                // ConvertTextToSpeech has queued the text.
                                llSpeakResult.setEnabled(false);
                                tvSpeakResult.setText(ctx.getResources().getString(R.string.trans_name));
                                ConvertTextToSpeech();
                            }
                        } else
                            Log.e("error", "Initilization Failed!");
                    }
                });
            } else {

                tts = new TextToSpeech(this, new TextToSpeech.OnInitListener() {

                    @Override
                    public void onInit(int status) {
                        if (status == TextToSpeech.SUCCESS) {
                            Locale loc = new Locale("ms");
                            int result = tts.setLanguage(loc);
                            if (result == TextToSpeech.LANG_MISSING_DATA
                                    || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                                Log.e("error", "This Language is not supported");
                            } else {
                                llSpeakResult.setEnabled(false);
                                tvSpeakResult.setText(ctx.getResources().getString(R.string.trans_name));
                                ConvertTextToSpeech();
                            }
                        } else
                            Log.e("error", "Initilization Failed!");
                    }
                });
            }
        }

    }

    /**
     * Reads the current output and queues it with QUEUE_FLUSH, which drops any speech still
     * queued. The control is re-enabled as soon as speak() returns, not when speech ends.
     */
    private void ConvertTextToSpeech() {
        text = tvOutput.getText().toString();
        // speakUp checks for empty output first, but the output can change before onInit runs, so
        // an empty text is replaced with a fixed message.
        if (text == null || "".equals(text)) {
            text = "Content not available";
            tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
            llSpeakResult.setEnabled(true);
            tvSpeakResult.setText(ctx.getResources().getString(R.string.speak_button));
        } else {
            tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
            llSpeakResult.setEnabled(true);
            tvSpeakResult.setText(ctx.getResources().getString(R.string.speak_button));
        }
    }

}
