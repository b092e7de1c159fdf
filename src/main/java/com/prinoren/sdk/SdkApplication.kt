/*
 * Application base for the SDK that hands the base context to the MgSDKManager singleton on
 * attach; creation adds nothing.
 */
package com.prinoren.sdk

import android.content.Context

import com.prinoren.core.app.BaseSdkApplication
import com.prinoren.sdk.entrance.MgSDKManager

/**
 * 基础application
 */
open class SdkApplication : BaseSdkApplication() {

    override fun attachBaseSdkContext(base: Context) {
        MgSDKManager.getInstance().attachBaseContext(base)
    }

    override fun onSdkCreate() {
    }

}
