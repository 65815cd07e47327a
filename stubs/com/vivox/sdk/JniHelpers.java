/**
 * Stand-in for the Vivox SDK's JniHelpers (not the real SDK): loads the named native libraries and
 * answers whether all of them loaded. No Vivox library ships here, so voice chat reports unsupported.
 */
package com.vivox.sdk;

import android.content.Context;

public class JniHelpers {

    /** What the last init was given, for a run to read. */
    public static String[] lastLibraries;
    public static String lastArgument;

    /** argument is passed as null by the game and not used here. */
    public static boolean init(Context context, String argument, String[] libs) {
        lastArgument = argument;
        lastLibraries = libs;
        boolean allLoaded = true;
        for (String lib : libs) {
            try {
                System.loadLibrary(lib);
            } catch (UnsatisfiedLinkError e) {
                allLoaded = false;
            }
        }
        return allLoaded;
    }
}
