/*
 * Runs MainActivity under Robolectric against the local TranslateServer, which the JVM's http
 * proxy properties make the target of the app's plain http requests. Translation tasks are held on
 * a paused executor, so settle alternates between the main looper and that executor until both are
 * empty. The helpers wrap the type, click and settle path that most tests use. launch rebuilds the
 * activity to count another start, and launchUntilPrompt backdates the stored first launch so that
 * the rate prompt can be reached without waiting.
 */
package com.obtario;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.translator.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import translate.TranslateServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private HttpServer server;
    private final PausedExecutorService executor = new PausedExecutorService();
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, and the chosen port is read back for the proxy
        // setting.
        server = TranslateServer.start(new InetSocketAddress("127.0.0.1", 0));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        // From here on, AsyncTasks queue on this executor and run only when runAll is called.
        ShadowPausedAsyncTask.overrideExecutor(executor);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
    }

    @After
    public void tearDown() {
        server.stop(0);
        executor.shutdown();
    }

    /** Runs the main looper and the translation tasks until neither has work left. */
    private void settle() {
        // Idling first runs posted work even when no task is queued. The loop repeats because a
        // finished task can post work that queues another task, and it stops on a pass where
        // runAll ran none.
        do {
            shadowOf(getMainLooper()).idle();
        } while (executor.runAll() > 0);
    }

    private String translate(String text) {
        input().setText(text);
        activity.findViewById(R.id.btAction).performClick();
        settle();
        return output();
    }

    private EditText input() {
        return activity.findViewById(R.id.inputText);
    }

    private String output() {
        return ((TextView) activity.findViewById(R.id.outputText)).getText().toString();
    }

    private Spinner spinner(int id) {
        return activity.findViewById(id);
    }

    @Test
    public void startPicksLanguagesWithFlags() {
        assertEquals("en", activity.getInputLanguage());
        assertEquals("es", activity.getOutputLanguage());
        ImageView flag = spinner(R.id.inputLanguage).getSelectedView().findViewById(R.id.image);
        assertNotNull(flag.getDrawable());
        assertEquals(View.VISIBLE, flag.getVisibility());
    }

    @Test
    @Config(qualifiers = "fr")
    public void startOnOtherDeviceLanguageTranslatesIntoEnglish() {
        assertEquals("fr", activity.getInputLanguage());
        assertEquals("en", activity.getOutputLanguage());
    }

    @Test
    public void translateHidesKeyboardAndJoinsSentences() {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(input(), 0);
        // The server splits after ". " into "The dog. " and "Good night friend!" and maps each
        // word through its glossary (the→el, dog→perro, good→bueno, night→noche, friend→amigo),
        // keeping capitals. The result shows the sentences joined back in order.
        assertEquals("El perro. Bueno noche amigo!", translate("The dog. Good night friend!"));
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }

    @Test
    public void translateOfflineOnlyNotifies() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, Connection.checkOnlineState is false. The click then only shows
        // a toast, and runAll returning 0 proves that no task was queued.
        shadowOf(cm).setActiveNetworkInfo(null);
        input().setText("The dog.");
        activity.findViewById(R.id.btAction).performClick();
        assertEquals(activity.getString(R.string.notice_internet_miss), ShadowToast.getTextOfLatestToast());
        assertEquals(0, executor.runAll());
        assertEquals("", output());
    }

    @Test
    public void emptyInputOrFailedRequestLeavesOutputEmpty() {
        // Empty input clears the earlier result, and the same text still translates afterwards.
        // Once the server is stopped, the failed request leaves the output empty.
        assertEquals("El gato.", translate("The cat."));
        assertEquals("", translate(""));
        assertEquals("El gato.", translate("The cat."));
        server.stop(0);
        assertEquals("", translate("The cat."));
    }

    @Test
    public void otherLanguageTranslatesAgain() {
        assertEquals("El gato.", translate("The cat."));
        // The spinner's selection reaches the activity through the looper, hence the settle. The
        // "de" column gives der and Katze.
        spinner(R.id.outputLanguage).setSelection(Arrays.asList(activity.langValueArray).indexOf("de"));
        settle();
        assertEquals("Der Katze.", output());
    }

    @Test
    public void swapExchangesLanguagesAndTranslates() {
        // With source en, none of these words are in the English column, so the text comes back
        // unchanged. After the swap (sl=es, tl=en) each word maps back.
        assertEquals("El perro y el gato.", translate("El perro y el gato."));
        activity.findViewById(R.id.btChange).performClick();
        settle();
        assertEquals("es", activity.getInputLanguage());
        assertEquals("en", activity.getOutputLanguage());
        assertEquals("The dog and the cat.", output());
    }

    @Test
    public void speakPlaysOutputAndRestoresButton() {
        // Collects the shadow of each MediaPlayer in creation order: index 0 for the first click,
        // 1 for the second.
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
            players.add(shadow);
        });
        // This must equal exactly the URL the app builds. tl=es is the default output language,
        // the space becomes +, and textlen=10 is the length of "hola amigo".
        DataSource source = DataSource.toDataSource(
                "http://translate.google.com/translate_tts?tl=es&ie=UTF-8&idx=0&total=1&q=hola+amigo&textlen=10");
        // Duration 2000 ms, preparation delay 0.
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(2000, 0));
        activity.setTranslation("hola amigo");
        View button = activity.findViewById(R.id.speechButton);
        View progress = activity.findViewById(R.id.speaking);

        button.performClick();
        assertEquals(source, players.get(0).getDataSource());
        assertEquals(View.GONE, button.getVisibility());
        assertEquals(View.VISIBLE, progress.getVisibility());

        // Moving the clock by the whole duration completes playback. The button returns and the
        // player ends in END.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());

        // setDataSource now throws for this source, so the second player ends without playing and
        // the button comes straight back.
        ShadowMediaPlayer.addException(source, new IOException("offline"));
        button.performClick();
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals(ShadowMediaPlayer.State.END, players.get(1).getState());
    }

    @Test
    public void voiceInputFillsTranslatesOrClearsInput() {
        // The recognizer is started for a result, with the current input language as its language.
        shadowOf(activity).clickMenuItem(R.id.action_speech);
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, request.getAction());
        assertEquals("en", request.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));

        // Only the first candidate is used: "the house" fills the input and translates to "el
        // casa".
        Intent result = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<>(Arrays.asList("the house", "the mouse")));
        shadowOf(activity).receiveResult(request, MainActivity.RESULT_OK, result);
        settle();
        assertEquals("the house", input().getText().toString());
        assertEquals("el casa", output());

        // An empty result list clears the input.
        result.putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<String>());
        shadowOf(activity).receiveResult(request, MainActivity.RESULT_OK, result);
        assertEquals("", input().getText().toString());
    }

    @Test
    public void voiceInputWithoutRecognizerExplains() {
        // With this set, starting an activity that nothing resolves throws, which drives the app
        // into its missing-recognizer dialog.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(activity).clickMenuItem(R.id.action_speech);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.voice_api_missing_title), shadowOf(dialog).getTitle());
    }

    @Test
    public void exitFinishes() {
        shadowOf(activity).clickMenuItem(R.id.action_exit);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void keyboardMovesButtonsAndHidesOutput() {
        View root = activity.findViewById(R.id.rootLayout);
        View output = activity.findViewById(R.id.outputLayout);
        RelativeLayout.LayoutParams action = (RelativeLayout.LayoutParams) activity.btAction.getLayoutParams();
        RelativeLayout.LayoutParams change = (RelativeLayout.LayoutParams) activity.btChange.getLayoutParams();
        int width = root.getWidth(), height = root.getHeight();

        // Measuring at half the laid-out height makes the proposed height smaller than the current
        // one, the case KeyboardDetectorRelativeLayout reports as keyboard shown. getRule gives 0
        // for a rule that is not set.
        measure(root, width, height / 2);
        assertEquals(View.GONE, output.getVisibility());
        for (RelativeLayout.LayoutParams params : Arrays.asList(action, change)) {
            assertEquals(0, params.getRule(RelativeLayout.CENTER_VERTICAL));
            assertNotEquals(0, params.getRule(RelativeLayout.ALIGN_PARENT_BOTTOM));
        }

        measure(root, width, height);
        assertEquals(View.VISIBLE, output.getVisibility());
        for (RelativeLayout.LayoutParams params : Arrays.asList(action, change)) {
            assertNotEquals(0, params.getRule(RelativeLayout.CENTER_VERTICAL));
            assertEquals(0, params.getRule(RelativeLayout.ALIGN_PARENT_BOTTOM));
        }
    }

    private static void measure(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        // Layout stores the new size as the view's height. Without it the next measure would
        // compare against the old height and see no change.
        view.layout(0, 0, width, height);
    }

    /** Starts the app once more; returns the rate dialog if this launch showed one. */
    private AlertDialog launch() {
        // The latest dialog stays the same object until another one is shown, so comparing
        // identities tells whether this launch showed one.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        AlertDialog after = ShadowAlertDialog.getLatestAlertDialog();
        return after == before ? null : after;
    }

    private AlertDialog launchUntilPrompt() {
        // setUp was launch 1, so this makes launches 2 to 6 and none reaches the count of 7.
        for (int i = 2; i < AppRater.LAUNCHES_UNTIL_PROMPT; i++) {
            assertNull(launch());
        }
        // Launch 7 reaches the count but still falls inside the three-day wait.
        assertNull("days have not passed yet", launch());
        SharedPreferences prefs = activity.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        // Moves the first launch back by 259,200,000 ms. commit writes at once, so launch 8 meets
        // both limits.
        long firstLaunch = prefs.getLong("date_firstlaunch", 0) - Duration.ofDays(AppRater.DAYS_UNTIL_PROMPT).toMillis();
        prefs.edit().putLong("date_firstlaunch", firstLaunch).commit();
        return launch();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling lets the button's click reach its listener through the main looper before the
        // next step.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void ratePromptAsksAgainAfterLaterButNotAfterNever() {
        AlertDialog dialog = launchUntilPrompt();
        assertTrue(dialog.isShowing());
        click(dialog, DialogInterface.BUTTON_NEUTRAL);
        dialog = launch();
        assertNotNull(dialog);
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertNull(launch());
    }

    @Test
    public void rateOpensStorePageAndStopsAsking() {
        click(launchUntilPrompt(), DialogInterface.BUTTON_POSITIVE);
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        // The store link is built from the package name, here net.translator.
        assertEquals("market://details?id=net.translator", market.getDataString());
        assertNull(launch());
    }
}
