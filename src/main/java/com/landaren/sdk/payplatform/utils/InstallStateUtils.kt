/*
 * Computes an MD5 fingerprint of this app's own signing certificate.
 */
package com.landaren.sdk.payplatform.utils

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.content.pm.Signature
import java.security.MessageDigest

object InstallStateUtils {

    /**
     * MD5 (lower-case hex) of the app's first signing certificate, or "" when it cannot be read.
     */
    @Suppress("DEPRECATION")
    fun getSignature(context: Context): String {
        return try {
            val pm = context.packageManager
            // From Android P, signingInfo replaces the deprecated signatures field, and
            // apkContentsSigners lists the signers of the current APK.
            val signatures: Array<Signature>? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                pm.getPackageInfo(context.packageName, PackageManager.GET_SIGNING_CERTIFICATES)
                    .signingInfo?.apkContentsSigners
            } else {
                pm.getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES).signatures
            }
            // A null array or no signer gives an empty string.
            val cert = signatures?.firstOrNull()?.toByteArray() ?: return ""
            // %02x writes each byte as two lower-case hex digits: 0x0a becomes 0a and -1 becomes
            // ff, so the result is always 32 characters.
            MessageDigest.getInstance("MD5").digest(cert).joinToString("") { "%02x".format(it) }
        } catch (e: Exception) {
            LasionLog.w("getSignature failed ${e.message}")
            ""
        }
    }
}
