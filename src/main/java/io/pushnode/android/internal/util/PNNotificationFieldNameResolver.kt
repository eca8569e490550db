package io.pushnode.android.internal.util

object PNNotificationFieldNameResolver {

    /** The dictionary of full field names mapped to their short names
     * @key field.name
     * @value field.short_name
     * */
    private val fieldWithShortNamesMap: Map<String, String> by lazy {
        // Built on first access. Lookup is by exact full name only, so unknown names and short
        // names give null.
        mapOf(
            "notificationId" to "f1",
            "title" to "f2",
            "subtitle" to "f3",
            "content" to "f4",
            "androidChannelName" to "f5",
            "ticker" to "f6",
            "threadId" to "f7",
            "largeImageUrl" to "f8",
            "bigPictureUrl" to "f9",
            "ledLightColor" to "f10",
            "bypassDND" to "f11",
            "silent" to "f12",
            "data" to "f13",
            "priority" to "f14",
            "androidLockscreenVisibility" to "f15",
            "vibrationPattern" to "f16",
        )
    }

    /**
     * @param field1 - field name or a short name;
     * @param field2 - field name or a short name.
     * @return Returns 'true' if the names of the two fields are the same, otherwise 'false'.
     */
    private fun areEqual(field1: String, field2: String): Boolean {
        return field1.equals(field2,false)
    }

    /**
     * Maps full name to short name in one direction only. For example, "priority" gives "f14",
     * while "f14" gives null.
     */
    fun get(fieldName: String): String? {
        return fieldWithShortNamesMap[fieldName]
    }
}
