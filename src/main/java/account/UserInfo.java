package account;

/**
 * The signed-in user as the textbook SDK's request headers see it: only its token.
 */
public class UserInfo {
    private String token;

    public UserInfo(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
