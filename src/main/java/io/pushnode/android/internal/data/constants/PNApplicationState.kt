package io.pushnode.android.internal.data.constants

/**
 * A constant storing all possible activity flows we're interested
 */
enum class PNApplicationState {
    /**
     * Entries follow the activity lifecycle order, so reordering changes each ordinal.
     */
    CREATE,
    STARTED,
    RESUME,
    PAUSE,
    STOPPED,
    DESTROY
}
