// Stands in for the vendor account SDK's client (com.heytap.usercenter.accountsdk): there is no
// account service here, so the client only keeps its configuration and nobody is signed in.
package com.heytap.usercenter.accountsdk;

public final class AccountAgentClient {
    private static final AccountAgentClient INSTANCE = new AccountAgentClient();

    private volatile AccountSDKConfig config;

    private AccountAgentClient() {
    }

    public static AccountAgentClient get() {
        return INSTANCE;
    }

    public void init(AccountSDKConfig config) {
        if (config == null || config.context == null) {
            throw new IllegalArgumentException("AccountSDKConfig needs a context");
        }
        this.config = config;
    }

    public AccountSDKConfig getConfig() {
        return config;
    }
}
