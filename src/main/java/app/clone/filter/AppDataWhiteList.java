/*
 * Decides whether a package is on the data-migration allow list, and loads that list once into a
 * static cache. Outside debug mode the list comes from two sources: a provider row that holds a
 * versioned XML string, and the bundled asset. The asset is used unless it is older than the
 * provider copy or yields no entries. In debug mode the list comes from a file under the internal
 * root path, or else from the asset. parseWhiteList turns any of these sources into a
 * package-to-version map, and only the map's keys are kept.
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import app.log.Logger;

/**
 * @Description：新机迁移白名单
 */
public class AppDataWhiteList {
    /**
     * Shared static cache that stays null until the first lookup or load. loadWhitePackages always
     * replaces it with a non-null list, so an empty result is cached too and is not reloaded.
     */
    public static ArrayList<String> whitePackages;

    public static boolean isWhitePackage(Context context,String packageName) {
        // The list is loaded lazily on first use, and later calls reuse the cached list even if it
        // came out empty.
        if(whitePackages == null){
            whitePackages = loadWhitePackages(context);
        }

        // A null package name or an empty list falls through to false; otherwise the method does a
        // linear equals scan.
        if(packageName != null && whitePackages != null && whitePackages.size() > 0){
            for(String pacName : whitePackages){
                if(packageName.equals(pacName)){
                    Logger.verbose("MelsaRenAppDataWhiteList","isWhitePackage true"+packageName);
                    return true;
                }
            }
        }

        Logger.d("MelsaRenAppDataWhiteList","isWhitePackage false"+packageName);
        return false;
    }

    /**
     * Returns the list and also stores it in whitePackages. Every failure is logged and swallowed,
     * so the worst case is an empty list.
     */
    public static ArrayList<String> loadWhitePackages(Context context) {
        InputStream assetsfile = null;
        InputStream testfile = null;
        HashMap<String,String> listMap = new HashMap<String,String>();
        String realListString = null;
        int rusVer = -1;
        if(!DebugFlags.debugMode) {
            Cursor mCursor = null;
            try {
                // Reads the one row whose filtername matches the list name: column 1 is the XML
                // text and column 0 is its version. Any query error leaves realListString null and
                // rusVer at -1.
                mCursor = context.getContentResolver().query(Uri
                        .parse(ConstantCompat.getInstance().getRomUpdateUriString()), new String[]{
                        "version", "xml"
                }, "filtername=\"apps_melsaren_app_data_white_list\"", null, null);
                if (mCursor != null && mCursor.moveToFirst()) {
                    realListString = mCursor.getString(1);
                    rusVer = mCursor.getInt(0);
                }
            } catch (Exception e) {
                Logger.info("MelsaRenAppDataWhiteList","Cursor err");
            } finally {
                if (mCursor != null) {
                    mCursor.close();
                }
            }

            Logger.notice("MelsaRenAppDataWhiteList","initialize xml !=null "+(realListString != null)
                    +",rusVersion = "+rusVer);
            // With no provider XML the version is reset to -1, so a version without any XML cannot
            // make the asset lose.
            if(TextUtils.isEmpty(realListString)){
                rusVer = -1;
            }

            AssetManager am = context.getAssets();
            try {
                assetsfile = am.open("apps_melsaren_app_data_white_list.xml");
                if (assetsfile != null) {
                    // Passing rusVer lets the parser return null when the provider version is
                    // higher. For example, provider 5 against asset 3 gives null, and the provider
                    // copy is parsed next. Provider 3 against asset 5 keeps the asset map.
                    listMap = parseWhiteList(null,assetsfile,rusVer);
                }
            } catch (Exception e) {
                Logger.w("MelsaRenAppDataWhiteList","initialize, parse local list error : "+e.getMessage());
            } finally {
                if (assetsfile != null) {
                    try {
                        assetsfile.close();
                    } catch (Exception e) {
                    }
                }
            }

            try {
                // Falls back to the provider XML when the asset was rejected, failed or held no
                // valid entries. If realListString is also empty, parseWhiteList returns null and
                // the list ends up empty.
                if (listMap == null || listMap.size() == 0) {
                    listMap = parseWhiteList(realListString,null,rusVer);
                }
            } catch (Exception e) {
                Logger.w("MelsaRenAppDataWhiteList","initialize, parse rus list error : "+e.getMessage());
            }
        }else{
            AssetManager am = context.getAssets();
            try{
                try {
                    // In debug mode a file placed at the internal root overrides the bundled list;
                    // only a missing file falls back to the asset.
                    testfile = new FileInputStream(PathConstants.INSTANCE.getInternalRootPathValue() + File.separator+"apps_melsaren_app_data_white_list.xml");
                }catch (FileNotFoundException e){
                    Logger.notice("MelsaRenAppDataWhiteList","initialize debug mode but not file, use local xml");
                    testfile = am.open("apps_melsaren_app_data_white_list.xml");
                }

                if (testfile != null) {
                    // Passing -1 means the file is rejected only if its own version is below -1.
                    listMap = parseWhiteList(null,testfile,-1);
                }
            }catch (Exception e){
                Logger.w("MelsaRenAppDataWhiteList","initialize, parse test list error : "+e.getMessage());
            } finally {
                if (testfile != null) {
                    try {
                        testfile.close();
                    } catch (Exception e) {

                    }
                }
            }
        }

        whitePackages = new ArrayList<>();
        if (listMap != null) {

            // Only package names are kept and the versions in the map are dropped. Duplicate names
            // in the XML have already collapsed to one key.
            Iterator<String> it = listMap.keySet().iterator();
            while (it.hasNext()) {
                String k = it.next();

                whitePackages.add(k);
            }

        }
        return whitePackages;
    }

    /**
     * Parses allow-list XML into a map of packageName to packageVersion. A non-empty xmlString
     * wins over inputStream, and with neither it returns null. The version check applies only to
     * stream input: a version element whose number is below rusVersion makes the whole parse
     * return null. A non-numeric version throws NumberFormatException, which callers catch as
     * Exception.
     */
    public static HashMap<String, String> parseWhiteList(String xmlString, InputStream inputStream,
                                                          int rusVersion) throws XmlPullParserException, IOException {
        HashMap<String, String> listMap = new HashMap<>();
        int eventType = 0;
        int localVersion = -1;

        XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
        XmlPullParser xmlPullParser = pullParserFactory.newPullParser();

        if(!TextUtils.isEmpty(xmlString)) {
            xmlPullParser.setInput(new StringReader(xmlString));
        }else if(inputStream != null) {
            xmlPullParser.setInput(inputStream, "UTF-8");
        }else{
            return null;
        }


        // Skips to the first start tag so the loop begins on the root element.
        xmlPullParser.nextTag();
        eventType = xmlPullParser.getEventType();

        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG : {
                    String tag = xmlPullParser.getName();
                    if ("version".equals(tag)) {
                        // String input is the provider copy, whose version was already read from
                        // the cursor, so its version element is ignored.
                        if(TextUtils.isEmpty(xmlString)) {

                            localVersion = Integer.parseInt(xmlPullParser.nextText());
                            Logger.notice("MelsaRenAppDataWhiteList","parserXml, localVersion = "+localVersion);

                            // Returning here discards the entries gathered so far; for example,
                            // rusVersion 4 with localVersion 3 yields null.
                            if (rusVersion > localVersion) {
                                return null;
                            }
                        }
                    } else if ("packageInfo".equals(tag)) {
                        String  packageName = null;
                        String  packageVersion = null;
                        for (int i = 0; i < xmlPullParser.getAttributeCount(); i++) {
                            String attribute = xmlPullParser.getAttributeName(i);
                            String value = xmlPullParser.getAttributeValue(i);
                            if ("packageName".equals(attribute)) {
                                packageName = value;
                            } else if ("packageVersion".equals(attribute)) {
                                packageVersion = value;
                            }
                        }
                        // An entry needs both attributes to be non-empty. A later entry with the
                        // same package name overwrites the earlier version.
                        if (!TextUtils.isEmpty(packageName)
                                && !TextUtils.isEmpty(packageVersion)) {
                            listMap.put(packageName, packageVersion);
                        }
                    }
                } break;
                default:
                    break;
            }
            eventType = xmlPullParser.next();
        }

        return  listMap;

    }

}
