/*
 * Maps each initialization error constant to a fixed Int code, 100 through 104, exposed as code.
 */
package io.pushnode.android.constants

enum class PushNodeErrorCode(val code: Int) {
    INITIALIZATION_APPLICATION_ID(100),
    INITIALIZATION_API_KEY(101),
    INITIALIZATION_FIREBASE_PUSH_TOKEN(102),
    INITIALIZATION_GMS_OR_HMS_UNAVAILABLE(103),
    INITIALIZATION_HMS_(104),
}
