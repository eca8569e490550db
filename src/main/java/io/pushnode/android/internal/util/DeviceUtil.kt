/*
 * Classifies the device as tablet or phone by reading a boolean resource, whose value follows
 * whichever resource qualifiers match the device; isPhone negates it.
 */
package io.pushnode.android.internal.util

import android.content.Context
import io.pushnode.android.client.R

object DeviceUtil {
    internal fun isTablet(context: Context): Boolean {
        return context.resources.getBoolean(R.bool.push_node_device_details_is_tablet);
    }

    internal fun isPhone(context: Context): Boolean {
        return !isTablet(context);
    }
}
