/*
 * Maps file extensions to integer media-type codes for a path. On the first lookup, initialize
 * fills a shared static map from an XML list. Debug builds read that list from a file in internal
 * storage, or from the bundled asset when the file is missing; other builds use the bundled asset
 * unless the ROM update content provider supplies a list with a higher version. parseXml walks
 * category elements, and each one sets the code that the string elements after it receive.
 * Extensions not in the map fall back to the platform MIME lookup, and nonzero results are cached
 * back into the map.
 */
package app.clone.filter;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.oplus.backuprestore.compat.constant.ConstantCompat;
import com.oplus.backuprestore.utils.PathConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import app.log.Logger;

/**
 * 文件扩展名到媒体类型的映射表，从XML列表加载
 */

public class MediaTypeList {
    private static final String TAG = "MelsaRenMediaTypeList";
    private static final String LOCAL_FILTER_NAME = "apps_melsaren_media_type_list.xml";

    /**
     * Shared by all callers: null until initialize runs, then filled by parseXml and grown by
     * getMediaType with MIME-derived codes. Keys are extensions exactly as written in the XML
     * list.
     */
    public static HashMap<String, Integer> mediaTypes = null;
    /**
     * Set at the end of initialize whatever the parse outcome, so a failed load is not retried and
     * the map may stay empty.
     */
    public static boolean initialized = false;

    /**
     * Only the top-level MIME type counts, compared case-insensitively: "Video/MP4" gives 96. Null
     * or any other prefix gives 0, and no MIME result yields the Document code 128 that the XML
     * list can assign.
     */
    public static int getMediaTypeFromMime(String mime) {
        if (mime != null) {
            if (mime.toLowerCase(Locale.ROOT).startsWith("audio/")) {
                return 64;
            } else if (mime.toLowerCase(Locale.ROOT).startsWith("video/")) {
                return 96;
            } else if (mime.toLowerCase(Locale.ROOT).startsWith("image/")) {
                return 32;
            }
        }
        return 0;
    }

    public synchronized static int getMediaType(Context context, String path) {
        // Checking the map for null lets the first caller load the list; this check and the
        // later lookups hold the same class lock as initialize.
        if (mediaTypes == null) {
            initialize(context);
        }
        int ret;
        // An empty path still triggers initialization above and then yields 0.
        if (TextUtils.isEmpty(path)) {
            return 0;
        }
        // Lookups use the lowercased extension, so "IMG.JPG" finds a "jpg" entry but never one
        // written as "JPG" in the list.
        String ext = getExtension(path);
        Integer type = mediaTypes.get(ext);
        if (type == null) {
            MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
            String mimeType = mimeTypeMap.getMimeTypeFromExtension(ext);
            ret = getMediaTypeFromMime(mimeType);
            // Only nonzero codes are cached, so an extension the MIME table does not know is
            // looked up again on every call.
            if (ret != 0) {
                Logger.debug(TAG , "getMediaType , put new :" + ext + ", " + ret);
                mediaTypes.put(ext, ret);
            }
        } else {
            ret = type;
        }
        return ret;
    }

    /**
     * Returns the text after the last dot, lowercased with the English locale; a path with no dot
     * gives null and "name." gives an empty string.
     */
    public static String getExtension(String path) {
        int lastIndex = path.lastIndexOf('.');
        if (lastIndex < 0) {
            return null;
        }
        return path.substring(lastIndex + 1).toLowerCase(Locale.ENGLISH);
    }

    public synchronized static void initialize(Context context) {
        if (initialized) {
            return;
        }
        // A fresh map is set before any source is read, so getMediaType never sees null after this
        // call even when every parse fails.
        mediaTypes = new HashMap<>();
        // Column order matters: the cursor reads the version from index 0 and the XML text from
        // index 1.
        String[] mediaListProjection = new String[] {
                "version",
                "xml"
        };

        // -1 is kept when no usable remote list is found; parseXml rejects the local list only
        // when this value is greater than the local version, so -1 loses only to a local version
        // below -1.
        int rusVersion = -1;
        String xml = null;

        AssetManager assets = context.getAssets();
        InputStream inputStream = null;
        // 调试模式读取内部存储中的列表文件，不存在时使用assets中的列表
        // 正式包读取ROM更新的列表，其版本号高于本地列表时使用它
        if (DebugFlags.debugEnabled) {
            try {
                try {
                    String filePath = PathConstants.INSTANCE.getInternalRootPathValue() + File.separator + LOCAL_FILTER_NAME;
                    inputStream = new FileInputStream(filePath);
                } catch (FileNotFoundException e) {
                    Logger.verbose(TAG, "initialize debug mode but not file, use local xml");
                    inputStream = assets.open(LOCAL_FILTER_NAME);
                }
                if (inputStream != null) {
                    // With -1 the version check in parseXml fails only for a local version below
                    // -1, so the debug list is accepted.
                    parseXml(null, inputStream, -1);
                }
            } catch (Exception e) {
                Logger.w(TAG, "initialize, parse test list error : " + e.getMessage());
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception e) {
                    }
                }
            }
        } else {
            Cursor cursor = null;
            try {
                ContentResolver resolver = context.getContentResolver();
                String selection = "filtername=\"apps_melsaren_media_type_list\"";
                cursor = resolver.query(Uri.parse(ConstantCompat.getInstance().getRomUpdateUriString()), mediaListProjection, selection, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    xml = cursor.getString(1);
                    rusVersion = cursor.getInt(0);
                }
            } catch (Exception e) {
                Logger.debug(TAG, "initialize cursor err");
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            Logger.debug(TAG, "initialize xml !=null " + (xml != null) + ",rusVersion = " + rusVersion);
            // A row with empty XML is treated as no remote list, so its version cannot override
            // the local one.
            rusVersion = TextUtils.isEmpty(xml) ? -1 : rusVersion;
            boolean parseSuccess = false;
            try {
                try {
                    inputStream = assets.open(LOCAL_FILTER_NAME);
                    if (inputStream != null) {
                        // False when the local version is lower than rusVersion, for example local
                        // 3 against remote 5; an exception thrown while parsing also leaves it
                        // false.
                        parseSuccess = parseXml(null, inputStream, rusVersion);
                    }
                } catch (Exception e) {
                    Logger.w(TAG, "initialize, parse local list error : " + e.getMessage());
                }
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception e) {
                    }
                }
            }
            try {
                // 本地列表解析失败或版本较低时，改用RUS下发的列表
                if (!parseSuccess) {
                    // When xml is null or empty, parseXml returns false without reading anything,
                    // leaving only what the local parse already put in the map.
                    parseXml(xml, null, rusVersion);
                }
            } catch (Exception e) {
                Logger.w(TAG, "initialize, parse rus list error : " + e.getMessage());
            }
        }
        initialized = true;
    }

    /**
     * Parses one list into mediaTypes, preferring xmlContent over inputStream, and returns false
     * when neither is usable. The version check applies only to stream input, so a remote string
     * is accepted whatever its version.
     */
    public static boolean parseXml(String xmlContent, InputStream inputStream, int rusVersion) throws XmlPullParserException, IOException {
        int localVersion;
        XmlPullParser xmlPullParser = XmlPullParserFactory.newInstance().newPullParser();
        if (!TextUtils.isEmpty(xmlContent)) {
            xmlPullParser.setInput(new StringReader(xmlContent));
        } else if (null != inputStream) {
            xmlPullParser.setInput(inputStream, "UTF-8");
        } else {
            return false;
        }
        // Moves to the root start tag; the loop then visits each event until the end of the
        // document.
        xmlPullParser.nextTag();
        int currentEventType = xmlPullParser.getEventType();
        // Strings that appear before any category element are stored with 0.
        int currentType = 0;
        do {
            switch (currentEventType) {
                case XmlPullParser.START_TAG:
                    // Category elements set the code for the string elements that follow, e.g.
                    // <Video><string>mp4</string> puts mp4 with 96. Any other element name, the
                    // root included, resets the code to 0.
                    switch (xmlPullParser.getName()) {
                        case "version":
                            if (TextUtils.isEmpty(xmlContent)) {
                                localVersion = Integer.parseInt(xmlPullParser.nextText());
                                Logger.verbose(TAG, "parserXml, localVersion = " + localVersion);
                                // Returning here stops parsing; entries put before the version
                                // element stay in the map.
                                if (rusVersion > localVersion) {
                                    return false;
                                }
                            }
                            break;
                        case "string":
                            String suffix = xmlPullParser.nextText();
                            mediaTypes.put(suffix, currentType);
                            Logger.verbose(TAG , "parserXml suffix:" + suffix + ", currentType:" + currentType);
                            break;
                        case "Picture":
                            currentType = 32;
                            break;
                        case "Video":
                            currentType = 96;
                            break;
                        case "Audio":
                            currentType = 64;
                            break;
                        case "Document":
                            currentType = 128;
                            break;
                        default:
                            currentType = 0;
                            break;
                    }
                    break;
                default:
                    break;
            }
            currentEventType = xmlPullParser.next();
        } while (currentEventType != XmlPullParser.END_DOCUMENT);
        return true;
    }
}
