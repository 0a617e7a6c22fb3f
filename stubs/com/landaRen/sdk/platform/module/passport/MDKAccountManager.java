// Stand-in for the passport account store: it keeps the one signed-in account in memory.
package com.landaRen.sdk.platform.module.passport;

public class MDKAccountManager {
    private static Account currentAccount;

    public static Account getCurrentAccount() {
        return currentAccount;
    }

    public static void setCurrentAccount(Account account) {
        currentAccount = account;
    }
}
