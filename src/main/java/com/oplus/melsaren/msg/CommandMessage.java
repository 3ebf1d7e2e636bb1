/*
 * Holds a numbered command with its arguments, stored either as an array or as one string joined
 * with MessageFactory.SPLITER. The constructor used decides which form is stored, and getArgs and
 * getArgsString build the other form on first request and cache it. Only the command and the
 * joined string cross a Parcel, so async, messageType and priority are not restored on the
 * receiving side.
 */
package com.oplus.melsaren.msg;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import app.filter.AbstractSender;

import java.util.Arrays;

public class CommandMessage extends AbstractSender implements Parcelable {
    /** The commands the receivers switch on by name; the numbers are the ones the senders send. */
    public static final int APP_SELECT_PACKAGE = 7;
    public static final int APP_SELECT_APPLICATION = 8;
    public static final int APP_SELECT_TYPE = 9;
    public static final int INIT_COUNT_MAP = 10;
    public static final int TRANSMISSION_COMPLETED = 13;
    public static final int CREATE_MULTI_USER = 14;
    public static final int INIT_BACKUP_SIZE = 16;
    public static final int USER_CANCEL_STOP_RECONNECT = 26;
    public static final int TRANSFORM_EXTRA_FIELD = 50;
    public static final int VERSION = 1000;
    public static final int CHECK_VERIFY_CODE = 1045;
    public static final int OLD_PHONE_PREPARE_RECEIVE_OPTIMIZE_POLICY = 1080;
    public static final int OLD_ONE_PLUS_VERSION = 2020;
    public static final int INIT_BACKUP_FOLDER = 28;
    public static final int OLD_PHONE_THIRD_SETTING_UNSELECTED_WHEN_PHONE_CLONE = 1102;
    public static final int SYNC_BEST_AP_CHANNEL = 1103;

    public int command;
    private String[] args;
    private String argsString;
    public boolean async;
    /** 1 for a command; file messages are 0. */
    public int messageType;
    /** A positive priority sends the command with flag 16 (ahead of queued files). */
    public int priority;

    public CommandMessage() {
    }

    /**
     * Splits argsString on the first call and caches the result, and returns null when neither
     * form was set. Splitting drops trailing empty entries, so an array {"a", ""} joined to "a&_&"
     * comes back as {"a"}.
     */
    public String[] getArgs() {
        if (args == null) {
            args = splitArgs(argsString);
        }
        return args;
    }

    /**
     * Joins and caches args when no string was given. With no args at all the cached result is the
     * empty string, and a later getArgs then yields one empty element.
     */
    public String getArgsString() {
        if (argsString == null) {
            argsString = joinArgs(args);
        }
        return argsString;
    }

    /**
     * Puts SPLITER between elements but not after the last, so {"a","b","c"} gives "a&_&b&_&c"; a
     * null element is written as "null".
     */
    public final String joinArgs(String[] args) {
        StringBuilder sb = new StringBuilder();
        if (args != null && args.length > 0) {
            int len = args.length;
            for (int i = 0; i < len; i++) {
                if (i == len - 1) {
                    sb.append(args[i]);
                } else {
                    sb.append(args[i]).append(MessageFactory.SPLITER);
                }
            }
        }
        return sb.toString();
    }

    @NonNull
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("CommandMessage [mCommand=").append(command).append(", ");
        if (argsString != null) {
            sb.append("mArgsString=").append(argsString).append(", ");
        }
        if (args != null) {
            // Prints at most the first ten arguments.
            sb.append("mArgs=").append(Arrays.asList(args).subList(0, Math.min(args.length, 10)))
                    .append(", ");
        }
        sb.append("mAsync=").append(async).append("]");
        return sb.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(command);
        // Always writes the joined form, whichever form was stored; an array is joined through
        // getArgsString, which also caches the result.
        dest.writeString(args != null ? getArgsString() : argsString);
    }

    public CommandMessage(int command, String[] args, boolean async) {
        this.command = command;
        this.args = args;
        this.async = async;
    }

    public CommandMessage(int command, String argsString, boolean async) {
        this.command = command;
        this.argsString = argsString;
        this.async = async;
    }

    public static final Parcelable.Creator<CommandMessage> CREATOR =
            new Parcelable.Creator<CommandMessage>() {
                @Override
                public CommandMessage createFromParcel(Parcel source) {
                    int command = source.readInt();
                    String argsString = source.readString();
                    // Rebuilt from the string form, so args are split lazily later and async
                    // always reads false.
                    return new CommandMessage(command, argsString, false);
                }

                @Override
                public CommandMessage[] newArray(int size) {
                    return new CommandMessage[size];
                }
            };

    /**
     * SPLITER contains no regex metacharacters, so String.split treats it literally.
     */
    public static String[] splitArgs(String argsString) {
        if (argsString == null) {
            return null;
        }
        return argsString.split(MessageFactory.SPLITER);
    }

    public int getCommand() {
        return command;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public int getPriority() {
        return priority;
    }
}
