/*
 * Base for app tests under Robolectric: subclasses start LSGame, hand it JSON commands through the
 * bridge as if from the game, and read back what native passed to the game's sendSdkCmd. send
 * idles the main looper so posted work finishes before assertions; sent and lastSent return the
 * results. Tests that need a network use serve for a loopback HTTP server. After every test,
 * endProcess stops those servers and clears four singleton fields.
 */
package cn.raldetia.pdk.mi;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.game.app.ScreenHelper;
import com.raldetia.egret.sdk.core.SdkManager;
import com.sun.net.httpserver.HttpServer;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import org.json.JSONObject;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import engine.bridge.core.JsBridge;
import runtime.loader.core.RuntimeLoader;

/** Starts the game screen as the app does, plays the game's side through the bridge stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
    /**
     * Thread-safe because the server's handler threads append while the test thread reads.
     */
    protected final List<String> queries = new CopyOnWriteArrayList<>();
    private final List<HttpServer> servers = new ArrayList<>();

    /** Singletons live as long as the process; each test is a new process. */
    @After
    public void endProcess() throws Exception {
        for (HttpServer server : servers) server.stop(0);
        // Each listed class must declare a static field named instance; nulling it makes the next
        // getInstance build a fresh object, so no state carries into the next test.
        for (Class<?> c : new Class<?>[]{SdkManager.class, RuntimeLoader.class, MiCommplatform.class, ScreenHelper.class}) {
            Field instance = c.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    protected LSGame startGame() {
        return Robolectric.buildActivity(LSGame.class).setup().get();
    }

    protected static JsBridge bridge() {
        return SdkManager.getInstance().jsBridge;
    }

    protected static void send(String command) {
        bridge().callFromJs("sendSdkCmd", command);
        idle();
    }

    /** What native sent the game through sendSdkCmd, oldest first. */
    protected static List<JSONObject> sent() throws Exception {
        List<JSONObject> sent = new ArrayList<>();
        // callsTo gives the argument of each sendSdkCmd call, and each one is parsed as a JSON
        // object.
        for (String s : bridge().callsTo("sendSdkCmd")) sent.add(new JSONObject(s));
        return sent;
    }

    protected static JSONObject lastSent() throws Exception {
        List<JSONObject> sent = sent();
        return sent.isEmpty() ? null : sent.get(sent.size() - 1);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void waitFor(BooleanSupplier condition) throws Exception {
        // Polls every 10 ms for up to 10 seconds, idling the main looper first each time so
        // callbacks posted from worker threads run before the condition is checked.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            idle();
            if (condition.getAsBoolean()) return;
        }
        fail("timed out");
    }

    /** A local server for the game's server: each request's path and query is kept; a null reply is a 500. */
    protected String serve(Function<String, byte[]> reply) throws Exception {
        // Port 0 lets the system choose a free port, which the returned base URL then reports.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            // A request without a query is recorded with the text null after the question mark.
            queries.add(exchange.getRequestURI().getPath() + "?" + query);
            byte[] body = reply.apply(query);
            // A length of -1 sends no body, which goes with the 500 status.
            exchange.sendResponseHeaders(body == null ? 500 : 200, body == null ? -1 : body.length);
            if (body != null) exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        servers.add(server);
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Runs the action and asserts that it ends the process. */
    protected static void assertExits(Runnable action) {
        SecurityManager previous = System.getSecurityManager();
        // checkPermission allows everything, so installing and later restoring the manager is not
        // blocked; only checkExit is refused.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit");
            }
        });
        try {
            action.run();
            // fail throws an AssertionError, which is not a RuntimeException, so it passes through
            // the catch below.
            fail("the process did not end");
        } catch (RuntimeException e) {
            Throwable t = e;
            while (t != null && !"exit".equals(t.getMessage())) t = t.getCause();
            assertTrue("ended the process: " + e, t != null);
        } finally {
            System.setSecurityManager(previous);
        }
    }
}
