/*
 * Builds session identifiers as a fixed prefix followed by RandomGenerator.text(64).
 */
package io.pushnode.android.internal.util

object LocalSessionGenerator {
    
    private const val TAG = "LocalSessionGenerator";

    @Synchronized
    fun generate(): String {
        return "pn_android_" + RandomGenerator.text(64);
    }
}
