/*
 * Builds and caches a map from package name to a version code, read from an XML list that comes
 * either from a content provider row or from a bundled asset, and answers whether a package
 * version falls under that list. loadList gathers the candidate XML sources and hands each to
 * parseXml, which keeps only packages listed under an SDK threshold the device meets.
 * isBlackPackage loads the shared static map on its first call and then compares against it. The
 * static versionCodes field is the only state shared between calls.
 */
package app.clone.filter;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.oplus.backuprestore.compat.constant.ConstantCompat;
import com.oplus.backuprestore.utils.PathConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import app.log.Logger;

/**
 * A utility class to return if app is in blacklist to sync its data
 */
public class IncompatibleAppList {
    private static final String TAG = "MelsaRenIncompatibleAppList";
    /**
     * Cache filled by loadList. It stays null until a load yields a non-null map, so
     * isBlackPackage keeps retrying the load while every source fails.
     */
    public static HashMap<String, Integer> versionCodes = null;
    /**
     * Read once at class load. parseXml compares each SDK threshold from the XML against it.
     */
    public static final int sdkInt = Build.VERSION.SDK_INT;
    // query from rusdk
    public static HashMap<String, Integer> loadList(Context context) {
        HashMap<String, Integer> filterList = new HashMap<>();
        // The projection order fixes the column indexes read below: 0 is the version and 1 is the
        // XML text.
        String[] strings = new String[]{"version", "xml"};
        AssetManager assetManager = context.getAssets();
        int rusVersion = -1;
        String rusXml = null;
        if (!DebugFlags.debugMode) {
            Cursor cursor = null;
            InputStream localStream = null;
            try {
                // Any failure here is logged and leaves rusXml null and rusVersion -1.
                cursor = context.getContentResolver().query(Uri.parse(ConstantCompat.getInstance().getRomUpdateUriString()), strings, "filtername=\"apps_melsaren_incompatible_app_list\"", null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    rusXml = cursor.getString(1);
                    rusVersion = cursor.getInt(0);
                }
            } catch (Exception er) {
                Logger.log(TAG, "Cursor err");
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            Logger.info(TAG, "initialize xml !=null " + (rusXml != null) + "," + "rusVersion = " + rusVersion);
            // the rus version only counts when rus delivered an xml
            int localVersion = -1;
            if (!TextUtils.isEmpty(rusXml)) {
                localVersion = rusVersion;
            }
            try {
                // take xml from local
                localStream = assetManager.open("apps_melsaren_incompatible_app_list.xml");
                if (localStream != null) {
                    // Passing localVersion makes parseXml return null when the asset's own version
                    // is lower. For example, provider version 5 against asset version 3 discards
                    // the asset, so the provider XML is used below.
                    filterList = parseXml(null, localStream, localVersion);
                }
            } catch (Exception e) {
                Logger.w(TAG, "initialize, parse local list error : " + e.getMessage());
            } finally {
                if (localStream != null) {
                    try {
                        localStream.close();
                    } catch (Exception ignored) {
                    }
                }
            }
            // parse xml
            try {
                // Also reached when opening the asset threw, because filterList then still holds
                // the empty map created at the top. If rusXml is empty as well, parseXml returns
                // null.
                if (filterList == null || filterList.size() == 0) {
                    // fall back to the xml from rus
                    filterList = parseXml(rusXml, null, localVersion);
                }
            } catch (Exception e) {
                Logger.w(TAG, "initialize, parse rus list error : " + e.getMessage());
            }
        } else {
            // assign debug xml
            InputStream localStream = null;
            try {
                // take xml first if there is any
                try {
                    // Only a missing file falls back to the asset. Any other exception goes to the
                    // outer catch and leaves filterList as the empty map.
                    String debugXmlPath = PathConstants.INSTANCE.getInternalRootPathValue() + File.separator + "apps_melsaren_incompatible_app_list.xml";
                    localStream = new FileInputStream(debugXmlPath);
                } catch (FileNotFoundException e) {
                    Logger.info(TAG, "initialize debug mode but not file, use local xml");
                    localStream = assetManager.open("apps_melsaren_incompatible_app_list.xml");
                }
                if (localStream != null) {
                    // With a floor of -1, the asset's version check only rejects a version below
                    // -1.
                    filterList = parseXml(null, localStream, -1);
                }
            } catch (Exception e) {
                Logger.w(TAG, "initialize, parse test list error : " + e.getMessage());
            } finally {
                if (localStream != null) {
                    try {
                        localStream.close();
                    } catch (Exception ignored) {
                    }
                }
            }
        }
        // A null result keeps the earlier cache instead of clearing it.
        if (filterList != null) {
            versionCodes = filterList;
        }
        return versionCodes;
    }

    /**
     * True when the cached map lists packageName with a value at or above versionCode, so the
     * listed number is the highest version still treated as incompatible. For example, a listed
     * 300 blocks versionCode 250 and 300 but not 301. A null package name, or an empty or
     * unloadable list, gives false.
     */
    public static boolean isBlackPackage(Context context, String packageName, long versionCode) {
        if (versionCodes == null) {
            versionCodes = loadList(context);
        }
        if (packageName != null && versionCodes != null && versionCodes.size() > 0) {
            // Scans every entry instead of calling get; the result is the same because map keys
            // are unique.
            for (HashMap.Entry<String, Integer> item : versionCodes.entrySet()) {
                if (packageName.equals(item.getKey()) && item.getValue() >= versionCode) {
                    Logger.notice(TAG, "isBlackPackage:" + packageName + ", versionCode = " + versionCode);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Reads from xml when it is non-empty, otherwise from localStream. Returns null when neither
     * is given, or when a stream's version is below localVersion. Packages count only after a
     * nonsupport-sdk tag whose threshold the running SDK meets, and that gate holds until the next
     * such tag. A non-numeric number throws NumberFormatException to the caller.
     */
    public static HashMap<String, Integer> parseXml(String xml,
                                                    InputStream localStream,
                                                    int localVersion) throws org.xmlpull.v1.XmlPullParserException,
            java.io.IOException {
        if (!TextUtils.isEmpty(xml)) {
            localStream = null;
        } else if (localStream == null) {
            return null;
        }
        // need to parse xml
        HashMap<String, Integer> hashMap = new HashMap<>();
        // parser start
        XmlPullParser pullParser = XmlPullParserFactory.newInstance().newPullParser();
        if (localStream != null) {
            pullParser.setInput(localStream, "UTF-8");
        } else {
            pullParser.setInput(new StringReader(xml));
        }
        // Moves to the root element, so the loop starts on a START_TAG.
        pullParser.nextTag();
        int eventType = pullParser.getEventType();
        int supportSDK = 0;
        boolean isCurrentSDK = false;

        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    String nodeName = pullParser.getName();
                    if ("version".equals(nodeName)) {
                        // The version gate applies only to stream input. Text from the provider is
                        // accepted whatever version it carries.
                        if (TextUtils.isEmpty(xml)) {
                            int version = Integer.parseInt(pullParser.nextText());
                            Logger.info(TAG, "parserXml, localVersion = " + version);
                            if (localVersion > version) {
                                return null;
                            }
                        }
                    } else if ("nonsupport-sdk".equals(nodeName)) {
                        if (pullParser.getAttributeCount() > 0) {
                            // Only the first attribute is read, whatever its name. For example, a
                            // value of 30 on a device at SDK 33 sets isCurrentSDK true, while on
                            // SDK 29 it turns the following packages off. A tag with no attributes
                            // leaves the previous gate in place.
                            supportSDK = Integer.parseInt(pullParser.getAttributeValue(0));
                            isCurrentSDK = sdkInt >= supportSDK;
                        }
                        Logger.log(TAG, "parserXml supportSDK = " + supportSDK + ", " + isCurrentSDK);
                    } else if (isCurrentSDK && "packageInfo".equals(nodeName)) {
                        int attrCount = pullParser.getAttributeCount();
                        String attrName;
                        String attrValue;
                        String packageName = null;
                        int packageCode = 0;
                        for (int index = 0; index < attrCount; index++) {
                            attrName = pullParser.getAttributeName(index);
                            attrValue = pullParser.getAttributeValue(index);
                            if ("packageName".equals(attrName)) {
                                packageName = attrValue;
                            } else if ("packageVersion".equals(attrName)) {
                                // A missing packageVersion stores 0, which isBlackPackage only
                                // matches for version codes of 0 or below.
                                packageCode = Integer.parseInt(attrValue);
                            }
                        }
                        if (!TextUtils.isEmpty(packageName)) {
                            // A repeated package name keeps the value from its last qualifying
                            // tag.
                            hashMap.put(packageName, packageCode);
                            if (DebugFlags.verbose) {
                                Logger.d(TAG, "parserXml sdk:" + supportSDK + ", package:" + packageName + ", packageCode" + packageCode);
                            }
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    break;
            }
            eventType = pullParser.next();
        }
        return hashMap;
    }
}
