// Stands in for the vendor account SDK's entry points (com.heytap.usercenter.accountsdk): with no
// vendor account app, the account settings page is the system's add-account screen.
package com.heytap.usercenter.accountsdk;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

public final class AccountAgent {
    private AccountAgent() {
    }

    /**
     * Opens the account settings for the app; throws ActivityNotFoundException when the phone has
     * no such screen.
     */
    public static void startAccountSettingActivity(Context context, String packageName) {
        Intent intent = new Intent(Settings.ACTION_ADD_ACCOUNT);
        intent.putExtra(Intent.EXTRA_PACKAGE_NAME, packageName);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
