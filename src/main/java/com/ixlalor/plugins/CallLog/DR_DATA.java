/*
 * Fixed integer keys 1 to 9, one per call-log field; the plugin uses name, numType and numLabel to
 * key cached contact values.
 */
package com.ixlalor.plugins.CallLog;

public enum DR_DATA {
    id(1),
    number(2),
    date(3),
    duration(4),
    type(5),
    name(6),
    numType(7),
    numLabel(8),
    numFrom(9);

    private Integer index;

    DR_DATA(Integer index) {
        this.index = index;

    }

    public Integer getIndex() {
        return index;
    }
}
