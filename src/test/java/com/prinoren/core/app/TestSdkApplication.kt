package com.prinoren.core.app

import android.content.Context
import android.content.pm.Signature
import org.robolectric.Shadows.shadowOf

/** The SDK's application as a game subclasses it (the manifest names none yet), in a signed package. */
class TestSdkApplication : BaseSdkApplication() {
    override fun attachBaseSdkContext(base: Context) {
        shadowOf(base.packageManager).getInternalMutablePackageInfo(base.packageName).signatures =
            arrayOf(Signature("0102030405"))
    }

    override fun onSdkCreate() {}
}
