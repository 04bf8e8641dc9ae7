package com.cybezo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cybezo.model.UserInfo;
import com.cybezo.model.DataTypes;
import com.cybezo.network.NetworkManager;
import com.cybezo.orm.LibraryService;
import com.cybezo.stubserver.StubServer;
import com.cybezo.transport.TransportManagerNew;
import com.cybezo.utils.SettingProvider;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the server stand-in, started in-process on a free port and
 * set as the app's current service.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {
    protected static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    protected Context context;

    @Before
    public void pointAppAtServer() {
        context = RuntimeEnvironment.getApplication();
        useServer(context, server);
        SettingProvider.clearLoginInfo(context);
        LibraryService.getInstance(context).clearAllCaches();
        // The app keeps one loading and one error dialog in static fields: drop an earlier test's.
        CybezoDialogFactory.mLoadingDialog = null;
        CybezoDialogFactory.mExceptionDialog = null;
    }

    /** Drops the transfer queues the way the app does on exit, so no test inherits another's. */
    @After
    public void dropTransfers() {
        TransportManagerNew.onApplicationExit(context);
    }

    /** Stores the stand-in as the app's current service, as the server picker does. */
    protected static void useServer(Context context, StubServer server) {
        DataTypes.ServerAddr addr = new DataTypes.ServerAddr();
        addr.name = "stub";
        addr.prifx = "http";
        addr.host = "127.0.0.1:" + server.getPort();
        addr.apiVersion = "";
        SettingProvider.setService(context, addr);
    }

    /**
     * Runs the main looper, its clock moving on with the wait, until the condition holds (background
     * tasks post their results there; pages post delayed work).
     */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting");
    }

    /** Starts the activity that the given one started last, as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T followStart(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", next);
        if (!expected.getName().equals(next.getComponent().getClassName())) {
            fail("started " + next.getComponent().getClassName() + ", expected " + expected.getName());
        }
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    protected static String text(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull("no view " + activity.getResources().getResourceEntryName(id), view);
        return ((TextView) view).getText().toString();
    }

    /** The text of the toast shown last (the app's toasts carry their own view). */
    protected static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        TextView message = (TextView) toast.getView().findViewById(R.id.toast_message);
        return message.getText().toString();
    }

    /** Signs in the way LoginFragment does, storing the session; returns the signed-in user. */
    protected UserInfo signIn(String login, String password) {
        assertTrue(NetworkManager.getInstance(context).userLogin(login, password, null));
        SettingProvider.store(context, "login", login);
        return SettingProvider.getContact(context);
    }
}
