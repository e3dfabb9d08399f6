/*
 * Login state changed; isLogin reads the flag EnabledEvent stores.
 */
package com.calneria.nordarix.event;

public class LoginEvent extends EnabledEvent {
    public LoginEvent(boolean login) {
        super(login);
    }

    public boolean isLogin() {
        return getEnabled();
    }
}
