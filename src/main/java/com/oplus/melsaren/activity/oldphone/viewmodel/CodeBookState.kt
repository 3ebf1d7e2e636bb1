/*
 * Enumerates three states: a lock screen is set, none is set, or there is no code book.
 */
package com.oplus.melsaren.activity.oldphone.viewmodel

internal enum class CodeBookState {
    HAS_LOCK_SCREEN,
    NO_LOCK_SCREEN,
    NO_CODE_BOOK
}
