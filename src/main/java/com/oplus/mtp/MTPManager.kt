/*
 * Runs MTP over USB host for a cable transfer in two roles. As sender (old phone) it watches
 * attach, detach and battery broadcasts and drives MtpFileSender. As reader (new phone) it asks
 * for USB permission, opens the first attached MTP device and lets MtpFileReceiver read from it.
 * Broadcast receivers and the Async entry points all hop onto one single-thread dispatcher, so
 * most state changes run one after another. mode records the active role so release picks the
 * matching teardown, and every state change goes through notifyStateChanged to stateListener.
 */
package com.oplus.mtp

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbManager
import android.mtp.MtpDevice
import android.os.BatteryManager
import android.os.SystemClock

import app.log.Logger

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.ObsoleteCoroutinesApi
import kotlinx.coroutines.launch
import kotlinx.coroutines.newSingleThreadContext

import kotlin.jvm.JvmStatic

import mtp.MtpDeviceWrapper
import mtp.MtpFileReceiver
import mtp.MtpFileSender
import mtp.PacketCallback
import mtp.ReceiveCallback
import mtp.UsbDeviceListener
import mtpstate.MtpStateCallback

import java.util.Locale
import java.util.concurrent.Executor

/**
 * MTP管理类：
 * 负责 MTP 模块的初始化释放，发送接收线程启动、关闭、状态回调。
 */
class MTPManager {

    /**
     * Active role: 0 when none, MTP_START_AS_SENDER (1) or MTP_START_AS_READER (2); release and
     * onUsbDetected branch on it.
     */
    private var mode = 0
    /**
     * Read at construction, so the companion's callback must be set before the first instance is
     * made.
     */
    private val usbManager = callback.context.getSystemService(Context.USB_SERVICE) as UsbManager
    /**
     * Single thread shared by all receivers and Async methods, so their work on mode, mtpDevice
     * and state is serialized rather than concurrent.
     */
    private val dispatcher = newSingleThreadContext("mtpManager")
    /**
     * Non-null only after setUpDevice opened a device that has storage; startReading and
     * requestUsbPermissionAndSetupDevice test it to decide whether a device is already usable.
     */
    var mtpDevice: MtpDeviceWrapper? = null
    /**
     * Guards usbStateReceiver so it is registered at most once and unregistered only when
     * registered.
     */
    private var receiverRegistered = false

    @Volatile
    private var oldPhoneReceiverRegistered = false

    var stateListener: MtpStateCallback? = null
    private var batteryReceiverRegistered = false
    /**
     * Value of settings.deviceName captured in enableChargeSwitch; the string "true" makes both
     * release paths leave MTP enabled.
     */
    private var chargeSwitch: String? = null
    /**
     * Filled by closeChargeSwitch and passed back by restoreChargeState, so close must run before
     * restore to have a value.
     */
    private var savedChargeState: String? = null
    /**
     * Last USB-plugged result from battery broadcasts; only a change from false to true triggers
     * the delayed onDetached call.
     */
    private var usbConnected = false

    /**
     * Created on first use, which is the first low-battery check.
     */
    private val batteryManager by lazy {
        callback.context.getSystemService(Context.BATTERY_SERVICE) as BatteryManager
    }

    /**
     * Reader-mode receiver: a detach drops the device and reports STATE_DISCONNECTED, a permission
     * reply sets up the device carried in the intent; a missing device extra is ignored.
     */
    private val usbStateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            GlobalScope.launch(dispatcher) {
                when {
                    intent?.action == UsbManager.ACTION_USB_DEVICE_DETACHED -> {
                        Logger.d(TAG, "onReceive usb detached close")
                        resetToState()
                    }

                    intent?.action == USB_PERMISSION_ACTION -> {
                        val device = intent.getParcelableExtra<UsbDevice>(UsbManager.EXTRA_DEVICE)
                        Logger.d(TAG, "onReceive $device")
                        device?.also {
                            setUpDevice(it)
                        }
                    }

                }
            }
        }
    }

    /**
     * Registered only once a device is ready, and drops the device as soon as a battery change
     * shows capacity below the MTP minimum.
     */
    private val batteryStateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            GlobalScope.launch(dispatcher) {
                if (intent?.action == Intent.ACTION_BATTERY_CHANGED) {
                    Logger.d(TAG, "onReceive batteryStateReceiver")
                    if (isBatteryLowForMtp()) {
                        resetToState(STATE_LOW_BATTERY)
                    }
                }
            }
        }
    }

    /**
     * Sender-mode receiver: attach and detach map straight to STATE_CONNECTED and
     * STATE_DISCONNECTED, while battery broadcasts are used to notice the USB cable being plugged.
     */
    private val usbOldPhoneStateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            GlobalScope.launch(dispatcher) {
                when (intent?.action) {
                    UsbManager.ACTION_USB_DEVICE_ATTACHED -> {
                        Logger.d(TAG, "usbOldPhoneStateReceiver attached")
                        notifyStateChanged(STATE_CONNECTED)
                    }

                    UsbManager.ACTION_USB_DEVICE_DETACHED -> {
                        Logger.d(TAG, "usbOldPhoneStateReceiver detached")
                        notifyStateChanged(STATE_DISCONNECTED)
                    }

                    Intent.ACTION_BATTERY_CHANGED -> {
                        val connected = isUsbConnected(intent)
                        // Edge-triggered: repeated battery broadcasts with the same plug state do
                        // nothing.
                        if (usbConnected != connected) {
                            usbConnected = connected
                            if (usbConnected) {
                                Logger.d(TAG, "setCurrentFunctions wait 3s")
                                // Sleeps on the shared dispatcher thread, so any other queued MTP
                                // work waits these 3000 ms too.
                                SystemClock.sleep(MTP_SERVER_ENABLE_DELAY_MILLI)
                                settings.onDetached()
                            }
                        }
                    }

                    else -> {
                        Logger.d(TAG, "onReceive usbOldPhoneStateReceiver invalid action ${intent?.action}")
                    }
                }
            }
        }
    }


    /**
     * Example: capacity 19 is below MTP_MIN_BATTERY (20) and counts as low, while 20 does not.
     */
    private fun isBatteryLowForMtp(): Boolean {
        val capacity = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
        Logger.d(TAG, "isBatteryLowForMtp $capacity")
        return capacity < MTP_MIN_BATTERY
    }

    /**
     * Only a USB plug counts; AC or wireless charging, a missing extra (-1) or any exception while
     * reading the intent all give false.
     */
    private fun isUsbConnected(intent: Intent?): Boolean {
        var value = -1
        try {
            value = intent!!.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1)
            Logger.d(TAG, " isUsbConnected.EXTRA_PLUGGED=$value")
        } catch (e: Exception) {
            Logger.d(TAG, "isUsbConnected Application Security Report")
        }
        return value == BatteryManager.BATTERY_PLUGGED_USB
    }

    /**
     * 设置MTP发送线程状态，返回状态是否有变化。
     */
    fun setStateChanged(newState: Int): Boolean {
        // Always stores newState, even when the result is false; e.g. old 1 and new 1 sets 1 again
        // and returns false.
        val sender = MtpFileSender
        val oldState = sender.getState()
        sender.setState(newState)
        return oldState != newState

    }

    /**
     * 在MTP线程中以发送方（旧手机）模式初始化，并设置状态监听。
     */
    fun initMtpAsSenderAsync(listener: MtpStateCallback?) {
        // The listener is assigned after init, so the releaseMtpKeeper call inside, which may
        // clear stateListener, cannot drop the new one; any STATE_CONNECTED sent during init goes
        // to the listener set before.
        GlobalScope.launch(dispatcher) {
            initMtpAsSenderInner()
            stateListener = listener
            Logger.d(TAG, "initMtpAsSender = $stateListener")
        }
    }

    private fun initMtpAsSenderInner() {
        if (!isSupported) {
            Logger.d(TAG, "initMtpAsSenderInner not support")
            return
        }
        Logger.d(TAG, "initMtpAsSenderInner ${usbManager.deviceList.size}")

        // A device already attached when sender mode starts is reported at once, since no attach
        // broadcast will come for it.
        usbManager.deviceList.takeIf { it.isNotEmpty() }?.also { notifyStateChanged(STATE_CONNECTED) }
        if (!oldPhoneReceiverRegistered) {
            // Set before releaseMtpKeeper runs so that call sees the sender role and does not
            // disable MTP.
            oldPhoneReceiverRegistered = true
            releaseMtpKeeper()
            usbConnected = false
            callback.context.registerReceiver(
                usbOldPhoneStateReceiver,
                IntentFilter().apply {
                    addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED)
                    addAction(UsbManager.ACTION_USB_DEVICE_DETACHED)
                    addAction(Intent.ACTION_BATTERY_CHANGED)
                }
            )
            enableChargeSwitch()
        }
        mode = MTP_START_AS_SENDER
    }

    /**
     * Runs on the caller's thread, not the dispatcher, and sets the listener before init so states
     * raised during init reach it.
     */
    fun initMtpAsReaderSync(isRequestPermission: Boolean, listener: MtpStateCallback?) {
        stateListener = listener
        initMtpAsReaderInner(isRequestPermission)
        Logger.d(TAG, "initMtpAsReaderSync =$stateListener")
    }

    fun initMtpAsReaderAsync(isRequestPermission: Boolean, listener: MtpStateCallback?) {
        GlobalScope.launch(dispatcher) {
            stateListener = listener
            initMtpAsReaderInner(isRequestPermission)
            Logger.d(TAG, "initMtpAsReader =$stateListener")
        }
    }

    /**
     * A second call only repeats the permission request; receiver registration, the detect
     * activity and the charge switch are done once per registration.
     */
    private fun initMtpAsReaderInner(isRequestPermission: Boolean) {
        if (!isSupported) {
            Logger.d(TAG, "initMtpAsReaderInner not support")
            return
        }
        mode = MTP_START_AS_READER
        if (receiverRegistered) {
            Logger.d(TAG, "initMtpAsReaderInner already")
            if (isRequestPermission) {
                requestUsbPermissionAndSetupDevice()
            }
            return
        }
        registerUsbStateReceiver(callback.context)
        enableUsbDetectActivity(true)
        if (isRequestPermission) {
            requestUsbPermissionAndSetupDevice()
        }
        enableChargeSwitch()
    }

    /**
     * 按当前模式释放MTP。
     */
    @ObsoleteCoroutinesApi
    fun release() {
        Logger.d(TAG, "release R=$mode")
        when (mode) {
            MTP_START_AS_SENDER -> releaseMtpOldPhone()
            MTP_START_AS_READER -> releaseMtpKeeperAsync()
            0 -> enableUsbDetectActivity(false)
        }
    }

    fun releaseMtpKeeperAsync() {
        GlobalScope.launch(dispatcher) {
            releaseMtpKeeper()
        }
    }

    /**
     * 释放接收方模式：取消USB广播监听，释放MTP的引用，禁用USB检测界面，
     * 充电开关未打开且不在旧手机模式时关闭MTP功能。
     */
    private fun releaseMtpKeeper() {
        if (!isSupported) {
            Logger.d(TAG, "releaseMtpKeeper not support")
            return
        }
        mode = 0
        unregisterUsbStateReceiver(callback.context)
        resetToState(STATE_RELEASED)
        enableUsbDetectActivity(false)
        // MTP stays enabled when the sender receiver is registered or the captured charge switch
        // is "true".
        if (!oldPhoneReceiverRegistered && "true" != chargeSwitch) {
            settings.setMtpEnabled(false)
        }
    }

    /**
     * 释放旧手机（发送方）模式：取消广播监听，充电开关未打开时关闭MTP功能，
     * 并重置发送线程状态。
     */
    @ObsoleteCoroutinesApi
    private fun releaseMtpOldPhone() {
        Logger.d(TAG, "releaseMtpOldPhone $oldPhoneReceiverRegistered")
        if (!isSupported) {
            Logger.d(TAG, "releaseMtpOldPhone not support")
            return
        }
        mode = 0
        // unregisterReceiver throws IllegalArgumentException for a receiver not registered; it is
        // swallowed and the flag is cleared anyway.
        if (oldPhoneReceiverRegistered) {
            try {
                callback.context.unregisterReceiver(usbOldPhoneStateReceiver)
            } catch (ignore: IllegalArgumentException) {
            }
            oldPhoneReceiverRegistered = false
        }

        if ("true" != chargeSwitch) {
            settings.setMtpEnabled(false)
        }
        MtpFileSender.setState(STATE_RELEASED)
    }

    fun requestUsbPermissionAndSetupDeviceAsync() {
        GlobalScope.launch(dispatcher) {
            requestUsbPermissionAndSetupDevice()
        }
    }

    /**
     * 需要先注册usb 权限监听，才能使用此方法。
     * 获取USB设备，并申请授权。
     * 会产生[onReceive(context,intent)]回调。
     */
    private fun requestUsbPermissionAndSetupDevice() {
        if (!isSupported) {
            Logger.d(TAG, "requestUsbPermissionAndSetupDevice not support")
            return
        }
        // Returns early once a device is open, so repeated calls do not reopen or re-request.
        if (mtpDevice != null) {
            Logger.d(TAG, "requestUsbPermissionAndSetupDevice mtp-device is already init")
            return
        }
        usbManager.deviceList.takeUnless { it.isEmpty() }?.also { deviceList ->
            val device = deviceList.values.firstOrNull()
            if (device != null) {
                Logger.d(TAG, "requestUsbPermissionAndSetupDevice interfaceCount=${device.interfaceCount}")
                if (device.interfaceCount > 0) {
                    device.getInterface(0).also { intf ->
                        Logger.d(TAG, intf.toString())
                        if (isMtpInterface(intf)) {
                            // Low battery stops setup before any permission prompt and reports
                            // STATE_LOW_BATTERY instead.
                            if (isBatteryLowForMtp()) {
                                notifyStateChanged(STATE_LOW_BATTERY)
                                return
                            }
                            // Hands the device to the app's settings first, so permission is
                            // checked again below before deciding to prompt.
                            if (!usbManager.hasPermission(device)) {
                                val settings = settings
                                settings.onDeviceAttached(device, callback.context.packageName)
                            }
                            if (usbManager.hasPermission(device)) {
                                setUpDevice(device)
                                Logger.d(TAG, "requestUsbPermissionAndSetupDevice permission already granted")
                            } else {
                                Logger.d(TAG, "requestUsbPermissionAndSetupDevice request usb permission")

                                val action = USB_PERMISSION_ACTION
                                // Bound to this package so the reply broadcast reaches only this
                                // app's unexported usbStateReceiver.
                                val intent = Intent(action).setPackage(callback.context.packageName)
                                val permissionIntent =
                                    PendingIntent.getBroadcast(callback.context, 110, intent, PendingIntent.FLAG_MUTABLE)
                                usbManager.requestPermission(device, permissionIntent)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * String?.toBoolean is true only for "true" ignoring case, so a null or other saved value sets
     * USB ready to false.
     */
    fun restoreChargeState() {
        Logger.d(TAG, "restoreChargeState $savedChargeState")
        setChargeSwitchState(savedChargeState)
    }

    /**
     * 保存当前充电开关状态，然后关闭充电开关。
     */
    fun closeChargeSwitch() {
        // Saves settings.deviceSerial before setUsbReady(false) so restoreChargeState can put it
        // back.
        with(settings) {
            savedChargeState = deviceSerial
            Logger.d(TAG, "chargeSwitch $savedChargeState")
            setUsbReady(false)
        }
    }

    /**
     * Captures deviceName into chargeSwitch and enables MTP unless it is "true"; both init paths
     * call this last.
     */
    private fun enableChargeSwitch() {
        with(settings) {
            chargeSwitch = deviceName
            if ("true" != chargeSwitch) {
                setMtpEnabled(true)
            }
        }
    }

    private fun setChargeSwitchState(state: String?) {
        try {
            settings.setUsbReady(state.toBoolean())
        } catch (exception: Exception) {
            Logger.w(TAG, "setChargeSwitchState, exception:$exception")
        }
    }

    /**
     * 打开USB连接，创建MTP引用。
     * 设备有效时注册电量监听并回调状态，否则释放引用并关闭连接。
     */
    private fun setUpDevice(device: UsbDevice) {
        // A null connection from openDevice, or open returning false, leaves mtpDevice null and
        // sends no state.
        usbManager.openDevice(device)?.also { connection ->
            val mtpDevice = MtpDevice(device).takeIf { it.open(connection) }
            mtpDevice?.also {
                this@MTPManager.mtpDevice = MtpDeviceWrapper(it)
                // A device without storage is closed together with its connection, so only a
                // usable device stays in mtpDevice and leads to STATE_READY.
                this@MTPManager.mtpDevice?.takeIf { it.hasStorage() }?.also {
                    Logger.d(TAG, "setUpDevice mtp-device init")
                    registerBatteryReceiver()
                    notifyStateChanged(STATE_READY)
                } ?: also {
                    this@MTPManager.mtpDevice?.close()
                    this@MTPManager.mtpDevice = null
                    connection.close()
                    Logger.d(TAG, "setUpDevice mtp is not valid")
                }
            }
        }
    }

    /**
     * 注册USB广播监听：
     * [UsbManager.ACTION_USB_DEVICE_DETACHED] action：移除连接，会重置所有状态，回调已断开状态。
     * [USB_PERMISSION_ACTION] action：USB权限申请结果，收到设备时初始化该设备。
     */
    @Synchronized
    fun registerUsbStateReceiver(context: Context) {
        // @Synchronized plus the flag stop double registration when called from several threads.
        if (receiverRegistered) {
            return
        }
        receiverRegistered = true
        context.registerReceiver(
            usbStateReceiver, IntentFilter().apply {
                addAction(UsbManager.ACTION_USB_DEVICE_DETACHED)
                addAction(USB_PERMISSION_ACTION)
            },
            Context.RECEIVER_NOT_EXPORTED
        )
    }

    /**
     * The callback is set even without a device; in that case the receiver is told to exit instead
     * of being run on the executor.
     */
    fun startReading(executor: Executor, mtpFileReaderListener: ReceiveCallback) {
        val receiver = MtpFileReceiver
        receiver.callback = mtpFileReaderListener
        if (mtpDevice != null) {
            executor.execute(receiver)
        } else {
            stopReading()
        }
    }

    /**
     * Returns false when USB host is missing, otherwise whatever MtpFileSender.startOn reports.
     */
    fun startSend(executor: Executor, senderListener: PacketCallback): Boolean {
        if (!isSupported) {
            Logger.d(TAG, "startSend return")
            return false
        }
        val sender = MtpFileSender
        sender.setPacketCallback(senderListener)
        return sender.startOn(executor)
    }

    /**
     * 取消USB广播监听，并清除状态监听。
     */
    @Synchronized
    private fun unregisterUsbStateReceiver(context: Context) {
        // Also clears stateListener, so callers needing one after release must set it again
        // through an init or registerStateCallback.
        if (receiverRegistered) {
            context.unregisterReceiver(usbStateReceiver)
            stateListener = null
            Logger.d(TAG, "stopListenerMtpDeviceState mtpStateListener=$stateListener")
            receiverRegistered = false
        }
    }

    /**
     * 停止MTP接收线程。
     */
    private fun stopReading() {
        MtpFileReceiver.notifyExit()
    }

    /**
     * 取消电量广播监听。
     */
    @Synchronized
    private fun unregisterBatteryReceiver() {
        if (batteryReceiverRegistered) {
            callback.context.unregisterReceiver(batteryStateReceiver)
            batteryReceiverRegistered = false
        }
    }

    /**
     * Turns the UsbDetectActivity component on or off without killing the app; reader init enables
     * it and every release path through mode 0 disables it.
     */
    private fun enableUsbDetectActivity(enable: Boolean) {
        Logger.d(TAG, "enableUsbDetectActivity")
        callback.context.run {
            packageManager.run {
                setComponentEnabledSetting(
                    ComponentName(callback.context, UsbDetectActivity::class.java),
                    if (enable) PackageManager.COMPONENT_ENABLED_STATE_ENABLED else PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP
                )
            }
        }
    }

    /**
     * 释放MTP的引用，并回调新状态。
     */
    private fun resetToState(state: Int = STATE_DISCONNECTED) {
        // Battery watching stops first so a late battery broadcast cannot reset a device that is
        // already gone.
        unregisterBatteryReceiver()
        mtpDevice?.close()
        mtpDevice = null
        notifyStateChanged(state)
    }

    /**
     * 强制释放MTP的引用，并回调已断开状态。
     */
    fun forceStopMtp() {
        if (!isSupported) {
            Logger.d(TAG, "forceStopMtp not support")
            return
        }
        resetToState()
    }

    /**
     * Uses the same MtpFileSender call as notifySendPacket.
     */
    fun cancelSend() {
        MtpFileSender.notifyContinueSender()
    }

    @Synchronized
    fun registerBatteryReceiver() {
        Logger.d(TAG, "registerBatteryReceiver")
        // The flag is set only after registerReceiver returns, so a failed register leaves it
        // false.
        if (batteryReceiverRegistered) {
            return
        }
        callback.context.registerReceiver(batteryStateReceiver, IntentFilter().apply {
            addAction(Intent.ACTION_BATTERY_CHANGED)
        })
        batteryReceiverRegistered = true
    }

    /**
     * The listener gets the old state before state is updated, so it can compare old and new.
     */
    private fun notifyStateChanged(newState: Int) {
        Logger.d(TAG, "onNewStateInternal $state $newState")
        stateListener?.onStateChanged(state, newState)
        state = newState
    }

    fun notifySendResult(resultCode: String, mtpPath: String) {
        MtpFileSender.onPacketSent(resultCode, mtpPath)
    }

    fun queueSendInfo(info: MtpSendInfo) {
        MtpFileReceiver.enqueue(info)
    }

    /**
     * Starts at STATE_DISCONNECTED and changes only through notifyStateChanged.
     */
    var state = STATE_DISCONNECTED
        private set

    /** 新手机建立连接后以接收方模式初始化（[isRequestPermission]：同时申请USB权限） */
    fun init(isRequestPermission: Boolean, listener: MtpStateCallback?) {
        initMtpAsReaderAsync(isRequestPermission, listener)
    }

    /** 只登记状态监听，不改变模式 */
    fun registerStateCallback(isRequestPermission: Boolean, listener: MtpStateCallback?) {
        // Replaces the listener on the caller's thread; the optional permission request runs on
        // the dispatcher.
        stateListener = listener
        if (isRequestPermission) {
            requestUsbPermissionAndSetupDeviceAsync()
        }
    }

    /** 未处于发送或接收模式时，关闭USB检测界面 */
    fun refreshState() {
        if (mode == 0) {
            enableUsbDetectActivity(false)
        }
    }

    /** USB检测界面收到设备接入：接收方模式下申请权限并打开设备 */
    fun onUsbDetected() {
        // Setup runs only in reader mode; with mode 0 or sender the detection is ignored.
        if (mode == MTP_START_AS_READER) {
            requestUsbPermissionAndSetupDeviceAsync()
        }
    }

    fun startServer(executor: Executor, listener: ReceiveCallback) {
        startReading(executor, listener)
    }

    fun stopServer() {
        stopReading()
    }

    fun stopDataTransfer() {
        stopReading()
    }

    @ObsoleteCoroutinesApi
    fun stop() {
        release()
    }

    @ObsoleteCoroutinesApi
    fun close() {
        release()
    }

    fun addTransferInfo(info: MtpSendInfo) {
        queueSendInfo(info)
    }

    fun onTransferResult(resultCode: String, mtpPath: String) {
        notifySendResult(resultCode, mtpPath)
    }

    fun notifySendPacket() {
        MtpFileSender.notifyContinueSender()
    }

    /** MTP未就绪时仍需通过Wi-Fi传输 */
    fun needWifi(newState: Int): Boolean = newState != STATE_READY

    fun forceStop() {
        forceStopMtp()
    }

    companion object {
        private const val TAG = "MTPManager"

        private const val USB_PERMISSION_ACTION = "com.oplus.backuprestore.usb.PERMISSION"

        private const val MTP_START_AS_SENDER = 1
        private const val MTP_START_AS_READER = 2

        private const val STATE_READY = 0
        private const val STATE_DISCONNECTED = 1
        private const val STATE_CONNECTED = 2
        private const val STATE_RELEASED = 3
        private const val STATE_LOW_BATTERY = 4

        private const val MTP_MIN_BATTERY = 20
        private const val MTP_SERVER_ENABLE_DELAY_MILLI = 3000L

        private const val MTP_INTERFACE_CLASS_MULTI = 255
        private const val MTP_INTERFACE_ID_MULTI = 255
        private const val MTP_INTERFACE_PROTOCOL_MULTI = 0
        private const val MTP_INTERFACE_CLASS = 6
        private const val MTP_INTERFACE_ID = 1
        private const val MTP_INTERFACE_PROTOCOL = 1

        /**
         * Single shared manager built lazily by getInstanceOrCreate.
         */
        private var instance: MTPManager? = null

        private lateinit var callback: Callback

        /** 是否支持MTP：手机可作为USB主机 */
        private val isSupported: Boolean
            get() = callback.context.packageManager.hasSystemFeature(PackageManager.FEATURE_USB_HOST)

        /** 由应用提供的USB设置 */
        private val settings: UsbDeviceListener by lazy { callback.createUsbDeviceListener() }

        @JvmStatic
        @Synchronized
        fun getInstance(): MTPManager {
            return requireNotNull(getInstanceOrCreate())
        }

        /**
         * Not synchronized by itself; concurrent callers should go through getInstance.
         */
        fun getInstanceOrCreate(): MTPManager? {
            // Construction reads the callback's context for usbManager, so setCallback must run
            // first or the lateinit access throws UninitializedPropertyAccessException.
            if (instance == null) {
                instance = MTPManager()
            }
            return instance
        }

        @JvmStatic
        fun setCallback(callback: Callback) {
            this.callback = callback
        }

        /**
         * && binds tighter than ||: a match is 255/255/0 for class, subclass and protocol with any
         * name, or class 6, subclass 1, protocol 1 with a name that lowercases to "mtp".
         */
        private fun isMtpInterface(usbInterface: UsbInterface): Boolean {
            return usbInterface.run {
                interfaceClass == MTP_INTERFACE_CLASS_MULTI &&
                        interfaceSubclass == MTP_INTERFACE_ID_MULTI &&
                        interfaceProtocol == MTP_INTERFACE_PROTOCOL_MULTI ||

                        "mtp" == name?.lowercase(Locale.getDefault())
                        && interfaceSubclass == MTP_INTERFACE_ID
                        && interfaceProtocol == MTP_INTERFACE_PROTOCOL
                        && interfaceClass == MTP_INTERFACE_CLASS
            }
        }

    }


    /**
     * What the application gives the cable transfer: its context and the phone's USB settings.
     */
    interface Callback {
        /**
         * Used as the context for all receivers, system services and the package manager.
         */
        val context: Context
        /**
         * Called once, lazily, to build the settings object behind the settings property.
         */
        fun createUsbDeviceListener(): UsbDeviceListener
        fun isDebugMode(): Boolean
    }
}
