/*
 * Enumerates three choices, AUTOMATIC, GOOGLE and HUAWEI, accepted by initialize.
 */
package io.pushnode.android.constants

enum class MobileServicesPreference {
    AUTOMATIC,
    GOOGLE,
    HUAWEI
}
