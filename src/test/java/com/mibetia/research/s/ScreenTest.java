package com.mibetia.research.s;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.hwangjr.rxbus.RxBus;
import com.mibetia.research.s.activity.LoginActivity;
import com.mibetia.research.s.activity.MainActivity;
import com.mibetia.research.s.base.App;
import com.mibetia.research.s.retrofit.RetrofitUtils;
import com.mibetia.research.s.retrofit.api.RequestUrl;
import com.mibetia.research.s.util.DialogUtils;
import com.mibetia.research.s.util.Prefs;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * Base of the screen tests: a fresh stand-in server on 127.0.0.1 for each test, Prefs pointed at
 * it, and the app's singletons cleared, as on a fresh start of the app.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {
    protected StandInServer server;
    protected Prefs prefs;

    @Before
    public void startServer() throws Exception {
        clear(Prefs.class, "prefs");
        clear(RetrofitUtils.class, "mRequestUrl");
        clear(RetrofitUtils.class, "mMoocRequestUrl");
        clear(RxBus.class, "sBus");
        clear(DialogUtils.class, "alertDialog");
        clear(DialogUtils.class, "mAlertDialog");
        App.checkedPosition = 0;
        server = StandInServer.start(0);
        prefs = Prefs.getPrefs();
        prefs.setServerUrl(server.url() + RequestUrl.BASE_MID);
        prefs.setEvaluationUrl(server.url());
        prefs.setWebServerUrl(server.url() + "/web");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static void clear(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** The stand-in server's record of that user. */
    protected JsonObject user(String name) {
        for (JsonElement u : server.db.getAsJsonArray("users")) {
            if (u.getAsJsonObject().get("userName").getAsString().equals(name)) {
                return u.getAsJsonObject();
            }
        }
        return null;
    }

    /** Runs the main looper until the condition holds, while requests run on their own threads. */
    protected static void waitUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Starts the activity that the given one started last. */
    protected static Activity follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", next);
        try {
            return start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in through the login screen, as a user does, and returns the main screen it opens. */
    protected MainActivity login(String user, String password) {
        prefs.setIsPrivacy(true);
        LoginActivity login = start(LoginActivity.class, null);
        type(login, R.id.login_username, user);
        type(login, R.id.login_nickname, password);
        tap(login.findViewById(R.id.login));
        waitUntil(login::isFinishing);
        return (MainActivity) follow(login);
    }

    /** The text of the latest dialog: DialogUtils' text view or an AlertDialog's message. */
    protected static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        TextView message = dialog.findViewById(android.R.id.message);
        if (message != null && message.getText().length() > 0) {
            return message.getText().toString();
        }
        return findText(dialog.getWindow().getDecorView());
    }

    private static String findText(View view) {
        if (view instanceof TextView && !(view instanceof android.widget.Button) && ((TextView) view).getText().length() > 0
                && view.getId() != androidx.appcompat.R.id.alertTitle) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = findText(((ViewGroup) view).getChildAt(i));
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }

    protected static String dialogTitle() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        int id = dialog instanceof AlertDialog ? androidx.appcompat.R.id.alertTitle : android.R.id.title;
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The latest dialog's text, after which the user closes it. */
    protected static String closeDialog() {
        String text = dialogText();
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        return text;
    }

    /** Taps a button (DialogInterface.BUTTON_*) of the latest dialog. */
    protected static void tapDialogButton(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        tap(dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(which)
                : ((android.app.AlertDialog) dialog).getButton(which));
    }

    /** Taps the view that shows the given text. */
    protected static void tapText(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        assertFalse("no view shows " + text, found.isEmpty());
        tap(found.get(0));
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The url the activity's intent asks a web page to load. */
    protected static String startedUrl(Activity from) {
        return shadowOf(from).getNextStartedActivity().getStringExtra("KEY_URL");
    }

    /** The page an activity or fragment view shows: the X5 WebView's system WebView, as Robolectric records it. */
    protected static ShadowWebView web(Activity activity) {
        return web(activity.getWindow().getDecorView());
    }

    protected static ShadowWebView web(View view) {
        return shadowOf(find(view, WebView.class));
    }

    /** The first view of that type in the tree, or null. */
    protected static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Opens a tab of the main screen and returns its fragment. */
    protected static Fragment tab(MainActivity main, int tabId, String tag) {
        tap(main.findViewById(tabId));
        return main.getSupportFragmentManager().findFragmentByTag(tag);
    }

}
