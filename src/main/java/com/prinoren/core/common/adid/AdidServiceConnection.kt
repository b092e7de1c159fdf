/*
 * Reads the OAID from a bound service on connect with one binder call. If no adDeviceId is stored
 * yet, the OAID is saved as adDeviceId. The connection then unbinds itself.
 */
package com.prinoren.core.common.adid

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder
import android.os.Parcel
import android.text.TextUtils
import com.prinoren.core.common.util.Base64Coder
import com.prinoren.core.common.util.ContextUtil
import com.prinoren.core.common.util.MgLog
import com.prinoren.core.common.util.SharedPreferencesUtils

/**
 * 华为 HMS 的 OAID 服务连接：取到 OAID 后存为设备 ID 并断开
 */
class AdidServiceConnection : ServiceConnection {

    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        val data = Parcel.obtain()
        val reply = Parcel.obtain()
        try {
            data.writeInterfaceToken("com.uodis.opendevice.aidl.OpenDeviceIdentifierService")
            service?.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0)
            // readException rethrows an error reported by the service, and the catch below logs
            // it. The OAID string follows it in the reply.
            reply.readException()
            val oaid = reply.readString()
            MgLog.d("oaid: $oaid")
            if (!TextUtils.isEmpty(oaid) && TextUtils.isEmpty(SharedPreferencesUtils.getString("adDeviceId"))) {
                // An existing adDeviceId is never overwritten. The value is gzipped and Base64
                // encoded, so readers must use decodeAndUnCompress with gzip true.
                SharedPreferencesUtils.setString("adDeviceId", Base64Coder.compressAndEncode(oaid!!, true))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            data.recycle()
            reply.recycle()
            // Runs after success and failure alike. The parcels are always recycled, and the
            // connection serves a single call.
            ContextUtil.getApplicationContext().unbindService(this)
        }
    }

    override fun onServiceDisconnected(name: ComponentName?) {}
}
