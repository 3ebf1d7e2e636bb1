package com.oplus.backuprestore.common.utils

/**
 * How an activity draws the navigation bar: an opaque bar ([NORMAL]), content under a transparent
 * bar ([TRANSPARENT]), or content under transparent status and navigation bars ([TRANSPARENT_ALL]).
 */
enum class NavigationState {
    NORMAL,
    TRANSPARENT,
    TRANSPARENT_ALL
}
