/**
 * Stand-in for the game's native C++ library (libcocos2dcpp): that library is not part of this
 * repository. The Robolectric shadows in this package take the place of the Java native methods
 * and record here, in order, what the game is told; the state the game would keep and the values
 * only the game knows are plain fields a run can read and set.
 */
package nativegame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NativeGame {

    // State the game keeps.
    public static String sessionKey = "";
    public static String account = "";
    public static long money = 0;

    // Values only the game knows, settable by a run.
    public static int purchaseVersion = 0;
    public static int isContainer = 0;
    public static int gameNumber = 0;
    /** null means the application's package name. */
    public static String bundleId = null;
    public static String drt = "";
    public static String facebookOldSessionKey = "";

    private static final List<String> sMethods = new ArrayList<>();
    private static final List<Object[]> sArgs = new ArrayList<>();

    public static synchronized void record(String method, Object... args) {
        sMethods.add(method);
        sArgs.add(args == null ? new Object[] {null} : args.clone());
    }

    /** Each call as "method" or "method(arg1, arg2)", arrays via Arrays.toString, in order. */
    public static synchronized List<String> calls() {
        List<String> calls = new ArrayList<>();
        for (int i = 0; i < sMethods.size(); i++) {
            Object[] args = sArgs.get(i);
            if (args.length == 0) {
                calls.add(sMethods.get(i));
                continue;
            }
            StringBuilder sb = new StringBuilder(sMethods.get(i)).append('(');
            for (int a = 0; a < args.length; a++) {
                if (a > 0) sb.append(", ");
                sb.append(text(args[a]));
            }
            calls.add(sb.append(')').toString());
        }
        return calls;
    }

    /** The event names given to postNotificationMessage and postNotificationMessageWithValue, in order. */
    public static synchronized List<String> events() {
        List<String> events = new ArrayList<>();
        for (int i = 0; i < sMethods.size(); i++) {
            if (isPost(sMethods.get(i))) {
                events.add((String) sArgs.get(i)[0]);
            }
        }
        return events;
    }

    /** The value of the last postNotificationMessageWithValue(event, value), or null. */
    public static synchronized String lastValue(String event) {
        for (int i = sMethods.size() - 1; i >= 0; i--) {
            Object[] args = sArgs.get(i);
            if ("postNotificationMessageWithValue".equals(sMethods.get(i)) && event.equals(args[0])) {
                return (String) args[1];
            }
        }
        return null;
    }

    /** Forgets the calls and puts state and settable values back to their defaults. */
    public static synchronized void clear() {
        sMethods.clear();
        sArgs.clear();
        sessionKey = "";
        account = "";
        money = 0;
        purchaseVersion = 0;
        isContainer = 0;
        gameNumber = 0;
        bundleId = null;
        drt = "";
        facebookOldSessionKey = "";
    }

    private static boolean isPost(String method) {
        return "postNotificationMessage".equals(method) || "postNotificationMessageWithValue".equals(method);
    }

    private static String text(Object arg) {
        if (arg != null && arg.getClass().isArray()) {
            String s = Arrays.deepToString(new Object[] {arg});
            return s.substring(1, s.length() - 1);
        }
        return String.valueOf(arg);
    }
}
