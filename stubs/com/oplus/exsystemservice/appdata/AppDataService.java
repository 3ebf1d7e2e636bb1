// Stand-in for the vendor's privileged app-data system service (IOplusAppDataService). It does the
// file work itself with the rights of this process: copy, rename, delete, tar/untar (through the
// system's tar tool), chmod/chown, listing and opening files, and clearing a package's data dir.
// Whoever plays the system registers it under "oplus_app_data_service".
package com.oplus.exsystemservice.appdata;

import android.app.ActivityThread;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.PosixFilePermission;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

public class AppDataService extends IOplusAppDataService.Stub {
    public static final String SERVICE_NAME = "oplus_app_data_service";
    /** Entry types of getAppDataFileList, as in dirent: a directory, a regular file, a link. */
    static final int TYPE_DIR = 4;
    static final int TYPE_FILE = 8;
    static final int TYPE_LINK = 10;

    private static final PosixFilePermission[] MODE_BITS = {
        PosixFilePermission.OTHERS_EXECUTE, PosixFilePermission.OTHERS_WRITE, PosixFilePermission.OTHERS_READ,
        PosixFilePermission.GROUP_EXECUTE, PosixFilePermission.GROUP_WRITE, PosixFilePermission.GROUP_READ,
        PosixFilePermission.OWNER_EXECUTE, PosixFilePermission.OWNER_WRITE, PosixFilePermission.OWNER_READ
    };

    private boolean started;

    @Override
    public synchronized int start() {
        started = true;
        return 0;
    }

    @Override
    public synchronized boolean stop() {
        started = false;
        return true;
    }

    @Override
    public int backup(String srcPath, String destPath) {
        return copy(new File(srcPath).toPath(), new File(destPath).toPath());
    }

    @Override
    public int restore(String srcPath, String destPath) {
        return copy(new File(srcPath).toPath(), new File(destPath).toPath());
    }

    @Override
    public int rename(String srcPath, String destPath) {
        File dest = new File(destPath);
        File parent = dest.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return -1;
        }
        if (dest.exists() && delete(dest.toPath()) != 0) {
            return -1;
        }
        return new File(srcPath).renameTo(dest) ? 0 : -1;
    }

    @Override
    public int deleteFileOrFolder(String path) {
        return delete(new File(path).toPath());
    }

    /** There is no SELinux labelling off the device: the path only has to exist. */
    @Override
    public int updateSelinuxContext(String path) {
        return new File(path).exists() ? 0 : -1;
    }

    /** Archives [srcPath] under its own name, so it unpacks as one folder again. */
    @Override
    public int tar(String srcPath, String tarPath, boolean compress, String[] excludePaths) {
        File src = new File(srcPath);
        File parent = src.getAbsoluteFile().getParentFile();
        if (!src.exists() || parent == null) {
            return -1;
        }
        File tarParent = new File(tarPath).getAbsoluteFile().getParentFile();
        if (tarParent != null && !tarParent.exists() && !tarParent.mkdirs()) {
            return -1;
        }
        List<String> command = new ArrayList<>();
        command.add("tar");
        command.add(compress ? "-czf" : "-cf");
        command.add(new File(tarPath).getAbsolutePath());
        addExcludes(command, excludePaths);
        command.add("-C");
        command.add(parent.getPath());
        command.add(src.getName());
        return run(command);
    }

    @Override
    public int unTar(String tarPath, String destPath, boolean compressed, String[] excludePaths) {
        File dest = new File(destPath);
        if (!new File(tarPath).isFile() || (!dest.exists() && !dest.mkdirs())) {
            return -1;
        }
        List<String> command = new ArrayList<>();
        command.add("tar");
        command.add(compressed ? "-xzf" : "-xf");
        command.add(new File(tarPath).getAbsolutePath());
        addExcludes(command, excludePaths);
        command.add("-C");
        command.add(dest.getAbsolutePath());
        return run(command);
    }

    /** [mode] holds the permission bits; a [uid] or [gid] of -1 keeps the owner or group. */
    @Override
    public int setFilePermission(String path, int mode, int uid, int gid) {
        Path file = new File(path).toPath();
        try {
            Set<PosixFilePermission> permissions = EnumSet.noneOf(PosixFilePermission.class);
            for (int bit = 0; bit < MODE_BITS.length; bit++) {
                if ((mode & (1 << bit)) != 0) {
                    permissions.add(MODE_BITS[bit]);
                }
            }
            Files.setPosixFilePermissions(file, permissions);
            if (uid >= 0) {
                Files.setAttribute(file, "unix:uid", uid, LinkOption.NOFOLLOW_LINKS);
            }
            if (gid >= 0) {
                Files.setAttribute(file, "unix:gid", gid, LinkOption.NOFOLLOW_LINKS);
            }
            return 0;
        } catch (IOException | RuntimeException e) {
            return -1;
        }
    }

    @Override
    public List<OPlusFileWrapper> getAppDataFileList(String path) {
        File[] children = new File(path).listFiles();
        if (children == null) {
            return null;
        }
        List<OPlusFileWrapper> list = new ArrayList<>();
        for (File child : children) {
            int type = Files.isSymbolicLink(child.toPath()) ? TYPE_LINK : child.isDirectory() ? TYPE_DIR : TYPE_FILE;
            list.add(new OPlusFileWrapper(type, child.getAbsolutePath(), type == TYPE_DIR ? 0L : child.length()));
        }
        return list;
    }

    @Override
    public ParcelFileDescriptor openAppDataFile(String path) throws RemoteException {
        try {
            return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
        } catch (IOException e) {
            return null;
        }
    }

    /** Empties the package's data folder (the folder itself stays), then answers the observer. */
    @Override
    public void clearAppUserData(String packageName, PackageDataObserver observer) throws RemoteException {
        boolean succeeded = false;
        Context context = ActivityThread.currentApplication();
        try {
            if (context != null) {
                File dataDir = new File(context.getPackageManager().getApplicationInfo(packageName, 0).dataDir);
                succeeded = true;
                File[] children = dataDir.listFiles();
                if (children != null) {
                    for (File child : children) {
                        succeeded &= delete(child.toPath()) == 0;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            succeeded = false;
        }
        if (observer != null) {
            observer.onRemoveCompleted(packageName, succeeded);
        }
    }

    private static void addExcludes(List<String> command, String[] excludePaths) {
        if (excludePaths != null) {
            for (String exclude : excludePaths) {
                if (exclude != null && !exclude.isEmpty()) {
                    command.add("--exclude=" + exclude);
                }
            }
        }
    }

    private static int run(List<String> command) {
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            return process.waitFor() == 0 ? 0 : -1;
        } catch (IOException e) {
            return -1;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return -1;
        }
    }

    /** Copies a file or a whole folder onto [dest], replacing what is there. */
    private static int copy(Path src, Path dest) {
        if (!Files.exists(src, LinkOption.NOFOLLOW_LINKS)) {
            return -1;
        }
        try (Stream<Path> walk = Files.walk(src)) {
            for (Path from : (Iterable<Path>) walk::iterator) {
                Path to = dest.resolve(src.relativize(from).toString());
                if (Files.isDirectory(from, LinkOption.NOFOLLOW_LINKS)) {
                    Files.createDirectories(to);
                } else {
                    if (to.getParent() != null) {
                        Files.createDirectories(to.getParent());
                    }
                    Files.copy(from, to, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES,
                        LinkOption.NOFOLLOW_LINKS);
                }
            }
            return 0;
        } catch (IOException | RuntimeException e) {
            return -1;
        }
    }

    private static int delete(Path path) {
        if (!Files.exists(path, LinkOption.NOFOLLOW_LINKS)) {
            return 0;
        }
        try (Stream<Path> walk = Files.walk(path)) {
            List<Path> all = new ArrayList<>();
            walk.forEach(all::add);
            for (int i = all.size() - 1; i >= 0; i--) {
                Files.delete(all.get(i));
            }
            return 0;
        } catch (IOException | RuntimeException e) {
            return -1;
        }
    }
}
