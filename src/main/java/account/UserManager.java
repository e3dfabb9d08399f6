package account;

import com.calneria.nordarix.model.UserBean;
import com.google.gson.Gson;

/**
 * The signed-in user (kept by com.calneria.nordarix.util.UserManager) seen as a UserInfo.
 */
public class UserManager {

    public static UserInfo getCurrentUser() {
        UserBean user = com.calneria.nordarix.util.UserManager.getInstance().getCurrentUser();
        Gson gson = new Gson();
        return user == null ? null : gson.fromJson(gson.toJson(user), UserInfo.class);
    }
}
