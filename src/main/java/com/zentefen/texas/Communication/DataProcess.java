/*
 * Frames outgoing command strings and hands them to native code. sendString queues a native log
 * call on the GL thread, then passes the command to the shared instance's socketSendString.
 * socketSendString prepends a one-digit serial, appends a NUL terminator and calls the native
 * notifyTargetSocketResult. When mEnableErrorLog is set, the framed string is also posted on the
 * GL thread as a NotifyLoginErrorLog notification.
 */
package com.zentefen.texas.Communication;

import com.zentefen.texas.Data.ProfileData;
import com.zentefen.texas.GameInstance;

public class DataProcess {
    private static final String TAG = "DataProcess";

    private static boolean mEnableErrorLog = false;

    private static void Log(final int level, final String message) {
    }

    /**
     * A per-instance counter, guarded by the synchronized socketSendString.
     */
    private int socketSendSerial = 0;

    public native static String getNeedDrt();
    public native static void logSendSocketString(String needLogMsg);

    public synchronized void socketSendString(String Command)
    {
        try {
            // The post-increment uses the old value: with the serial at 9 and Command "LOGIN",
            // this produces "9LOGIN\0", the counter becomes 10, and the next line wraps it to 0.
            final String SocketString = String.format("%d%s\0", socketSendSerial++, Command);
            // serial prefix cycles through 0-9
            socketSendSerial = socketSendSerial % 10;
            notifyTargetSocketResult(SocketString);
            if (mEnableErrorLog) {
                final String logString = String.format("Socket=%s", SocketString);
                GameInstance.getSharedInstance().runOnGLThread(
                        new Runnable() {
                            @Override
                            public void run() {
                                ProfileData.postNotificationMessageWithValue("NotifyLoginErrorLog", logString);
                            }
                        }
                );
            }
        } catch (Exception e) {
            // ignore
        }
    }

    public static void sendString(final String cmdString) {
        GameInstance.getSharedInstance().runOnGLThread(
                new Runnable() {
                    @Override
                    public void run() {
                        DataProcess.logSendSocketString(cmdString);
                    }
                }
        );
        GameInstance.getSharedInstance().getDataProcess().socketSendString(cmdString);
    }

    public native void notifyTargetSocketResult(String SocketString);
}
