package melsaren.send;

import android.content.Context;

import app.transfer.protocol.FileClient;
import app.transfer.protocol.FileServer;

/**
 * The phone-clone processors of the process, one per side: brType 0 is the old phone (backup and
 * send, over a FileClient), brType 1 the new phone (receive and restore, over a FileServer).
 */
public final class PluginProcessFactory {
    private static BaseSendProcessor sSendProcessor;
    private static BaseSendProcessor sReceiveProcessor;

    private PluginProcessFactory() {
    }

    public static synchronized BaseSendProcessor create(Context context, int brType) {
        Context app = context.getApplicationContext() == null ? context : context.getApplicationContext();
        if (brType == 0) {
            if (sSendProcessor == null) {
                BaseSendProcessor processor = new MelsaRenSendProcessor(app, 0);
                processor.setFileTransfer(FileClient.getInstance(processor));
                sSendProcessor = processor;
            }
            return sSendProcessor;
        }
        if (sReceiveProcessor == null) {
            BaseSendProcessor processor = new BaseSendProcessor(app, 1);
            processor.setFileTransfer(FileServer.getInstance(processor));
            sReceiveProcessor = processor;
        }
        return sReceiveProcessor;
    }

    public static BaseSendProcessor getProcessor(Context context, int brType) {
        return create(context, brType);
    }

    public static BaseSendProcessor getPluginProcessor(Context context, int brType) {
        return create(context, brType);
    }
}
