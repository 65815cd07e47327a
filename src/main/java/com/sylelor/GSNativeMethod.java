package com.sylelor;

/**
 * The game's notification entry points. Both methods are native and JNI binds them by name, so
 * the package, class and method names must stay as the native side expects.
 */
public class GSNativeMethod {

    public native static void postNotificationMessage(String eventName);
    public native static void postNotificationMessageWithValue(String eventName, String value);
}
