/*
 * Keeps one static AccountDelegate; the getter returns null until a setter call stores one.
 */
package delegate;

public class DelegateManager {

    private static AccountDelegate accountDelegate;

    public static void setAccountDelegate(AccountDelegate delegate) {
        accountDelegate = delegate;
    }

    public static AccountDelegate getAccountDelegate() {
        return accountDelegate;
    }
}
