/*
 * Lazily created singleton that holds no user state itself: every query and change is forwarded to
 * TextbookDao. hasUser, isLogin and isLoggedIn give the same answer; getUser matches
 * getCurrentUser, and setUser matches saveUser.
 */
package com.calneria.nordarix.util;

import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.database.TextbookDao;
import com.calneria.nordarix.model.UserBean;

public class UserManager {

    public static UserManager instance;

    private UserManager() { }

    public static UserManager getInstance() {
        if (instance == null) {
            synchronized (UserManager.class) {
                if (instance == null) {
                    instance = new UserManager();
                }
            }
        }
        return instance;
    }

    public UserBean getCurrentUser() {
        return TextbookDao.getInstance(SPUtils.getApp()).getUser();
    }

    /**
     * Being logged in means only that TextbookDao returns a non-null user; nothing else, such as a
     * token, is checked here.
     */
    public boolean hasUser() {
        return TextbookDao.getInstance(SPUtils.getApp()).getUser() != null;
    }

    public boolean isLogin() {
        return hasUser();
    }

    public boolean isLoggedIn() {
        return hasUser();
    }

    public UserBean getUser() {
        return getCurrentUser();
    }

    public void setUser(UserBean user) {
        saveUser(user);
    }

    public void clearUser() {
        TextbookDao.getInstance(SPUtils.getApp()).clearUser();
    }

    public void saveUser(UserBean user) {
        TextbookDao.getInstance(SPUtils.getApp()).saveUser(user);
    }
}
