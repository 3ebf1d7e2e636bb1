// Stands in for the vendor account SDK's configuration (com.heytap.usercenter.accountsdk):
// it only carries the application context the client is set up with.
package com.heytap.usercenter.accountsdk;

import android.content.Context;

public class AccountSDKConfig {
    public final Context context;

    private AccountSDKConfig(Builder builder) {
        this.context = builder.context;
    }

    public static class Builder {
        private Context context;

        public Builder context(Context context) {
            this.context = context;
            return this;
        }

        public AccountSDKConfig create() {
            return new AccountSDKConfig(this);
        }
    }
}
