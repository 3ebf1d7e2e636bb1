/*
 * Runs the new-phone side of a pairing check: the user types a code on a VerifyCodeInputView, and
 * it is compared with the code passed in the launching intent under "verify_code". A match sends
 * command 1046 to the peer through the processor from PluginProcessFactory and closes the screen
 * after one second. A third mismatch sends 1047 and returns result 0. Two listeners, a filter on
 * the processor's chain and a WifiAp callback, each end the screen with result 2, and the back key
 * offers to stop with result 1. Both listeners are added in onCreate and removed in onDestroy.
 */
package com.oplus.melsaren.activity.newphone;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.coui.appcompat.dialog.COUIAlertDialogBuilder;
import com.oplus.backuprestore.common.base.BaseStatusBarActivity;
import com.oplus.foundation.utils.DialogUtils;
import com.oplus.melsaren.activity.view.VerifyCodeInputView;
import com.oplus.melsaren.connect.WifiAp;
import com.oplus.melsaren.msg.MessageFactory;
import com.realme.backuprestore.R;

import app.filter.BaseFilter;
import app.filter.FilterChain;

import app.backup.util2.DialogHelper;

import app.log.Logger;

import melsaren.send.BaseSendProcessor;
import melsaren.send.PluginProcessFactory;

import connect.ConnectStateAdapter;

import java.util.Map;

public class MelsaRenVerifyCodeCheckActivity extends BaseStatusBarActivity implements DialogHelper.DialogFactory {
    /**
     * Expected code from the launching intent; it stays null when there is no intent or no
     * "verify_code" extra.
     */
    private String verifyCode;
    private BaseSendProcessor channel;
    private VerifyCodeInputView inputView;
    private TextView failTextView;
    private ConnectionStateListener connectionListener;

    /**
     * Counts wrong complete entries within this instance and is never reset, so mismatches add up
     * until the third one ends the check.
     */
    private int failCount;

    /**
     * WifiAp callback whose onResume reports result 2 to the caller; it unregisters itself before
     * finishing, so no further callbacks reach a finishing activity.
     */
    private ConnectStateAdapter hotspotListener = new ConnectStateAdapter() {
        /**
         * Called when the hotspot client disconnects.
         */
        @Override
        public void onResume() {
            Logger.info("MelsaRenVerifyCodeCheckActivity", "onHotspotClientDisconnected()");
            Intent data = new Intent();
            data.putExtra("verify_code_result", 2);
            setResult(RESULT_OK, data);
            WifiAp.getInstance().removeCallback(hotspotListener);
            finish();
        }
    };

    /**
     * Builds the dialog for an id passed through DialogHelper; only 2030 yields a dialog, and any
     * other id returns null.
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
                                Logger.info("MelsaRenVerifyCodeCheckActivity", "DLG_MELSAREN_STOP_CONNECTTING");
                                // Stopping from this side reports result 1, distinct from 0 (three
                                // failures) and 2 (link lost).
                                Intent data = new Intent();
                                data.putExtra("verify_code_result", 1);
                                setResult(RESULT_OK, data);
                                finish();
                            }
                        }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            // Cancel adds no action of its own, so the user stays on the input
                            // screen.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).create();
                break;
        }
        return dialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            verifyCode = intent.getStringExtra("verify_code");
        }
        this.connectionListener = new ConnectionStateListener();
        // Mode 1 is requested here, while the old-phone code screen asks for mode 0.
        channel = PluginProcessFactory.create(this, 1);
        FilterChain stream = channel.getFilterChain();
        String name = connectionListener.getName();
        // Removing by name before putting drops any filter already held under that name, so the
        // chain keeps one listener for this screen.
        stream.remove(name);
        stream.put(name, connectionListener);

        setContentView(R.layout.verify_code_check_layout);
        failTextView = findViewById(R.id.tv_code_check_fail);
        inputView = findViewById(R.id.verify_code_check_view);
        inputView.setInputCompleteListener(new VerifyCodeInputView.InputCompleteListener() {
            @Override
            public void onInputComplete(String content) {
                // Without an expected code the input is only logged: nothing is sent and failCount
                // is not touched.
                if (!TextUtils.isEmpty(verifyCode)) {

                    if (verifyCode.equals(content)) {
                        // A match sends 1046 and finishes 1000 ms later through the input view's
                        // message queue; unlike the other exits it sets no result, and the return
                        // skips the failure handling below.
                        channel.sendMessage(MessageFactory.INSTANCE.createStringCommand(
                                1046,
                                "success"
                        ));

                        inputView.postDelayed(() -> MelsaRenVerifyCodeCheckActivity.this.finish(), 1000L);
                        return;
                    }

                    // A mismatch clears the entry after a delay and shows the failure text, which
                    // onInputStarted hides again when the next entry begins.
                    inputView.clearInputDelayed();
                    failTextView.setVisibility(View.VISIBLE);
                    failCount++;

                    // Example: three wrong codes take failCount to 1, 2, then 3; on the third,
                    // 1047 is sent and the caller gets result 0, while the first two leave the
                    // screen open.
                    if (failCount >= 3) {
                        channel.sendMessage(MessageFactory.INSTANCE.createStringCommand(
                                1047,
                                "fail"
                        ));

                        Intent data = new Intent();
                        data.putExtra("verify_code_result", 0);
                        setResult(RESULT_OK, data);
                        finish();
                    }
                } else {
                    Logger.warn("MelsaRenVerifyCodeCheckActivity", "onCreate, mVerifyCode is invalid");
                }
            }

            @Override
            public void onInputStarted() {

                failTextView.setVisibility(View.GONE);
            }
        });

        // Registered last in onCreate; it is removed both in onDestroy and inside the callback
        // itself.
        WifiAp.getInstance().addCallback(hotspotListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // connectionListener is set in onCreate, so this detaches this screen's filter from the
        // processor's chain by its name.
        if (connectionListener != null) {
            channel.getFilterChain().remove(connectionListener.getName());
        }
        WifiAp.getInstance().removeCallback(hotspotListener);
    }

    @Override
    @NonNull
    public String getToolbarTitle() {
        return getString(R.string.phone_clone_new_phone);
    }

    @Override
    public void onBackPressed() {
        // Back does not finish directly; it opens dialog 2030, whose confirm button returns result
        // 1.
        DialogHelper.showDialogWithoutCancel(this, 2030);
    }

    /****************************************
     * 观察者类
     */
    class ConnectionStateListener extends BaseFilter {
        ConnectionStateListener() {
        }

        /**
         * Receives the connection state code; the base handling runs first, then state 3 ends the
         * screen with result 2, the same result the WifiAp callback gives.
         */
        @Override
        public void connectionStateChanged(FilterChain.FilterDispatcher filterDispatcher, int i, Map<String, Object> map, Context context) throws Exception {
            Logger.info("MelsaRenVerifyCodeCheckActivity", "connectionStateChanged:" + i);
            super.connectionStateChanged(filterDispatcher, i, map, context);
            if (i == 3) {
                Intent data = new Intent();
                data.putExtra("verify_code_result", 2);
                setResult(RESULT_OK, data);
                finish();
            }
        }
    }
}
