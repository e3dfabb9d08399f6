package account;

public class UserInfo {
    private String token;

    public String getToken() {
        return token;
    }
}
