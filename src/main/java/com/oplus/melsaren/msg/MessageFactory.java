/*
 * A single enum instance builds command and file messages with the matching messageType: 1 for
 * commands and 0 for files. Static helpers join and split arguments with SPLITER. Commands are
 * always created with async false. The file factories fill a FileMessage.Builder, and the extras
 * variant also copies a map into the message and records the token as an extra.
 */
package com.oplus.melsaren.msg;

import java.io.File;
import java.util.Map;

public enum MessageFactory {
    INSTANCE;

    /**
     * string命令的分隔符
     */
    protected static final String SPLITER = "&_&";

    MessageFactory() {
    }

    /**
     * Joins the same way as CommandMessage.joinArgs: null or empty input gives the empty string,
     * and {"x","y"} gives "x&_&y".
     */
    public static String joinArgs(String[] args) {
        StringBuilder sb = new StringBuilder();
        if (args != null && args.length > 0) {
            int len = args.length;
            for (int i = 0; i < len; i++) {
                if (i == len - 1) {
                    sb.append(args[i]);
                } else {
                    sb.append(args[i]).append(SPLITER);
                }
            }
        }
        return sb.toString();
    }

    /**
     * String.split drops trailing empty parts, and an empty string yields a single empty element.
     */
    public static String[] splitArgs(String argsString) {
        if (argsString == null) {
            return null;
        }
        return argsString.split(SPLITER);
    }

    public CommandMessage createStringCommand(int command, String argsString) {
        CommandMessage commandMessage = new CommandMessage(command, argsString, false);
        commandMessage.setMessageType(1);
        return commandMessage;
    }

    public CommandMessage createArrayCommand(int command, String[] args) {
        CommandMessage commandMessage = new CommandMessage(command, args, false);
        commandMessage.setMessageType(1);
        return commandMessage;
    }

    /**
     * No token is set here, so the message carries none unless one is set later.
     */
    public FileMessage createFileMessage(File file, String targetPath, String originPath,
                                         String sourcePath, int source) {
        FileMessage.Builder builder = new FileMessage.Builder();
        builder.setFile(file);
        builder.setTargetPath(targetPath);
        builder.setSource(source);
        builder.setOriginPath(originPath);
        builder.setSourcePath(sourcePath);
        FileMessage fileMessage = builder.build();
        fileMessage.setMessageType(0);
        return fileMessage;
    }

    public FileMessage createFileMessageWithToken(File file,
                                                  String targetPath, String originPath, String sourcePath, int source, String token) {
        return createFileMessageWithExtras(file, targetPath, originPath, sourcePath,
                source, token, null);
    }

    public FileMessage createFileMessageWithExtras(File file,
                                                   String targetPath, String originPath, String sourcePath, int source, String token,
                                                   Map<String, String> extras) {
        FileMessage.Builder builder = new FileMessage.Builder();
        builder.setFile(file);
        builder.setTargetPath(targetPath);
        builder.setSource(source);
        builder.setToken(token);
        builder.setOriginPath(originPath);
        builder.setSourcePath(sourcePath);
        FileMessage fileMessage = builder.build();
        fileMessage.setMessageType(0);

        // Each entry goes through putExtra, so entries with empty keys or values are skipped.
        if (extras != null && !extras.isEmpty()) {
            for (Map.Entry<String, String> entry : extras.entrySet()) {
                fileMessage.putExtra(entry.getKey(), entry.getValue());
            }
        }

        // Put last, so a non-empty token replaces any "token" key from extras. A null or empty
        // token is dropped by putExtra, and any "token" entry from extras then stays.
        fileMessage.putExtra("token", token);
        return fileMessage;
    }
}
