/*
 * Holds a version record and converts it to and from a text form of CRLF-separated lines.
 * serialize writes name, summary, detail, versionCode, version and flag in that order, and parse
 * reads the lines back by position into this same object. hint only feeds toShortString, a display
 * string, and is not serialized.
 */
package app.melsaren;

import android.text.TextUtils;

import com.oplus.foundation.utils.Version;

import app.log.Logger;

public class VersionCodeInfo {

    private static final String TAG = "QCode";
    public String detail;
    public String summary;
    public Version version;

    public String name;

    public int versionCode;

    public String hint;
    /**
     * -1 means unset; isEnabled treats it as enabled, since only 0 means disabled.
     */
    public int flag = -1;

    public String toShortString() {
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(hint)) {
            // E.g. hint "Update" starts the text with "Update?"; a null or empty hint leaves just
            // the line break.
            sb.append(hint).append("?");
        } else {
            sb.append("");
        }
        sb.append("\r\n");
        sb.append(summary).append("\r\n");
        sb.append(detail);

        return sb.toString();
    }

    public String serialize() {
        StringBuilder sb = new StringBuilder();
        sb.append(name).append("\r\n");
        sb.append(summary).append("\r\n");
        sb.append(detail).append("\r\n");
        sb.append(versionCode).append("\r\n");
        // A null version becomes an empty line so the flag stays on the sixth line.
        sb.append(version != null ? version.toCompactString(true) : "").append("\r\n");
        sb.append(flag).append("\r\n");
        return sb.toString();
    }

    public VersionCodeInfo parse(String s) {
        try {
            // Position decides the field, so lines must come in the order serialize writes them.
            // split drops trailing empty strings, so when the last lines are missing, those fields
            // keep their previous values.
            String array[] = s.split("\r\n");
            for (int i = 0, l = array.length; i < l; i++) {
                String v = array[i];
                switch (i) {
                    case 0:
                        setName(v);
                        break;
                    case 1:
                        setSummary(v);
                        break;
                    case 2:
                        setDetail(v);
                        break;
                    case 3:
                        setVersionCode(Integer.parseInt(v));
                        break;
                    case 4:
                        Version version = new Version();
                        version.parse(v);
                        setVersion(version);
                        break;
                    case 5:
                        // 1 sets flag 1; any other number sets flag 0.
                        setEnabled(Integer.parseInt(v) == 1);
                        break;
                    default:
                        Logger.w(TAG, "invalid version string" + v);
                }

            }
        } catch (Exception e) {
            // A bad number stops parsing at that line; fields already set keep their new values
            // and the rest keep their old ones.
            Logger.e(TAG, "QCode string do not match!!!");
        }
        return this;
    }

    public void setEnabled(boolean b) {
        if (b) {
            flag = 1;
        } else {
            flag = 0;
        }
    }

    public boolean isEnabled() {
        return flag != 0;
    }

    public String getDetail() {
        return detail;
    }


    public String getSummary() {
        return summary;
    }


    public Version getVersion() {
        return version;
    }


    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }


    public void setHint(String h) {
        hint = h;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setVersion(Version version) {
        this.version = version;
    }
}
