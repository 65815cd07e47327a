/*
 * Declares one native method that returns a string for a given URL prefix.
 */
package com.zentefen.texas.Communication;

public class GetHost {
    public native static String getChangeUrl(String urlPrefix);
}
