package com.oplus.foundation.activity.viewmodel

import android.os.Parcelable
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

/**
 * The head of a progress page (backup, restore, send, receive) as the progress handler builds it
 * from the filters' bundles: the big percent, titles, tips, buttons and the run's state. -1 marks
 * a value the update does not set, so the page keeps what it shows.
 */
@Parcelize
data class MainUIData(
    var percentTitle: PercentTitle? = null,
    var percentVisible: Int = -1,
    var mainTitle: MainTitle? = null,
    var mainTitleVisible: Int = -1,
    var subTitle: SubTitle? = null,
    var subTitleVisible: Int = -1,
    var speedTitle: SpeedTitle? = null,
    var speedTitleVisible: Float = -1f,
    var speedTitleVisible1: Int = -1,
    var keepScreenOnVisibility: Int = -1,
    var bottomTip: Int = 0,
    var bottomTipVisibility: Int = -1,
    var stopButtonText: Int = 0,
    var stopButtonTextEnable: Int = -1,
    var bottomDoubleButtonVisibility: Int = -1,
    var bottomButtonVisibility: Int = -1,
    var restoreLoadingVisibility: Int = -1,
    var mResultPrompt: Int = 0,
    var mIsCancel: Int = -1,
    var mInProcess: Int = -1,
    var mUnitTextVisible2: Int = -1,
    var mInRestore: Boolean = false,
    var mIsSuccess: Boolean = false,
    var mPopGroupSubText: Int = 0,
    var mIsDisconnected: Boolean = false,
    var mResultState: Int = -1,
    var mTransferBrokenTipsVisibility: Int = -1,
    var mTransferBrokenCompleteCount: Long = 0L,
    var mTransferBrokenRemainCount: Long = 0L,
    /** Title of the current state before any progress (e.g. "Connecting"), a string id. */
    var currentStateTitleResId: Int = 0,
    /** 1 enables the bottom button, 0 disables it. */
    var buttonState: Int = stopButtonTextEnable,
    /** A dialog the page opens for this state (0: the storage-removed dialog); -1 none. */
    var dialogState: Int = -1,
    var speedTextColor: Int = -1,
    var speedUpLevel: Int = -1,
    var breakInfoTextColor: Int = -1,
    /** The transfer phase the filters report; 5 is the finished phase. */
    var maPhase: Int = -1,
    /** 0: finished with failed items. */
    var completeType: Int = -1
) : Parcelable {

    // The pages read the values above under these names.
    @IgnoredOnParcel
    val loadingVisibility: Int get() = restoreLoadingVisibility
    @IgnoredOnParcel
    val bigTextVisibility: Int get() = percentVisible
    @IgnoredOnParcel
    val unitVisibility: Int get() = mUnitTextVisible2
    @IgnoredOnParcel
    val mainTitleVisibility: Int get() = mainTitleVisible
    @IgnoredOnParcel
    val subTitleVisibility: Int get() = subTitleVisible
    @IgnoredOnParcel
    val bottomTipResId: Int get() = bottomTip
    @IgnoredOnParcel
    val buttonTextResId: Int get() = stopButtonText
    @IgnoredOnParcel
    val progressButtonVisibility: Int get() = bottomButtonVisibility
    @IgnoredOnParcel
    val finishTipResId: Int get() = mResultPrompt
    @IgnoredOnParcel
    val brToolStatus: Int get() = keepScreenOnVisibility
    @IgnoredOnParcel
    val title: MainTitle? get() = mainTitle
    @IgnoredOnParcel
    val breakTransferredSize: Long get() = mTransferBrokenCompleteCount
    @IgnoredOnParcel
    val breakTotalSize: Long get() = mTransferBrokenCompleteCount + mTransferBrokenRemainCount

    /**
     * The run has ended (finished, failed or stopped): the filters' last bundle reports it out of
     * process ("in_process" 0), and the receiving side also sets a result state.
     */
    @IgnoredOnParcel
    val isFinished: Boolean get() = mResultState != -1 || mInProcess == 0
    @IgnoredOnParcel
    val isCanceled: Boolean get() = mIsCancel == 1
    @IgnoredOnParcel
    val isSuccess: Boolean get() = mIsSuccess
    @IgnoredOnParcel
    val isTransferSuccess: Boolean get() = isFinished && mIsSuccess
    @IgnoredOnParcel
    val isTransferEnd: Boolean get() = isFinished
    @IgnoredOnParcel
    val isAbort: Boolean get() = mIsDisconnected
    @IgnoredOnParcel
    val showCompleteAnim: Boolean get() = isTransferSuccess

    fun isFinishedState(): Boolean = isFinished

    /** The code book (passwords) result line is hidden unless the filters report it. */
    fun isCodebookHidden(): Boolean = mPopGroupSubText == 0

    fun getFinishedSubTitle(): SubTitle? = subTitle
}
