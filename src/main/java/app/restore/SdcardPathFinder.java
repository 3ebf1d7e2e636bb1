/*
 * Resolves relative paths under an sdcard root one segment at a time, ignoring the case of file
 * names, and returns the absolute path of every match. When several entries differ only in case,
 * all of them are followed.
 */
package app.restore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.log.Logger;

public class SdcardPathFinder {

    public static List<String> findSdcardPaths(String[] relativePathList, File sdcardFile) {
        List<String> sdcardPathList = new ArrayList<>();
        if (sdcardFile == null) {
            return sdcardPathList;
        }
        if (relativePathList != null && relativePathList.length > 0) {
            List<File> fileList = new ArrayList<>();
            List<File> tempFileList = new ArrayList<>();
            for (String relativePath : relativePathList) {
                fileList.add(sdcardFile);
                // Each segment is compared with lower-cased child names, so a segment must be
                // lower case to match. For example, "dcim/camera" finds both DCIM/Camera and
                // dcim/Camera.
                String[] relativePathSplit = relativePath.split("/");
                for (String path : relativePathSplit) {
                    Logger.d("AppExBackupList", "getSdcardPathByRelativePathLowCase " + path);
                    // An empty level means there is no match, so the later segments are skipped
                    // and nothing is added for this path.
                    if (fileList.isEmpty()) {
                        break;
                    }
                    for (File parentNode : fileList) {
                        if (parentNode.isDirectory()) {
                            //去遍历temp下面的文件
                            parentNode.listFiles(pathname -> {
                                String name = pathname.getName();
                                if (name.toLowerCase().equals(path)) {
                                    tempFileList.add(pathname);
                                }
                                return false;
                            });
                        }
                    }
                    fileList.clear();
                    fileList.addAll(tempFileList);
                    tempFileList.clear();
                }
                Logger.info("AppExBackupList", "getSdcardPathByRelativePathLowCase " + fileList.size());
                if (!fileList.isEmpty()) {
                    for (File file : fileList) {
                        sdcardPathList.add(file.getAbsolutePath());
                    }
                }
                fileList.clear();
            }
        }
        return sdcardPathList;
    }
}
