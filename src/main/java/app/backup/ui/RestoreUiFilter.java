package app.backup.ui;

import android.content.Context;
import android.os.Bundle;

import com.oplus.backup.sdk.v2.host.PluginInfo;
import com.oplus.backuprestore.compat.broadcast.BroadcastCompat;
import com.oplus.backuprestore.compat.exsystemservice.appdata.AppDataServiceCompat;
import com.oplus.backuprestore.compat.os.LinearMotorVibratorCompat;
import com.oplus.backuprestore.compat.status.StatusManagerCompat;
import com.oplus.backuprestore.compat.utils.DeviceUtilCompat;
import com.oplus.foundation.activity.viewmodel.MainTitle;
import com.oplus.foundation.activity.viewmodel.PercentTitle;
import com.oplus.foundation.activity.viewmodel.SubTitle;
import com.realme.backuprestore.R;

import java.io.File;

import app.backup.util2.BackupContextHelper;
import app.backup.util2.BackupFileScanner;
import app.backup.util2.DeviceFlags;
import app.filter.FilterChain;
import app.log.Logger;
import plugin.process.AbsPluginProcessor;
import transfer.TransferCallback;
import transfer.TransferData;

public class RestoreUiFilter extends AbstractBrUiFilter {
    public RestoreUiFilter(Context context, TransferCallback callback) {
        super(context, callback);
    }


    @Override
    public int stateForResult(boolean success) {
        // 4 marks restore success; 10 is the shared failure state.
        return success ? 4 : 10;
    }

    @Override
    public int resultSubtitle(int maxCount, int completedCount) {
        if (maxCount == completedCount) {
            return R.string.state_restore_complete;
        }
        return R.string.phone_clone_app_restore_fail;
    }

    @Override
    public Bundle buildPluginParams(final TransferData taskParams) {
        Bundle ret = new Bundle();
        // Docs become the package list and files become the app names for the app plugin; null
        // lists are omitted.
        if (taskParams.selectedDocs != null) {
            String[] packages = new String[taskParams.selectedDocs.size()];
            for (int i = 0; i < taskParams.selectedDocs.size(); i++) {
                packages[i] = taskParams.selectedDocs.get(i);
            }
            ret.putStringArray("app_packages", packages);
        }
        if (taskParams.selectedFiles != null) {
            String[] packageNames = new String[taskParams.selectedFiles.size()];
            for (int i = 0; i < taskParams.selectedFiles.size(); i++) {
                packageNames[i] = taskParams.selectedFiles.get(i);
            }
            ret.putStringArray("app_name", packageNames);
        }
        return ret;
    }

    @Override
    public int state() {
        return 2;
    }

    @Override
    public void pluginCreated(FilterChain.FilterDispatcher dispatcher, PluginInfo pluginInfo, Bundle bundle, Context mc) throws Exception {
        // Pass the continue-restore flag on to the plugin.
        bundle.putBoolean("continue_restore", continueRestore);

        super.pluginCreated(dispatcher, pluginInfo, bundle, mc);
    }


    @Override
    public void allEnd(FilterChain.FilterDispatcher dispatcher, Bundle bundle, Context mc) throws Exception {
        super.allEnd(dispatcher, bundle, mc);
        Bundle b = new Bundle();
        boolean isSuccess = false;
        Context ctx = mc.getApplicationContext();
        isSuccess = isAllSuccessful();
        if (isSuccess) {
            //  Succeeded in Viewmodel display interface
            b.putInt("percent_visibility", 0);
            b.putBoolean("background_image", true);
            b.putInt("result_image", R.drawable.result_successed);
            b.putInt("result_image_visibility", 0);
            b.putParcelable("mainTitle", new MainTitle(R.string.restore_success));
            b.putBoolean("is_success", true);
            b.putParcelable("percent", new PercentTitle(String.format("%d", 100)));
            //Added stop button text changes
            b.putInt("stop_button_text", R.string.btn_completed);
            // The success subtitle is built from the selected plugins and the restore task; a null
            // result hides the subtitle.
            SubTitle title = BackupFileScanner.buildPreviewTitle(ctx,
                    new File(rootPath), selectedPlugins, taskParams);
            if (title != null) {
                b.putParcelable("subTitle", title);
            } else {
                b.putInt("subTitle_visibility", 8);
            }
        } else {
            b.putInt("percent_visibility", 0);
            b.putBoolean("background_image", false);
            b.putInt("result_image", R.drawable.result_failed);
            b.putInt("result_image_visibility", 0);
            b.putParcelable("mainTitle", new MainTitle(R.string.restore_fail));
            b.putInt("subTitle_visibility", 8);
            //Added stop button text changes
            b.putInt("stop_button_text", R.string.exit);
        }
        b.putInt("stop_button_text_enable", 1);
        b.putInt("in_process", 0);
        b.putInt("is_cancel", cancelFlag);
        callback.onComplete(b);
        Logger.d("RestoreUIFilter", "allEnd bundle" + bundle);
        pluginRunner.remove(getFilterName());
        AppDataServiceCompat.getInstance().stopService();
        LinearMotorVibratorCompat.getInstance().vibrate();

        Bundle extras = new Bundle();
        // The end broadcast's scene is 3 for a continued restore and 1 otherwise.
        extras.putInt("scene", continueRestore ? 3 :
                1);

        BroadcastCompat.getInstance().sendRestoreEndBroadcast(new Bundle(), extras);

        // The context refresh runs only on OxygenOS when the OS-version check fails.
        if (!DeviceUtilCompat.getInstance().isOplusOsAtLeast() && DeviceFlags.isOxygenOs()) {
            BackupContextHelper.refreshContext(ctx);
        }

        StatusManagerCompat.getInstance().setChangeoverStatus("0");
    }

    public void setContinueRestore(boolean continueRestore) {
        this.continueRestore = continueRestore;
    }

    @Override
    public void startTask(TransferData taskParams, AbsPluginProcessor absPluginProcessor) {
        this.taskParams = taskParams;
        // The processor's root path is set from the transfer ID before the shared startTask runs
        // it.
        absPluginProcessor.setRootPath(taskParams.transferId);
        super.startTask(taskParams, absPluginProcessor);
    }


    /**
     * Set through setContinueRestore before plugins are created; pluginCreated forwards it to each
     * plugin.
     */
    public boolean continueRestore;
    public TransferData taskParams;


}
