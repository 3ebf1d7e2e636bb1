package com.oplus.melsaren.activity.oldphone.viewmodel

/**
 * Start-up checks that come before sending data; CHECK_IDLE is the resting value.
 */
enum class StartState {
    // 空闲, 默认状态, 忽略状态
    CHECK_IDLE,

    // 微信多分身检查
    CHECK_WECHAT,

    // 锁屏状态检查
    CHECK_VERIFY_SCREEN_LOCK,

    // 选择备份文件
    CHECK_SELECT_SIZE,
    /**
     * These three values have no comment of their own; their meaning follows from where they are
     * used.
     */
    CHECK_HIGHER_VERSION,
    CHECK_PRIVACY,
    CHECK_LOCAL_VERIFY_CODE,

    // 准备备份数据
    PREPARE_DATA_TO_BACKUP,

    // 继续备份
    CONTINUE_BACKUP,

    // 取消断点续传
    CANCEL_RESUME
}
