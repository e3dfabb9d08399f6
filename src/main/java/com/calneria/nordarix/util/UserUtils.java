/*
 * Returns UserManager.getInstance() unchanged, as a second way to reach that same instance.
 */
package com.calneria.nordarix.util;

public class UserUtils {

    public static UserManager getInstance() {
        return UserManager.getInstance();
    }
}
