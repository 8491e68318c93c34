package com.zenrerix.bolaoapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.squareup.picasso.PicassoProvider;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** Starts the backend replacement for each test and drives the app's screens as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected BackendServer server;

    @Before
    public void startBackend() throws Exception {
        Robolectric.setupContentProvider(PicassoProvider.class);
        server = BackendServer.start(0);
        Global.host = server.url();
        // Global's fields last as long as the process, which here spans all the tests.
        Global.user = null;
        Global.jsonUser = null;
        Global.selectedGroup = null;
        Global.currentGame = null;
        Global.currentMessage = null;
        Global.loadPalpites = false;
        Global.versionRequired = 0;
        Global.globalShow = 1;
        Global.filter = new Filter();
        Global.games = new GameCollection();
        Global.groupList.clear();
        Global.name_to_register = "";
        Global.email_to_register = "";
        Global.facebook_to_register = "";
        // The shared request queue was made for the previous test's application.
        if (Global.requestQueue != null) {
            Global.requestQueue.stop();
            Global.requestQueue = null;
        }
        LoginManager.getInstance().logOut();
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    /** Logs in through the login screen and returns the home screen it opens. */
    protected MainActivity login(String email, String password) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.usuarioTf, email);
        type(login, R.id.senhaTf, password);
        login.findViewById(R.id.loginBtn).performClick();
        return next(login, MainActivity.class);
    }

    /** Waits until {@code from} starts an activity, checks its class and starts it as the system would. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        return nextController(from, type).get();
    }

    protected static <T extends Activity> ActivityController<T> nextController(Activity from, Class<T> type)
            throws Exception {
        Intent[] started = new Intent[1];
        idleUntil(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(type.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(type, started[0]).setup();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Waits for a toast with this text. */
    protected static void toast(String text) throws Exception {
        idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits until the list has an adapter with this many rows, and lays them out. */
    protected static RecyclerView rows(Activity activity, int id, int count) throws Exception {
        RecyclerView list = activity.findViewById(id);
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        return list;
    }

    /** Text of the view {@code id} in row {@code row} of the list. */
    protected static String rowText(RecyclerView list, int row, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(row).itemView.findViewById(id)).getText().toString();
    }

    /** Runs the main looper, 100 ms of the fake clock at a time, until the condition holds (10 s at most). */
    protected static void idleUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not met within 10 s");
    }
}
