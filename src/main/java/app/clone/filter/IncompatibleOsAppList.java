/*
 * Builds and caches, per package, a map from OS version number to an app version code, plus a
 * per-package scope string. The data comes from an XML list taken from a content provider row or a
 * bundled asset, and is used to decide whether a package is blocked on a given OS version.
 * loadOsList picks the XML source and calls parseXml, which fills the returned map and, as a side
 * effect, replaces the static osScopes map. isBlackPackage loads on its first call and then reads
 * both static maps. Each parseXml call that gets input resets osScopes, so the scopes in use come
 * from the most recent such parse, which need not be the one whose map is cached.
 */
package app.clone.filter;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.oplus.backuprestore.compat.constant.ConstantCompat;
import com.oplus.backuprestore.utils.PathConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import app.log.Logger;

/**
 * A utility class to return if app is in blacklist to sync its data
 */
public class IncompatibleOsAppList {
    private static final String TAG_OS = "MelsaRenIncompatibleOSAppList";
    /**
     * Maps a package name to a map from OS version to app version code. It stays null until a load
     * yields a non-null map, so isBlackPackage retries loading while all sources fail.
     */
    public static HashMap<String, HashMap<Integer, Integer>> osVersions = null;
    /**
     * Maps a package name to its scope attribute, or to null when the tag had none. Only parseXml
     * writes it.
     */
    public static HashMap<String, String> osScopes = null;

    // query from rusdk
    public static HashMap<String, HashMap<Integer, Integer>> loadOsList(Context context) {
        HashMap<String, HashMap<Integer, Integer>> filterList = new HashMap<>();
        // Column 0 is the version and column 1 is the XML, following this projection order.
        String[] strings = new String[]{"version", "xml"};
        AssetManager assetManager = context.getAssets();
        int rusVersion = -1;
        String rusXml = null;
        if (!DebugFlags.debugMode) {
            Cursor cursor = null;
            InputStream localStream = null;
            try {
                cursor = context.getContentResolver().query(Uri.parse(ConstantCompat.getInstance().getRomUpdateUriString()), strings,
                        "filtername=\"apps_melsaren_incompatible_oplusos_app_list\"", null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    rusXml = cursor.getString(1);
                    rusVersion = cursor.getInt(0);
                }
            } catch (Exception er) {
                Logger.log(TAG_OS, "Cursor err");
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            Logger.info(TAG_OS, "initialize xml !=null " + (rusXml != null) + "," + "rusVersion = " + rusVersion);
            // the rus version only counts when rus delivered an xml
            int localVersion = -1;
            if (!TextUtils.isEmpty(rusXml)) {
                localVersion = rusVersion;
            }
            try {
                // take xml from local
                localStream = assetManager.open("apps_melsaren_incompatible_oplusos_app_list.xml");
                if (localStream != null) {
                    // Returns null when the asset's version is below the provider's, for example
                    // provider 8 against asset 6. That sends control to the provider XML below.
                    filterList = parseXml(null, localStream, localVersion);
                }
            } catch (Exception e) {
                Logger.w(TAG_OS, "initialize, parse local list error : " + e.getMessage());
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
                // Also taken when opening the asset threw, since filterList is still the empty map
                // from the top.
                if (filterList == null || filterList.size() == 0) {
                    // fall back to the xml from rus
                    filterList = parseXml(rusXml, null, localVersion);
                }
            } catch (Exception e) {
                Logger.w(TAG_OS, "initialize, parse rus list error : " + e.getMessage());
            }
        } else {
            // assign debug xml
            InputStream localStream = null;
            try {
                // take xml first if there is any
                try {
                    String debugXmlPath = PathConstants.INSTANCE.getInternalRootPathValue() + File.separator + "apps_melsaren_incompatible_oplusos_app_list.xml";
                    localStream = new FileInputStream(debugXmlPath);
                } catch (FileNotFoundException e) {
                    Logger.info(TAG_OS, "initialize debug mode but not file, use local xml");
                    localStream = assetManager.open("apps_melsaren_incompatible_oplusos_app_list.xml");
                }
                if (localStream != null) {
                    // A floor of -1 means the asset version gate only rejects versions below -1.
                    filterList = parseXml(null, localStream, -1);
                }
            } catch (Exception e) {
                Logger.w(TAG_OS, "initialize, parse test list error : " + e.getMessage());
            } finally {
                if (localStream != null) {
                    try {
                        localStream.close();
                    } catch (Exception ignored) {
                    }
                }
            }
        }
        // A null parse result keeps the earlier cache.
        if (filterList != null) {
            osVersions = filterList;
        }
        return osVersions;
    }

    /**
     * The result depends on whether osVersion is a listed key for the package. When it is, the
     * package is blocked only if the listed code is positive and versionCode reaches it. For
     * example, OS 13 listed with 500 blocks versionCode 500 and 600 but not 400, and a listed 0
     * never blocks. When it is not listed, the scope decides below. A package absent from the
     * list, or an empty name, gives false.
     */
    public static boolean isBlackPackage(Context context, String packageName, long versionCode, int osVersion) {
        if (osVersions == null) {
            osVersions = loadOsList(context);
        }
        boolean result = false;
        if (!TextUtils.isEmpty(packageName) && osVersions != null && osVersions.size() > 0) {
            HashMap<Integer, Integer> osMap = osVersions.get(packageName);
            // The loop below runs at least once, because parseXml only stores non-empty condition
            // maps.
            if (osMap != null) {
                int tag = 0;
                boolean matched = false;
                int minOs = Integer.MAX_VALUE;
                int maxOs = Integer.MIN_VALUE;
                for (HashMap.Entry<Integer, Integer> condition : osMap.entrySet()) {
                    // The tag holds the last key visited, which is the matched OS when a break
                    // occurs. HashMap order makes it arbitrary otherwise, so the scope comparisons
                    // below use the smallest and largest listed keys.
                    tag = condition.getKey();
                    minOs = Math.min(minOs, tag);
                    maxOs = Math.max(maxOs, tag);
                    int nonsupportVersionCode = condition.getValue();
                    if(osVersion == tag){
                        matched = true;
                        if (nonsupportVersionCode > 0 && versionCode >= nonsupportVersionCode) {
                            Logger.log(TAG_OS, "isBlackPackage, nonsupportVersionCode = " + nonsupportVersionCode);
                            result = true;
                        }
                        break;
                    }
                }
                // This runs only when no OS matched. With no scope set, the package is then
                // blocked.
                if(!result && !matched && tag != 0){
                    // Reached only when the last key visited was not 0. If 0 was visited last, an
                    // unmatched OS is never blocked here.
                    String scope = null;
                        // osScopes is null only if no parse has reached its reset, and then the
                        // package counts as having no scope.
                        if(osScopes != null){
                            scope = osScopes.get(packageName);
                        }
                        if(TextUtils.isEmpty(scope)){
                            Logger.log(TAG_OS, "isBlackPackage, os is not in the support list");
                            result = true;
                        } else if("backward".equals(scope)){
                            if(osVersion < minOs){
                                Logger.log(TAG_OS,"isBlackPackage, OS version is smaller than the smallest support version");
                                result = true;
                            }
                        } else if ("forward".equals(scope)){
                            if(osVersion > maxOs){
                                Logger.log(TAG_OS,"isBlackPackage, OS version is bigger than the biggest support version");
                                result = true;
                            }
                        }
                }
                Logger.d(TAG_OS, "isBlackPackage, " + result + ", " + packageName + ", " + versionCode + ", " + osVersion);
                return result;
            }
        }
        return result;
    }

    /**
     * Reads rusXml when it is non-empty, otherwise localStream. Returns null when neither is
     * given, or when a stream's version is below localVersion. Each packageInfo element gathers
     * the supportVersion elements inside it into one condition map keyed by OS version.
     * Non-numeric numbers throw NumberFormatException to the caller.
     */
    public static HashMap<String, HashMap<Integer, Integer>> parseXml(String rusXml,
                                                                      InputStream localStream,
                                                                      int localVersion) throws XmlPullParserException,
            IOException {
        if (!TextUtils.isEmpty(rusXml)) {
            localStream = null;
        } else if (localStream == null) {
            return null;
        }
        HashMap<String, HashMap<Integer, Integer>> depsHashMap = new HashMap<>();
        XmlPullParser pullParser = XmlPullParserFactory.newInstance().newPullParser();
        if (localStream != null) {
            pullParser.setInput(localStream, "UTF-8");
        } else {
            pullParser.setInput(new StringReader(rusXml));
        }
        // Positions the parser on the root element.
        pullParser.nextTag();
        int eventType = pullParser.getEventType();
        HashMap<Integer, Integer> conditionHashMap = new HashMap<>();
        // Reset before parsing, so scopes from an earlier source are dropped even if this parse
        // later returns null.
        osScopes = new HashMap<>();
        String packageName = null;
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    String nodeName = pullParser.getName();
                    if ("version".equals(nodeName)) {
                        // Only stream input is version-checked; provider text is taken as it is.
                        if (TextUtils.isEmpty(rusXml)) {
                            int version = Integer.parseInt(pullParser.nextText());
                            Logger.info(TAG_OS, "parserXml, localVersion = " + version);
                            if (localVersion > version) {
                                return null;
                            }
                        }
                    } else if ("packageInfo".equals(nodeName)) {
                        int attrCount = pullParser.getAttributeCount();
                        // Name and scope are taken by attribute position, not by attribute name:
                        // the first is the package and the second, if present, is the scope.
                        String attrValue0 = pullParser.getAttributeValue(0);
                        packageName = attrValue0;
                        String scope = null;
                        if(attrCount > 1){
                            scope = pullParser.getAttributeValue(1);
                        }
                        // The scope is recorded even when the package ends up with no conditions.
                        // In that case isBlackPackage finds no map and returns false.
                        osScopes.put(packageName, scope);
                        Logger.d(TAG_OS, "packageName =" + packageName + ", scope =" + scope);
                    } else if ("supportVersion".equals(nodeName)) {
                        int attrCount = pullParser.getAttributeCount();
                        String attrName;
                        String attrValue;
                        int version = 0;
                        int appVersionCode = 0;
                        // A missing OS attribute gives key 0, and a missing versionCode gives
                        // value 0.
                        for (int index = 0; index < attrCount; index++) {
                            attrName = pullParser.getAttributeName(index);
                            attrValue = pullParser.getAttributeValue(index);
                            if("oplusos".equals(attrName)){
                                version = Integer.parseInt(attrValue);
                            } else if ("versionCode".equals(attrName)) {
                                appVersionCode = Integer.parseInt(attrValue);
                            }
                            // Written after every attribute, so once both attributes are read, the
                            // entry keyed by the OS version holds the final code, with the later
                            // write replacing the first.
                            conditionHashMap.put(version, appVersionCode);
                            Logger.log(TAG_OS, "version =" + version + ", appVersionCode =" + appVersionCode);
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    String nodeName2 = pullParser.getName();
                    // packageName is not cleared at the end tag, so supportVersion elements
                    // outside any packageInfo join the next package's conditions.
                    if ("packageInfo".equals(nodeName2) && !TextUtils.isEmpty(packageName) && conditionHashMap.size() > 0) {
                        // Stores a copy because the same condition map is cleared and reused for
                        // the next package; storing it directly would empty the saved entry. A
                        // repeated package name replaces the earlier conditions.
                        depsHashMap.put(packageName, (HashMap<Integer, Integer>) conditionHashMap.clone());
                        conditionHashMap.clear();
                    }
                    break;
            }
            eventType = pullParser.next();
        }
        return depsHashMap;
    }

}
