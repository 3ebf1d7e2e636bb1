/*
 * Immutable description of one MTP send: paths, flag, length and optional extra string map.
 */
package com.oplus.mtp

data class MtpSendInfo(
    val mMtpPath: String,
    val mTargetPath: String,
    val mFlag: Int,
    val mLength: Long,
    val mExtraInfo: Map<String, String>?
)
