/*
 * Copies a sender-supplied last-modified time onto received files. onMessage puts each non-skipped
 * FileMessage into messageQueue, and two worker threads started in the constructor take from it. A
 * worker calls setLastModified only for messages from source 1 or 6 whose target is a media or
 * model file and whose "last_modify_time" extra is positive. Workers start and messages are queued
 * only when RUtilCompat reports support. stop sets stopped, interrupts the workers and removes
 * this filter from the session's chain; it runs on finish or on command 13.
 */
package app.receive;

import android.content.Context;
import android.text.TextUtils;

import app.filter.AbstractSender;
import app.filter.BaseFilter;
import app.filter.FilterChain;
import app.log.Logger;

import com.oplus.backuprestore.compat.media.MediaFileCompat;
import com.oplus.backuprestore.compat.utils.RUtilCompat;
import com.oplus.melsaren.file.transfer.FileInfo;
import com.oplus.melsaren.msg.CommandMessage;
import com.oplus.melsaren.msg.FileMessage;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import melsaren.send.BaseSendProcessor;

/**
 * 修改文件创建时间，只有模型和媒体文件才修改创建时间
 */
public class ModifyFileCreateTimeFilter extends BaseFilter {

    /**
     * LinkedBlockingQueue is unbounded by default, so put in onMessage does not wait for the
     * workers; messages pile up here if the workers fall behind.
     */
    public final BlockingQueue<FileMessage> messageQueue = new LinkedBlockingQueue<>();
    public final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        // Only newThread touches this counter, so threads are named with 1, 2 and so on, in the
        // order the cached pool creates them.
        public int count;
        @Override
        public Thread newThread(Runnable runnable) {
            int i1 = ++count;
            return new Thread(runnable, "ModifyFileCreateTimeFilter " + i1);
        }
    });
    /**
     * Volatile because workers read it in their loop while stop writes it from another thread.
     */
    public volatile boolean stopped;
    public boolean mSupportModifyTime;
    public BaseSendProcessor session;

    public ModifyFileCreateTimeFilter(BaseSendProcessor session) {
        this.session = session;
        // 获取是否支持修改时间能力
        mSupportModifyTime = RUtilCompat.getInstance().isSupported();
        if (mSupportModifyTime) {
            // Both workers take from the same queue, so each message is handled by exactly one of
            // them.
            for (int index = 0; index < 2; index++) {
                executor.execute(new ModifyTimeWorker());
            }
        }
        Logger.info("ModifyFileCreateTimeFilter", " new ModifyFileCreateTimeFilter mSupportModifyTime =" + mSupportModifyTime);
    }

    /**
     * For "scene.GLB", the text after the last dot is "GLB", which matches ignoring case, so the
     * result is true. For "a/b" there is no dot and the result is false. For "file." the extension
     * is empty and the result is false.
     */
    public final boolean isModelFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        } else {
            int index = path.lastIndexOf('.');
            if (index < 0) {
                return false;
            } else {
                String extension = path.substring(index + 1);
                return "gltf".equalsIgnoreCase(extension) ||  "glb".equalsIgnoreCase(extension);
            }
        }
    }

    public final boolean isMediaFile(String path) {
        return MediaFileCompat.getInstance().isImageFile(path) ||
                MediaFileCompat.getInstance().isAudioFile(path) ||
                MediaFileCompat.getInstance().isVideoFile(path) ||
                MediaFileCompat.getInstance().isDocumentFile(path);
    }

    public void stop() {
        stopped = true;
        if (executor != null) {
            // shutdownNow interrupts workers blocked in take, which sends them out of their loop
            // through the InterruptedException branch.
            executor.shutdownNow();
        }
        if (session != null) {
            session.getFilterChain().remove(getFilterName());
        }
    }

    @Override
    public void onFinish(FilterChain.FilterDispatcher dispatcher, Context context) throws Exception {
        super.onFinish(dispatcher, context);
        stop();
        Logger.info("ModifyFileCreateTimeFilter", "allCancel quitRunnableAndRemoveFilter");
    }

    @Override
    public void onMessage(FilterChain.FilterDispatcher dispatcher, AbstractSender sender, Context context) throws Exception {
        super.onMessage(dispatcher, sender, context);
        // Once the executor is shut down, file messages are no longer queued.
        if (mSupportModifyTime && (sender instanceof FileMessage) && !executor.isShutdown()) {
            FileMessage fileMessage = (FileMessage) sender;
            FileInfo fileInfo = fileMessage.getFileInfo();
            if (fileInfo == null) {
                Logger.w("ModifyFileCreateTimeFilter", "messageReceived, error! fileInfo == null!!");
            } else {
                // 跳过的文件不修改时间
                if (!fileInfo.isSkipSaveFile()) {
                    // put can throw InterruptedException, which leaves through this method's
                    // throws clause.
                    messageQueue.put(fileMessage);
                } else {
                    Logger.d("ModifyFileCreateTimeFilter", "messageReceived, file is skip, also skip modify time:" + fileInfo.getRealFileSavePath());
                }
            }
        } else if (sender instanceof CommandMessage && ((CommandMessage) sender).getCommand() == 13) {
            // Command 13 triggers the same shutdown as onFinish.
            stop();
        }
    }

    @Override
    public String getFilterName() {
        return "ModifyFileCreateTimeFilter";
    }

    public class ModifyTimeWorker implements Runnable {
        @Override
        public void run() {
            FileMessage fileMessage;
            String extra;
            // stopped is checked only between messages; a worker blocked in take waits for a
            // message or an interrupt.
            while (!stopped) {
                try {
                    fileMessage = messageQueue.take();
                } catch (InterruptedException e) {
                    Logger.w("ModifyFileCreateTimeFilter", "interrupt quit");
                    break;
                }
                // 只处理来源类型为 1 或 6 的媒体及模型文件
                int source = fileMessage.getSource();
                if ((source != 1 && source != 6)
                        || (!isMediaFile(fileMessage.getTargetPath()) && !isModelFile(fileMessage.getTargetPath()))) {
                    continue;
                }
                try {
                    // The extra is in seconds. "1500" parses to 1500 and is applied. "0" or a
                    // negative value is skipped. Non-numeric text throws NumberFormatException,
                    // which is ignored. NoSuchMethodError is swallowed too, so neither ends the
                    // worker thread.
                    extra = fileMessage.getExtra("last_modify_time");
                    if (!TextUtils.isEmpty(extra)) {
                        long timeStamp = Long.parseLong(extra);
                        if (timeStamp > 0) {
                            // 按秒设置最后修改时间
                            RUtilCompat.getInstance().setLastModified(fileMessage.getTargetPath(), timeStamp, TimeUnit.SECONDS);
                        }
                    }
                } catch (NumberFormatException | NoSuchMethodError ignored) {
                }
            }
        }
    }
}
