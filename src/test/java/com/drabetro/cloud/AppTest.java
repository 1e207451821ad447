/*
 * A base class for app tests under Robolectric. Before each test it starts one shared StubServer
 * on the port from the app's api_server setting, turns failing off and sets a fixed date. answer
 * can put a test's own HTTP server on that port and move the stub one port up; the @After step
 * undoes this by stopping both servers. The helpers launch activities, pump the main looper until
 * a condition holds, and read tabs, channels, fragments and list rows from the UI.
 */
package com.drabetro.cloud;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ahxmt.ahjwjc.R;
import com.cmstopcloud.librarys.views.refresh.PullToRefreshListView;
import com.drabetro.cloud.stub.StubServer;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.function.Function;

/**
 * Runs the app in Robolectric against the stub server, which answers at the address that the app's
 * setting api_server names.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static StubServer server;
    /**
     * Non-null only while a test's own answer server is running.
     */
    private static HttpServer front;

    @Before
    public void startServer() {
        if (server == null) {
            server = StubServer.start(Uri.parse(context().getString(R.string.api_server)).getPort());
        }
        // Resets per-test state, because an earlier test may have turned failing on or changed the
        // date.
        server.setFailing(false);
        server.setToday(LocalDate.of(2026, 12, 16));
    }

    @After
    public void removeFront() {
        if (front != null) {
            front.stop(0);
            front = null;
            // answer moved the stub to port + 1, so the stub is stopped and cleared; the next
            // @Before restarts it on the base port.
            server.stop();
            server = null;
        }
    }

    /**
     * Puts a server of the test's own in front of the stub server until the test ends: answers
     * gives the body for a request (path and query under the API, e.g. "menu/list?page=2&..."; it
     * may wait), or null to pass the request on to the stub server.
     */
    protected static void answer(Function<String, String> answers) throws IOException {
        // The front server takes the app's configured port, so the app reaches it without any
        // change.
        int port = Uri.parse(context().getString(R.string.api_server)).getPort();
        // Stopping the stub frees the base port before the front server binds it.
        server.stop();
        server = StubServer.start(port + 1);
        front = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // A cached pool, so an answer that waits does not hold up other requests.
        front.setExecutor(Executors.newCachedThreadPool());
        front.createContext("/api/", (HttpExchange exchange) -> {
            // For example, "/api/menu/list?page=2" becomes "menu/list?page=2".
            String request = exchange.getRequestURI().toString().substring("/api/".length());
            String body = answers.apply(request);
            int status = 200;
            if (body == null) {
                // A null answer forwards the same path and query to the stub on port + 1, using
                // the connection's default GET.
                HttpURLConnection stub = (HttpURLConnection) new URL("http://127.0.0.1:" + (port + 1) + "/api/" + request).openConnection();
                status = stub.getResponseCode();
                // Error statuses carry their body on the error stream. Status and body are passed
                // back unchanged.
                try (InputStream in = status < 400 ? stub.getInputStream() : stub.getErrorStream()) {
                    // The "\\A" delimiter makes the whole stream a single token.
                    body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
                }
            }
            // The length is taken in bytes, not characters, so multi-byte UTF-8 text matches the
            // declared length.
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        front.start();
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Starts the package's launcher activity, as Android's launcher would.
     */
    protected static ActivityController<Activity> launch() throws ClassNotFoundException {
        // The intent comes from the manifest's launcher entry, and its component names the
        // activity class to build.
        Intent intent = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        @SuppressWarnings("unchecked")
        Class<Activity> type = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        // setup takes the activity through create, start, resume and visible.
        return Robolectric.buildActivity(type, intent).setup();
    }

    protected static <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup();
    }

    /**
     * Lets the main thread run (posted and delayed work, server answers) until the condition
     * holds.
     */
    protected static void waitFor(String what, Callable<Boolean> condition) {
        // A 15-second deadline. fail throws an AssertionError, which is an Error, so it passes the
        // catch below unchanged.
        long end = System.currentTimeMillis() + 15000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting for " + what);
                }
                // Advances the paused main looper by 20 ms of its own clock, running posted and
                // delayed work that falls due.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                // A real sleep gives background threads, such as the servers and HTTP calls, time
                // to answer.
                Thread.sleep(5);
            }
        } catch (Exception e) {
            // An exception from the condition ends the wait as a failure that names what was
            // awaited.
            throw new AssertionError(what, e);
        }
    }

    protected static void idle() {
        // Runs the main-thread work due within the next 100 ms of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    protected static Intent nextStarted(Activity activity) {
        // Takes the next intent the activity started, or null if there is none.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The titles shown by a news list (or any list of text rows). */
    protected static List<String> rows(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Null items, such as those of header rows, are skipped.
            if (item != null) {
                titles.add(item instanceof com.drabetro.cloud.entities.NewItem
                        ? ((com.drabetro.cloud.entities.NewItem) item).getTitle() : item.toString());
            }
        }
        return titles;
    }

    protected static PullToRefreshListView newsList(Fragment page) {
        // The page's view must already be created.
        return (PullToRefreshListView) page.getView().findViewById(R.id.newslistview);
    }

    /** The texts of a view group's children, e.g. the tabs of a tab bar. */
    protected static List<String> texts(ViewGroup group) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView) {
                texts.add(((TextView) child).getText().toString());
            } else if (child instanceof ViewGroup) {
                // Nested groups are read depth-first in child order, so a tab's LinearLayout
                // contributes its TextView's name.
                texts.addAll(texts((ViewGroup) child));
            }
        }
        return texts;
    }

    /** The pages (child fragments) that a fragment holds, in the order they were added. */
    protected static List<Fragment> children(Fragment fragment) {
        return fragment.getChildFragmentManager().getFragments();
    }

    protected static Fragment tabFragment(FragmentActivity activity, int menuId) {
        // Tab fragments are tagged with the menu id as a string: 1 becomes "1".
        return activity.getSupportFragmentManager().findFragmentByTag("" + menuId);
    }
}
