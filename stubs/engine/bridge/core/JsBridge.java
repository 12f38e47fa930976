/*
 * Stand-in for the game engine's JS bridge (the engine itself is not shipped). It holds the root
 * layout the engine would draw the H5 game into, keeps every call native makes to the game in
 * order (callsTo), and lets a run play the game's side through callFromJs, which reaches the
 * interfaces native registered with setExternalInterface.
 */
package engine.bridge.core;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class JsBridge {
    public interface JsInterface {
        void call(String message);
    }

    private final FrameLayout rootLayout;
    private final HashMap<String, JsInterface> interfaces = new HashMap<>();
    private final List<String[]> calls = new ArrayList<>();

    public JsBridge(Context context) {
        rootLayout = new FrameLayout(context);
    }

    public FrameLayout getRootLayout() {
        return rootLayout;
    }

    public void setExternalInterface(String name, JsInterface jsInterface) {
        interfaces.put(name, jsInterface);
    }

    /** Native to the game: kept in order, as the game would receive it. */
    public void callJs(String function, String argument) {
        synchronized (calls) {
            calls.add(new String[]{function, argument});
        }
    }

    /** The game to native: what the engine does when the game calls a registered interface. */
    public void callFromJs(String name, String message) {
        JsInterface jsInterface = interfaces.get(name);
        if (jsInterface != null) {
            jsInterface.call(message);
        }
    }

    /** The arguments of every callJs to that function so far, oldest first. */
    public List<String> callsTo(String function) {
        List<String> arguments = new ArrayList<>();
        synchronized (calls) {
            for (String[] call : calls) {
                if (call[0].equals(function)) {
                    arguments.add(call[1]);
                }
            }
        }
        return arguments;
    }

    public void resume() {
        // the stand-in has no engine loop to resume
    }

    public void destroy() {
        // the stand-in has no engine resources to free
    }
}
