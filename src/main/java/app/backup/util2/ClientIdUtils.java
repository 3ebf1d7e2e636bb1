/*
 * Gives the app a client ID. initClientId reads it from private preferences, or creates and stores
 * one on first use. getClientId returns the cached value, which is "" until initClientId has run.
 */
package app.backup.util2;

import android.content.Context;
import android.content.SharedPreferences;

import app.crypto.BackupCrypto;
import app.log.Logger;

import java.util.Objects;

public final class ClientIdUtils {
  public static String clientId = "";

  public static String initClientId(final Context context) {
     Objects.requireNonNull(context,"context is null.");
     SharedPreferences sp = context.getSharedPreferences("sp_random_id_name", Context.MODE_PRIVATE);
     clientId = sp.getString("sp_random_id", "000000000000000");
     // The fifteen-zero string is the preference default, so it means no ID has been stored yet.
     // commit writes synchronously before the ID is returned.
     if (clientId.equals("000000000000000")) {
         String newRandomId = BackupCrypto.randomString(8);
         clientId = newRandomId;
         sp.edit().putString("sp_random_id", clientId).commit();
     }
     Logger.info("ClientIdUtils", "init " + clientId);
     return clientId;
 }

  public static String getClientId() {
    String client = clientId;
    if (client != null) {
      return client;
    } 
    return "000000000000000";
  }
}
