/*
 * Gives every app test a running local shop server and a fresh session pointed at it. Before each
 * test, the FileProvider root cache is cleared, the server starts, the session singleton is
 * rebuilt for the current application, and its server_url is set to the server's base address.
 * After each test the server stops. Subclasses call login to store an account's credentials, then
 * use waitFor or awaitAdvancing to pump the main looper until asynchronous answers have been
 * applied.
 */
package com.w38s;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.w38s.data.AppSession;
import com.w38s.stub.ShopServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

// a test of the app against the shop server stand-in, started on a free port of 127.0.0.1
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
    protected ShopServer server;
    protected AppSession session;

    // a new application per test: the session singleton must follow it
    public static AppSession freshSession() throws Exception {
        // Setting the static instance field to null through reflection makes getInstance build a
        // new session bound to this test's application.
        java.lang.reflect.Field instance = AppSession.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        return AppSession.getInstance(RuntimeEnvironment.getApplication());
    }

    @Before
    public void startServer() throws Exception {
        // FileProvider keeps the cache root of the first test's application; each test has its own
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        // Port 0 lets the system pick any free port; baseUrl then reports the one actually used.
        server = ShopServer.start(0);
        session = freshSession();
        // commit writes synchronously, so the url is stored before any activity reads it.
        session.getPreferences().edit().putString("server_url", server.baseUrl()).commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    // the user is logged in as after StartupActivity loaded the account
    protected void login(String username) {
        session.setUsername(username);
        // The token is issued by the server for this username, so requests sent with it are
        // accepted.
        session.setToken(server.token(username));
        session.setUserId(username);
    }

    // idles with the clock moving on, so that frames run (with the Choreographer paused)
    static void advance() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    static void awaitAdvancing(BooleanSupplier condition) throws InterruptedException {
        waitFor(() -> {
            // Unlike waitFor, each pass also moves the looper clock 50 ms, which conditions
            // waiting on delayed tasks or frames need.
            advance();
            return condition.getAsBoolean();
        });
    }

    // runs the main looper until the condition holds (OkHttp answers arrive from another thread)
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Each pass drains the main looper and then checks the condition. Once ten seconds of wall
        // time pass, the assertion fails the test with "timed out". The 20 ms sleep gives network
        // threads time to post their results before the next pass.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
