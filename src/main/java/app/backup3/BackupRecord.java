/*
 * A mutable record for one backup item that round-trips through a flat JSON object whose keys
 * match the field names. fromJson reads a key only when it is present, so missing keys keep the
 * defaults (null, false, 0). toJson always writes the boolean and numeric fields, and toString
 * returns the same text. Setters return this so calls can be chained while a record is built.
 */
package app.backup3;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BackupRecord {
    public String id;
    public String model;
    public String packageName;
    public boolean checked;
    public String uploadUri;
    public String downloadUri;
    public int result;
    public long fileSize;

    /**
     * Returns null for null or empty input, or for text that does not parse as a JSON object.
     * After that, each key is read on its own, so a value that cannot be converted is printed and
     * skipped while the rest still load. For example, {"id":"a","result":"x"} gives id "a" and
     * result 0.
     */
    public static BackupRecord fromJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        BackupRecord backupRecord = new BackupRecord();
        JSONObject j = null;
        try {
            // A parse failure leaves j null, and the check below turns that into a null return
            // instead of a half-filled record.
            j = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (j == null) {
            return null;
        }

        if (j.has("id")) {
            try {
                backupRecord.setId(j.getString("id"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (j.has("model")) {
            try {
                backupRecord.setModel(j.getString("model"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (j.has("packageName")) {
            try {
                backupRecord.setPackageName(j.getString("packageName"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (j.has("checked")) {
            try {
                backupRecord.setChecked(j.getBoolean("checked"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (j.has("uploadUri")) {
            try {
                backupRecord.setUploadUri(j.getString("uploadUri"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (j.has("downloadUri")) {
            try {
                backupRecord.setDownloadUri(j.getString("downloadUri"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (j.has("result")) {
            try {
                backupRecord.setResult(j.getInt("result"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // getLong keeps sizes above the int range; reading this with getInt would fail for them.
        if (j.has("fileSize")) {
            try {
                backupRecord.setFileSize(j.getLong("fileSize"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return backupRecord;
    }

    /**
     * org.json's put with a null value removes the key, so null string fields are left out of the
     * output. fromJson then leaves them null again, which keeps the round trip consistent.
     */
    public String toJson() {
        JSONObject j = new JSONObject();
        try {
            j.put("id", id);
            j.put("model", model);
            j.put("packageName", packageName);
            j.put("checked", checked);
            j.put("uploadUri", uploadUri);
            j.put("downloadUri", downloadUri);
            j.put("result", result);
            j.put("fileSize", fileSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return j.toString();
    }

    public String getDownloadUri() {
        return downloadUri;
    }

    public String getId() {
        return id;
    }

    public String getModel() {
        return model;
    }

    public BackupRecord setChecked(boolean checked) {
        this.checked = checked;
        return this;
    }

    public BackupRecord setDownloadUri(String downloadUri) {
        this.downloadUri = downloadUri;
        return this;
    }

    public BackupRecord setFileSize(long fileSize) {
        this.fileSize = fileSize;
        return this;
    }

    public BackupRecord setId(String id) {
        this.id = id;
        return this;
    }

    public BackupRecord setModel(String model) {
        this.model = model;
        return this;
    }

    public BackupRecord setPackageName(String packageName) {
        this.packageName = packageName;
        return this;
    }

    public BackupRecord setResult(int result) {
        this.result = result;
        return this;
    }

    public BackupRecord setUploadUri(String uploadUri) {
        this.uploadUri = uploadUri;
        return this;
    }

    @Override
    public String toString() {
        return toJson();
    }
}
