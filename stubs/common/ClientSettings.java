// Stand-in for the sign-in service's client settings: the account a client acts for.
package common;

public class ClientSettings {
    private final String accountName;

    public ClientSettings(String accountName) {
        this.accountName = accountName;
    }

    public String getAccountName() {
        return accountName;
    }
}
