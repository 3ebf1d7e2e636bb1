/*
 * Pairs a file path with an MD5 string as a TypedPacket and converts it to and from JSON with
 * Gson. Gson writes the instance fields under their Java names, so incoming JSON must use the keys
 * mFilePath and mMD5. The static TAG and COMMAND_ID are not serialized.
 */
package com.oplus.melsaren.file.transfer;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import app.log.Logger;
import app.clone.filter.DebugFlags;
import app.transfer.protocol.TypedPacket;

public class Md5Response extends TypedPacket {
    private static final String TAG = "Md5Response";
    public static final int COMMAND_ID = -100;

    private String mFilePath;
    private String mMD5;

    public Md5Response(String filePath, String md5) {
        mFilePath = filePath;
        mMD5 = md5;
    }

    /**
     * Returns null instead of throwing when the JSON is malformed, so callers must check for null.
     * Both log lines appear only when DebugFlags.enabled is set.
     */
    public static Md5Response fromJson(String json) {
        Md5Response response = null;
        try {
            response = new Gson().fromJson(json, Md5Response.class);
        } catch (JsonSyntaxException e) {
            if (DebugFlags.enabled) {
                Log.d(TAG, "Parse Md5Response from json error: " + json);
            }
            if (DebugFlags.enabled) {
                Logger.w(TAG, "fromJson exception :" + e.getMessage());
            }
        }
        return response;
    }

    public static String toJson(Md5Response response) {
        return new Gson().toJson(response);
    }

    @Override
    public String toString() {
        return "Response: (" + mFilePath + ", " + mMD5 + ")";
    }

    public String getFilePath() {
        return mFilePath;
    }

    public String getMd5() {
        return mMD5;
    }

    public void setFilePath(String filePath) {
        this.mFilePath = filePath;
    }

    public void setMd5(String md5) {
        this.mMD5 = md5;
    }
}
