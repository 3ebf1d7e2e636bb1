/*
 * Uncaught-exception handler that records crash statistics and reports the exception, then
 * forwards it to the previously saved default handler. getInstance lazily creates one shared
 * instance. installDefaultHandler stores the current default handler in previousHandler, which
 * uncaughtException later calls.
 */
package transfer;

import android.content.Context;

import com.oplus.melsaren.utils.StatisticsUtils;

import java.util.HashMap;

import app.log.Logger;
import app.backup.util.StatisticsHelper;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
   public static CrashHandler instance;
   public Context context;
   public Thread.UncaughtExceptionHandler previousHandler;

   public CrashHandler(Context context) {
      this.context = context;
   }

   public static synchronized CrashHandler getInstance(Context context) {
      if (instance == null) {
         // Only the first caller's context is kept; contexts passed on later calls are ignored.
         instance = new CrashHandler(context);
      }
      return instance;
   }

   public void installDefaultHandler() {
      previousHandler = Thread.getDefaultUncaughtExceptionHandler();
   }

   @Override
   public void uncaughtException(Thread thread, Throwable throwable) {
      try {
         if (StatisticsUtils.isAsNewPhone()) {
            StatisticsUtils.clearNewPhoneRoll();
            StatisticsUtils.errorEnd();
         } else {
            StatisticsUtils.addOp(new StatisticsUtils.OpFlow(381).setIsKeyOp(true));
            StatisticsUtils.saveKey(context);
            StatisticsUtils.stopAndCommit(context);
         }
         if (throwable != null) {
            String message = throwable.getMessage();
            HashMap<String, String> map = new HashMap<>();
            // getMessage may return null, and HashMap accepts a null value.
            map.put("EXCEPTION_INFO", message);
            Logger.error("CrashHandler", "uncaughtException ", throwable);
            StatisticsHelper.reportEvent(context, "change_over_app_exception_occured", map);
         }
      } catch (Exception e) {
         // Errors during reporting are logged here so that the finally block still forwards the
         // crash.
         Logger.w("CrashHandler", "uncaughtException exception :" + e.getMessage());
      } finally {
         // Always pass the crash on to the previous handler and rethrow
         if (previousHandler != null && throwable != null) {
            // Skipped when installDefaultHandler has not run or when no earlier handler existed.
            previousHandler.uncaughtException(thread, throwable);
         }
         throw new RuntimeException(StatisticsHelper.getExceptionMessage(), throwable);
      }
   }
}
