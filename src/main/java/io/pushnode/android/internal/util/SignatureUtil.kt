/*
 * Lists fingerprints of the certificates that sign the host app. Each certificate's bytes go
 * through a "SHA" digest and bytesToHex, giving an uppercase hex string. Android P and later read
 * the signing info, while older versions read the legacy signature array. Any failure gives an
 * empty list.
 */
package io.pushnode.android.internal.util

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

import java.security.MessageDigest

internal object SignatureUtil {
    private fun bytesToHex(bytes: ByteArray): String? {
        val hexArray = charArrayOf(
            '0',
            '1',
            '2',
            '3',
            '4',
            '5',
            '6',
            '7',
            '8',
            '9',
            'A',
            'B',
            'C',
            'D',
            'E',
            'F'
        )
        // Two characters per byte, high nibble first: byte 0x3A gives "3A", and byte -1 masks to
        // 0xFF and gives "FF".
        val hexChars = CharArray(bytes.size * 2)
        for (index in bytes.indices) {
            val v: Int = bytes[index].toInt() and 0xFF
            hexChars[index * 2] = hexArray[v ushr 4]
            hexChars[index * 2 + 1] = hexArray[v and 0x0F]
        }
        return String(hexChars)
    }

    internal fun getApplicationSignature(context: Context): List<String> {
        return try {
            val packageName = ClientAppInfo.getPackageName(context)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val signatures = context.packageManager.getPackageInfo(
                    packageName,
                    PackageManager.GET_SIGNING_CERTIFICATES
                ).signingInfo!!
                // With several signers, every current signer is listed. With one signer, its
                // rotation history is listed instead, so older signing certificates appear too.
                if (signatures.hasMultipleSigners()) {
                    signatures.apkContentsSigners.map {
                        // A new digest per certificate, so no state carries over between entries.
                        val md = MessageDigest.getInstance("SHA")
                        md.update(it.toByteArray())
                        bytesToHex(md.digest()).orEmpty()
                    }
                } else {
                    signatures.signingCertificateHistory.map {
                        val md = MessageDigest.getInstance("SHA")
                        md.update(it.toByteArray())
                        bytesToHex(md.digest()).orEmpty()
                    }
                }
            } else {
                context.packageManager.getPackageInfo(
                    packageName,
                    PackageManager.GET_SIGNATURES
                )
                    .signatures!!.map {
                        val md = MessageDigest.getInstance("SHA")
                        md.update(it.toByteArray())
                        bytesToHex(md.digest()).orEmpty()
                    }
            }
        } catch (e: Exception) {
            // Missing package info, a null signing field hit by !!, or an unavailable digest
            // algorithm all end up here.
            listOf()
        }
    }
}
