package data;

import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowParcelFileDescriptor;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The host's OS pipe: Robolectric's pipe is a temp file, and its dup(FileDescriptor) copies what
 * has been written so far. Here a pipe's read side, when dup'ed, is the whole stream: it opens once
 * the write side has closed, as a pipe's reader reads up to the writer's close.
 */
@Implements(ParcelFileDescriptor.class)
public class ShadowPipe extends ShadowParcelFileDescriptor {
    private static final Map<FileDescriptor, ParcelFileDescriptor[]> PIPES = new ConcurrentHashMap<>();

    @Implementation
    protected static ParcelFileDescriptor[] createPipe() throws IOException {
        ParcelFileDescriptor[] pipe = ShadowParcelFileDescriptor.createPipe();
        PIPES.put(pipe[0].getFileDescriptor(), pipe);
        return pipe;
    }

    @Implementation
    protected static ParcelFileDescriptor dup(FileDescriptor fd) throws IOException {
        ParcelFileDescriptor[] pipe = PIPES.remove(fd);
        if (pipe == null) {
            return ShadowParcelFileDescriptor.dup(fd);
        }
        File file = ReflectionHelpers.getField(Shadow.extract(pipe[0]), "origFile");
        while (!(Boolean) ReflectionHelpers.getField(Shadow.extract(pipe[1]), "closed")) {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }
}
