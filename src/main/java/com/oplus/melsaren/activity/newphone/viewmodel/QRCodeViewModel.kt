/*
 * Renders QR-code bitmaps for the new-phone screen off the main thread and publishes them, tagged
 * with the old-phone type, through two LiveData streams. Observers see a loading flag go true,
 * then the bitmap and a false loading flag. A private map keyed by content plus size lets a
 * repeated request reuse the last render without drawing again. The map is emptied whenever a new
 * key is rendered and again when the ViewModel is cleared.
 */
package com.oplus.melsaren.activity.newphone.viewmodel

import android.content.Context
import android.graphics.Bitmap
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.zxing.client.android.QRCodeUtil
import com.oplus.foundation.BackupRestoreApplication
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.log.Logger

class QRCodeViewModel : ViewModel() {
    companion object {
        const val TAG = "QRCodeViewModel"
    }

    /**
     * Each emission pairs the bitmap with the oldPhoneType passed in, so observers can ignore
     * results meant for another phone type.
     */
    val qrBitmapLiveData: MutableLiveData<Pair<Int, Bitmap>> = MutableLiveData()
    val loadingLiveData: MutableLiveData<Pair<Int, Boolean>> = MutableLiveData()
    var qrcodeKey: String? = null

    /**
     * Keyed by qrcodeStr followed by recSize, for example "abc" and 300 give "abc300".
     */
    private val bitmapCache = HashMap<String, Bitmap>()

    /**
     * 创建二维码Bitmap
     * @param oldPhoneType 旧机型号
     * @param qrcodeStr 二维码内容
     * @param recSize 二维码尺寸
     * @param context 上下文
     */
    fun createQRBitmap(
        oldPhoneType: Int,
        qrcodeStr: String,
        recSize: Int,
        context: Context = BackupRestoreApplication.getAppContext()
    ) {
        Logger.d(
            TAG,
            "createQRBitmap oldPhoneType:$oldPhoneType qrcodeStr-hash:${qrcodeStr.hashCode()}"
        )
        loadingLiveData.postValue(Pair(oldPhoneType, true))
        // Loading has already been posted as true, and this early return posts no false value or
        // bitmap afterwards.
        if (qrcodeStr.isEmpty()) {
            Logger.e(TAG, "createQRBitmap error, qrcodeStr is empty")
            return
        }
        val key = qrcodeStr + recSize
        // This local shadows the field, so the field is reached through this or the outer-class
        // label below.
        val bitmapCache = bitmapCache[key]
        if (bitmapCache == null) {
            // A miss drops every earlier bitmap before drawing, so the map keeps only recent
            // renders rather than growing.
            this.bitmapCache.clear()
            viewModelScope.launch {
                // 绘制二维码(确保UI先显示页面)
                delay(100)
                // Encoding runs on the Default dispatcher; the coroutine resumes on the main
                // thread, which is why value is set directly instead of posted.
                val bitmap = withContext(Dispatchers.Default) {
                    QRCodeUtil.createQRImage(context, qrcodeStr, recSize)
                }
                // A null result caches and publishes nothing, but loading is still turned off.
                if (bitmap != null) {
                    this@QRCodeViewModel.bitmapCache[key] = bitmap
                    qrBitmapLiveData.value = Pair(oldPhoneType, bitmap)
                }
                loadingLiveData.value = Pair(oldPhoneType, false)
                Logger.d(TAG, "createQRBitmap end")
            }
        } else {
            // On a hit, both values are posted from the calling thread, and no delay or redraw
            // happens.
            loadingLiveData.postValue(Pair(oldPhoneType, false))
            qrBitmapLiveData.postValue(Pair(oldPhoneType, bitmapCache))
            Logger.e(TAG, "createQRBitmap has created")
        }
    }

    override fun onCleared() {
        super.onCleared()
        Logger.d(TAG, "onCleared")
        bitmapCache.clear()
    }
}
