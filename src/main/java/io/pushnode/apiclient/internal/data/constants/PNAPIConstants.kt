/*
 * Builds absolute v1 endpoint URLs by joining the configured API base URL, the version segment and
 * fixed path suffixes. The values are computed once, when each object is first used, so changing
 * io.pushnode.api_url after that has no effect.
 */
package io.pushnode.apiclient.internal.data.constants

import io.pushnode.apiclient.internal.PNBuildConfig

/**
 * This class should contain only valid API endpoints.
 */
internal object PNAPIConstants {
	internal object Endpoint {
		internal object V1 {
			const val VERSION: String = "v1"
			/**
			 * Example: a base URL of X gives X/v1, so MAINTENANCE becomes X/v1/maintenance.
			 */
			val BASE: String = "${PNBuildConfig.API_URL}/$VERSION"
			val CERTIFICATE_PINS: String = "$BASE${RedirectTo.CERTIFICATES}"
			val MAINTENANCE: String = "$BASE${RedirectTo.MAINTENANCE}"
			val NOTIFICATIONS: String = "$BASE${RedirectTo.NOTIFICATIONS}"
			val NOTIFICATION_BATCH: String = "$BASE${RedirectTo.NOTIFICATION_BATCH}"
			/**
			 * Built on NOTIFICATIONS rather than BASE, giving X/v1/notifications/actions.
			 */
			val NOTIFICATION_ACTIONS: String = "$NOTIFICATIONS${RedirectTo.NOTIFICATION_ACTIONS}"
			val APPLICATIONS: String = "$BASE${RedirectTo.APPLICATIONS}"
			val DEVICES: String = "$BASE${RedirectTo.DEVICES}"
			val SEGMENTS: String = "$BASE${RedirectTo.SEGMENTS}"

			/**
			 * The suffixes are private, so callers see only the composed URLs; each starts with a
			 * slash because BASE has no trailing one.
			 */
			private object RedirectTo {
				const val CERTIFICATES: String = "/certs"
				const val MAINTENANCE: String = "/maintenance"
				const val NOTIFICATIONS: String = "/notifications"
				const val NOTIFICATION_BATCH: String = "/notificationsBatch"
				const val NOTIFICATION_ACTIONS: String = "/actions"
				const val APPLICATIONS: String = "/applications"
				const val DEVICES: String = "/devices"
				const val SEGMENTS: String = "/segments"
			}
		}
	}

}
