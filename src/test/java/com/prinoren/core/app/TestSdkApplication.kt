/*
 * Runs the manifest's SdkApplication in tests, adding a signature to the package info before the
 * SDK's own attach step runs.
 */
package com.prinoren.core.app

import android.content.Context
import android.content.pm.Signature
import com.prinoren.sdk.SdkApplication
import org.robolectric.Shadows.shadowOf

/** The manifest's application, SdkApplication, in a signed package. */
class TestSdkApplication : SdkApplication() {
    override fun attachBaseSdkContext(base: Context) {
        shadowOf(base.packageManager).getInternalMutablePackageInfo(base.packageName).signatures =
            arrayOf(Signature("0102030405"))
        super.attachBaseSdkContext(base)
    }
}
