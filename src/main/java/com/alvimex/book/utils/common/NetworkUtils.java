/*
 * Exposes the app's NetworkUtils under this package, adding no members.
 */
package com.alvimex.book.utils.common;

public class NetworkUtils extends com.calneria.nordarix.util.NetworkUtils {
}
