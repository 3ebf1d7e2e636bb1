/*
 * Runs the old-phone side of the pairing check: it generates an eight-character code, sends it to
 * the peer as command 1045, and shows one character per TextView. A filter on the processor's
 * chain waits for the peer's verdict, returning result 0 for 1046 and 1 for 1047. The back key
 * offers to stop with result 2. The code and a recreate flag are kept in the saved state, so a
 * recreated screen shows the same code without generating or sending a new one.
 */
package com.oplus.melsaren.activity.oldphone;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.coui.appcompat.dialog.COUIAlertDialogBuilder;
import com.oplus.backuprestore.common.base.BaseStatusBarActivity;
import com.oplus.foundation.utils.DialogUtils;
import com.oplus.melsaren.msg.CommandMessage;
import com.oplus.melsaren.msg.MessageFactory;
import com.realme.backuprestore.R;

import app.filter.AbstractSender;
import app.filter.BaseFilter;
import app.filter.FilterChain;

import app.backup.util2.DialogHelper;
import util.VerifyCodeGenerator;

import app.log.Logger;

import melsaren.send.BaseSendProcessor;
import melsaren.send.PluginProcessFactory;

public class MelsaRenVerifyCodeActivity extends BaseStatusBarActivity implements DialogHelper.DialogFactory {

    /**
     * Ids of the eight digit views in display order; showVerifyCode writes chars[i] into
     * digitViewIds[i], so this length must match the eight-character check there.
     */
    private final int[] digitViewIds = new int[]{
        R.id.verify_code_number1,
        R.id.verify_code_number2,
        R.id.verify_code_number3,
        R.id.verify_code_number4,
        R.id.verify_code_number5,
        R.id.verify_code_number6,
        R.id.verify_code_number7,
        R.id.verify_code_number8
    };

    /**
     * True only when onCreate gets a saved state holding the flag from onSaveInstanceState; it
     * decides whether a new code is generated and sent.
     */
    private boolean recreated = false;

    private BaseSendProcessor channel;
    private VerifyCodeFilter filter;

    /**
     * The code shown on screen and sent to the peer; it is saved under "key_verifycode" across
     * recreation.
     */
    private String verifyCode;

    /**
     * Only id 2030 yields a dialog; any other id returns null.
     */
    @Override
    public Dialog createDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            // confirmation dialog for stopping the connection
            case 2030:
                dialog = new COUIAlertDialogBuilder(this, com.oplus.sauaar.R.style.COUIAlertDialog_Bottom)
                        .setWindowGravity(DialogUtils.getWindowGravity(this))
                        .setNeutralButton(R.string.phone_clone_confirm_stop_connectting, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Logger.info("MelsaRenVerifyCodeActivity", "DLG_MELSAREN_STOP_CONNECTTING");
                                // Stopping from this side reports result 2, because on this screen
                                // 0 and 1 carry the peer's success and failure.
                                Intent data = new Intent();
                                data.putExtra("verify_code_result", 2);
                                setResult(RESULT_OK, data);
                                finish();
                            }
                        }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).create();
                break;
        }
        return dialog;
    }

    /**
     * Example: the code "AB12CD34" puts "A" in the first view through "4" in the eighth; a code of
     * any other length is logged and no view is changed.
     */
    private void showVerifyCode() {
        char[] chars = verifyCode.toCharArray();
        if (chars.length != 8) {
            Logger.error("MelsaRenVerifyCodeActivity", "setVerifyCode: Wrong verify code length");
            return;
        }
        for (int i = 0; i < digitViewIds.length; i++) {
            TextView textView = this.findViewById(digitViewIds[i]);
            textView.setText(String.valueOf(chars[i]));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.verify_code_layout);

        // A saved state means recreation, so the flag and code written in onSaveInstanceState are
        // read back here.
        if (savedInstanceState != null) {
            recreated = savedInstanceState.getBoolean("recreate", false);
            verifyCode = savedInstanceState.getString("key_verifycode");
        }

        filter = new VerifyCodeFilter();
        // Mode 0 is requested here, while the new-phone check screen asks for mode 1.
        channel = PluginProcessFactory.create(this, 0);
        FilterChain stream = channel.getFilterChain();
        String name = filter.getName();
        // Removing by name before putting keeps a single filter under "MelsaRenVerifyCodeFilter",
        // even if an earlier one is still registered.
        stream.remove(name);
        stream.put(name, filter);

        Logger.debug("MelsaRenVerifyCodeActivity", "onCreate: " + recreated);

        // Only a fresh start generates and sends a code; a recreated screen keeps the restored
        // one, so the peer's copy and the displayed code still match.
        if (!recreated) {
            verifyCode = VerifyCodeGenerator.generateCode();
            channel.sendMessage(MessageFactory.INSTANCE.createStringCommand(
                    1045, verifyCode));
        }
        // Runs on both paths, so the code is shown again after recreation.
        showVerifyCode();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (filter != null) {
            // Detaches the filter by name so this destroyed instance no longer acts on 1046 or
            // 1047.
            channel.getFilterChain().remove(filter.getName());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Logger.debug("MelsaRenVerifyCodeActivity", "onSaveInstanceState");
        // The flag is written on every save, so any onCreate that receives this bundle counts as a
        // recreation.
        outState.putBoolean("recreate", true);
        outState.putString("key_verifycode", verifyCode);
        super.onSaveInstanceState(outState);
    }

    @Override
    @NonNull
    public String getToolbarTitle() {
        return getString(R.string.phone_clone_old_phone);
    }

    @Override
    public void onBackPressed() {
        // Back opens confirm dialog 2030 instead of finishing.
        DialogHelper.showDialogWithoutCancel(this, 2030);
    }



    /**
     * 验证码过滤器
     */
    class VerifyCodeFilter extends BaseFilter {
        /**
         * Only CommandMessage instances are inspected: 1046 finishes with result 0 and 1047 with
         * result 1, and after the switch every message, of any type, is handed to the base
         * implementation.
         */
        @Override
        public void dispatchMessage(FilterChain.FilterDispatcher chain, AbstractSender sender, Context context) throws Exception {
            if (sender instanceof CommandMessage) {
                CommandMessage consumeMessage = (CommandMessage) sender;
                switch (consumeMessage.getCommand()) {
                    // verification succeeded on the new phone
                    case 1046:
                        Intent data = new Intent();
                        data.putExtra("verify_code_result", 0);
                        setResult(RESULT_OK, data);
                        finish();
                        break;
                    // verification failed on the new phone
                    case 1047:
                        Intent failIntent = new Intent();
                        failIntent.putExtra("verify_code_result", 1);
                        setResult(RESULT_OK, failIntent);
                        finish();
                        break;
                }
            }
            super.dispatchMessage(chain, sender, context);
        }

        @Override
        public String getName() {
            return "MelsaRenVerifyCodeFilter";
        }
    }
}
