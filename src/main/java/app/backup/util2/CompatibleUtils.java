/*
 * Wraps platform calls that differ by SDK level or device. It binds the process to a network and
 * builds notification builders with a channel on Oreo and later. It checks connectivity and
 * reaches OplusWifiManager through reflection to query or enable 160M 5G modes. Each reflective
 * helper degrades to false or -1 when the class or its result is missing, and the enable call also
 * reports its result to statistics.
 */
package app.backup.util2;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;

import app.backup.util.StatisticsHelper;
import app.log.Logger;
import app.log.SdkVersions;

import com.oplus.backup.sdk.v2.common.utils.ReflectUtils;
import com.realme.backuprestore.R;

import java.util.HashMap;
import java.util.Map;

public class CompatibleUtils {

    private static final String LOG_TAG = "CompatibleUtils";

    /**
     * Bind the process to a network.
     */
    public static boolean bindNetwork(ConnectivityManager connectivityManager, Network network) {
        // With a null manager nothing is bound and false is returned.
        if (connectivityManager == null) {
            return false;
        }

        boolean result = false;
        // Marshmallow and later use bindProcessToNetwork, and Lollipop uses the static
        // setProcessDefaultNetwork. Below Lollipop neither branch runs and the result stays false.
        if (SdkVersions.isAtLeastMarshmallow()) {
            result = connectivityManager.bindProcessToNetwork(network);
        } else if (SdkVersions.isAtLeastLollipop()) {
            result = ConnectivityManager.setProcessDefaultNetwork(network);
        }

        return result;
    }

 /**
  * Requires a non-null context. On Oreo and later the returned builder is tied to
  * "phone_clone_channel", so the channel is created or updated here before any notification is
  * posted.
  */
 public static Notification.Builder createNotificationBuilder(Context context){
        Notification.Builder builder;
        if (SdkVersions.isAtLeastOreo()){
            String channelName = context.getString(R.string.phone_clone_notification_channel);
            NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Removes the older foreground channel ID on every call on Oreo and later.
            manager.deleteNotificationChannel("phone_clone_foreground_channel");
            NotificationChannel channel =  manager.getNotificationChannel("phone_clone_channel");
            // An existing channel gets its name refreshed from the current string resource.
            // createNotificationChannel with an existing ID updates the name but keeps the
            // importance already set on that channel.
            if (channel == null){
                  channel = new NotificationChannel("phone_clone_channel", channelName, NotificationManager.IMPORTANCE_HIGH);
            }else{
               channel.setName(channelName);
            }
            
            manager.createNotificationChannel(channel);
            builder =  new Notification.Builder(context,"phone_clone_channel");
        }else{
            // Before Oreo builders take no channel.
            builder = new Notification.Builder(context);
        }
        return  builder;
    }  

  /**
     * Determine whether to support 160M 5G software AP.
     * @return boolean true if support
     */
    public static boolean isSupport5g160MSoftAp(Context context) {
        // Null on devices without this class, and then the answer is false.
        Object oplusWifiManager = ReflectUtils.getClassObject(context, "android.net.wifi.OplusWifiManager");
        if (oplusWifiManager == null) {
            Logger.info(LOG_TAG, "isSupport5g160MSoftAp get OplusWifiManager is null");
            return false;
        }
        Object result = ReflectUtils.invoke(oplusWifiManager, oplusWifiManager.getClass(), "isSupport5g160MSoftAp", null, null);
        boolean isSupport = false;
        // A null result from the reflective call counts as not supported.
        if (result != null) {
            isSupport = (boolean) result;
        }

        Logger.info(LOG_TAG, "isSupport5g160MSoftAp result : " + isSupport);
        return isSupport;
    }

    /**
     * Enable 160M 5G tethering.
     */
    public static void enableSoftAp5g(Context context, boolean enable, int timeOut) {
        Object oplusWifiManager = ReflectUtils.getClassObject(context, "android.net.wifi.OplusWifiManager");
        if (oplusWifiManager == null) {
            Logger.info(LOG_TAG, "enable5g160MSoftAp get OplusWifiManager is null");
            return;
        }
        Object result = ReflectUtils.invoke(oplusWifiManager, oplusWifiManager.getClass(), "enable5g160MSoftAp",
                new Class[]{boolean.class, int.class}, new Object[]{enable, timeOut});

        // Stays -1 when the reflective call returns nothing, so the log and the statistics event
        // show -1.
        int callResult = -1;
        if (result != null) {
            callResult = (int) result;
        }
        Logger.info(LOG_TAG, "enable5g160MSoftAp result : " + callResult);
        Map<String, String> params = new HashMap<>(1);
        params.put("result_enable5g160MSoftAp", Integer.toString(callResult));
        // Sent for every call that reaches invoke, failures included, but not when the manager is
        // missing.
        StatisticsHelper.reportEvent(context.getApplicationContext(), "call_enable5g160MSoftAp", params);
    }

    /**
     * Determine whether to support 160M 5G STA when cloning.
     * @return boolean True is support.
     */
    public static boolean isMelsaRenSta5gSupported(Context context) {
        Object oplusWifiManager = ReflectUtils.getClassObject(context, "android.net.wifi.OplusWifiManager");
        if (oplusWifiManager == null) {
            Logger.info(LOG_TAG, "isSupport5g160MStaForMelsaRen get OplusWifiManager is null");
            return false;
        }
        // The STA query calls the method named isSupport5g160MStaForPhoneClone.
        Object result = ReflectUtils.invoke(oplusWifiManager, oplusWifiManager.getClass(), "isSupport5g160MStaForPhoneClone", null, null);
        boolean isSupport = false;
        if (result != null) {
            isSupport = (boolean) result;
        }

        Logger.info(LOG_TAG, "isSupport5g160MStaForMelsaRen result : " + isSupport);
        return isSupport;
    }


   public static boolean  isNetworkAvailable(Context context){
       boolean result = false;
       // Any exception, such as a null ConnectivityManager, is logged and yields false.
       try {
           ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
           NetworkInfo netInfo = manager.getActiveNetworkInfo();
           result = (netInfo != null && netInfo.isConnected());
       } catch (Exception e) {
           Logger.e(LOG_TAG,"isNetworkAvailable, exception:" + e.getMessage());
       }
       return result;
  } 
}
