// Stand-in for the vendor UI library's COUIUnitConversionUtils (com.coui.appcompat.unitconversionutil),
// which no registry serves: formats a byte count as a size with its unit.
package com.coui.appcompat.unitconversionutil;

import android.content.Context;
import android.text.format.Formatter;

public class COUIUnitConversionUtils {
    private final Context mContext;

    public COUIUnitConversionUtils(Context context) {
        mContext = context;
    }

    public String getUnitValue(long size) {
        return Formatter.formatFileSize(mContext, size);
    }
}
