package stream;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/** The stream the plugins write backup files with: a file output stream on a path, file or descriptor. */
public class AppConfOutputStream extends FileOutputStream {

    public AppConfOutputStream(String path) throws FileNotFoundException {
        super(path);
    }

    public AppConfOutputStream(File file) throws FileNotFoundException {
        super(file);
    }

    public AppConfOutputStream(File file, boolean append) throws FileNotFoundException {
        super(file, append);
    }

    public AppConfOutputStream(FileDescriptor fd) {
        super(fd);
    }
}
