/*
 * Holds one push notification schedule as a mutable object, and every property is open for
 * overriding. There is no primary constructor: one constructor fills a schedule from the full set
 * of arguments, and the other builds a new QUEUED schedule with an empty notificationId.
 * toJSONObject turns the sendable fields into an org.json object. equals, hashCode and toString
 * cover the stored state and compare or print both arrays by content. A new field needs matching
 * lines in the constructors, equals and hashCode, and in toJSONObject if it should be sent.
 */
package io.pushnode.apiclient.data.model

import io.pushnode.apiclient.data.constants.PNAndroidLockScreenVisibility
import io.pushnode.apiclient.data.constants.PNAndroidNotificationPriority
import io.pushnode.apiclient.data.constants.PNNotificationScheduleState

import org.json.JSONArray
import org.json.JSONObject

open class PNNotificationSchedule {
    /**
     * Starts empty; the second constructor always leaves it empty.
     */
    open var notificationId: String = ""
    open var appId: String = ""
    open var segmentId: String? = null

    open var title: String = ""
    open var subtitle: String? = null

    open var content: String = ""

    open var ticker: String? = null

    open var threadId: String? = null

    open var androidChannelName: String? = null

    open var largeImageUrl: String? = null
    open var bigPictureUrl: String? = null
    /**
     * This is a boxed Long array. equals and hashCode compare it by content, so two separate
     * arrays with the same values match.
     */
    open var vibrationPattern: Array<Long>? = null
    open var lightColor: String? = null
    open var bypassDND: Boolean = false
    open var androidLockscreenVisibility: PNAndroidLockScreenVisibility = PNAndroidLockScreenVisibility.PUBLIC
    open var silent: Boolean = false
    open var data: String? = null

    open var androidNotificationPriority: PNAndroidNotificationPriority = PNAndroidNotificationPriority.NORMAL

    /**
     * Both constructors set this from System.currentTimeMillis(), so it records when this object
     * was built in this process.
     */
    open var createdAt: Long = 0
    open var updatedAt: Long? = null
    open var completedAt: Long? = null
    open var timeToLiveDays: Int = 0
    open var sendAfter: Long? = null
    /**
     * Defaults to UNKNOWN; the second constructor always sets QUEUED.
     */
    open var state: PNNotificationScheduleState = PNNotificationScheduleState.UNKNOWN
    /**
     * Never null, so toJSONObject writes an empty JSON array when there are no constraints.
     */
    open var constraints: Array<PNNConstraint> = arrayOf()
    open var stats: PNNotificationScheduleStats? = null

    /**
     * Copies each argument into its property, with isSilent stored as silent. No argument supplies
     * createdAt or updatedAt, so createdAt comes from the clock and updatedAt keeps its null
     * default.
     */
    constructor(
        notificationId: String,
        appId: String,
        segmentId: String?,
        title: String,
        subtitle: String?,
        content: String,
        ticker: String?,
        androidChannelName: String?,
        constraints: Array<PNNConstraint>,
        threadId: String?,
        largeImageUrl: String?,
        bigPictureUrl: String?,
        vibrationPattern: Array<Long>?,
        lightColor: String?,
        bypassDND: Boolean,
        androidLockscreenVisibility: PNAndroidLockScreenVisibility,
        isSilent: Boolean,
        data: String?,
        androidNotificationPriority: PNAndroidNotificationPriority,
        timeToLiveDays: Int,
        completedAt: Long?,
        sendAfter: Long?,
        state: PNNotificationScheduleState,
        stats: PNNotificationScheduleStats?
    ) {
        this.notificationId = notificationId
        this.appId = appId
        this.segmentId = segmentId
        this.title = title
        this.subtitle = subtitle
        this.content = content
        this.ticker = ticker
        this.androidChannelName = androidChannelName
        this.threadId = threadId
        this.largeImageUrl = largeImageUrl
        this.bigPictureUrl = bigPictureUrl
        this.vibrationPattern = vibrationPattern
        this.lightColor = lightColor
        this.bypassDND = bypassDND
        this.androidLockscreenVisibility = androidLockscreenVisibility
        this.silent = isSilent
        this.data = data
        this.androidNotificationPriority = androidNotificationPriority
        this.timeToLiveDays = timeToLiveDays
        // createdAt takes part in equals and hashCode. Two objects built from identical arguments
        // in different milliseconds are therefore unequal.
        this.createdAt = System.currentTimeMillis()
        this.completedAt = completedAt
        this.stats = stats
        this.sendAfter = sendAfter
        this.androidChannelName = androidChannelName
        this.state = state
        this.constraints = constraints
        this.createdAt = createdAt
        this.updatedAt = updatedAt
    }

    /**
     * Creates a queued notification schedule that has no notification id yet.
     */
    constructor(
        appId: String,
        segmentId: String?,
        title: String,
        subtitle: String?,
        content: String,
        ticker: String?,
        androidChannelName: String?,
        constraints: Array<PNNConstraint>,
        threadId: String?,
        largeImageUrl: String?,
        bigPictureUrl: String?,
        vibrationPattern: Array<Long>?,
        lightColor: String?,
        bypassDND: Boolean,
        androidLockscreenVisibility: PNAndroidLockScreenVisibility,
        isSilent: Boolean,
        data: String?,
        androidNotificationPriority: PNAndroidNotificationPriority,
        timeToLiveDays: Int,
        sendAfter: Long?
    ) {
        this.notificationId = ""
        this.appId = appId
        this.segmentId = segmentId
        this.title = title
        this.subtitle = subtitle
        this.content = content
        this.ticker = ticker
        this.androidChannelName = androidChannelName
        this.threadId = threadId
        this.largeImageUrl = largeImageUrl
        this.bigPictureUrl = bigPictureUrl
        this.vibrationPattern = vibrationPattern
        this.lightColor = lightColor
        this.bypassDND = bypassDND
        this.androidLockscreenVisibility = androidLockscreenVisibility
        this.silent = isSilent
        this.data = data
        this.androidNotificationPriority = androidNotificationPriority
        this.timeToLiveDays = timeToLiveDays
        this.createdAt = System.currentTimeMillis()
        this.completedAt = completedAt
        this.stats = stats
        this.sendAfter = sendAfter
        this.androidChannelName = androidChannelName
        // New schedules start QUEUED whatever the other arguments are. completedAt, stats and
        // updatedAt remain at their null defaults.
        this.state = PNNotificationScheduleState.QUEUED
        this.constraints = constraints
    }

    /**
     * Builds the outgoing body from content and delivery fields only; notificationId, createdAt,
     * updatedAt, completedAt, state and stats are not written. In org.json, putting a null value
     * removes the key, so a null subtitle or sendAfter is absent rather than JSON null. Two
     * properties go out under other keys: lightColor as ledLightColor, and
     * androidNotificationPriority as priority. Each constraint is serialized through its own
     * toJSONObject, in array order.
     */
    fun toJSONObject(): JSONObject {
        return JSONObject()
            .put("vibrationPattern", vibrationPattern?.let { JSONArray(it) })
            .put("constraints", JSONArray(constraints.map { it.toJSONObject() }.toTypedArray()))
            .put("appId", appId)
            .put("segmentId", segmentId)
            .put("title", title)
            .put("subtitle", subtitle)
            .put("content", content)
            .put("ticker", ticker)
            .put("androidChannelName", androidChannelName)
            .put("threadId", threadId)
            .put("largeImageUrl", largeImageUrl)
            .put("bigPictureUrl", bigPictureUrl)
            .put("ledLightColor", lightColor)
            .put("bypassDND", bypassDND)
            .put("androidLockscreenVisibility", androidLockscreenVisibility)
            .put("silent", silent)
            .put("data", data)
            .put("priority", androidNotificationPriority)
            .put("timeToLiveDays", timeToLiveDays)
            .put("sendAfter", sendAfter)
    }

    /**
     * Requires the exact same runtime class. Because the class is open, a subclass instance never
     * equals a base instance even when every field matches. Properties are checked in declaration
     * order, and the first mismatch returns false.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as PNNotificationSchedule

        if (notificationId != other.notificationId) return false
        if (appId != other.appId) return false
        if (segmentId != other.segmentId) return false
        if (title != other.title) return false
        if (subtitle != other.subtitle) return false
        if (content != other.content) return false
        if (ticker != other.ticker) return false
        if (threadId != other.threadId) return false
        if (androidChannelName != other.androidChannelName) return false
        if (largeImageUrl != other.largeImageUrl) return false
        if (bigPictureUrl != other.bigPictureUrl) return false
        // A plain != on arrays compares references, so vibrationPattern goes through contentEquals
        // instead. Null matches only null, and an array holding [100, 200] matches a different
        // array holding [100, 200].
        if (vibrationPattern != null) {
            if (other.vibrationPattern == null) return false
            if (!vibrationPattern.contentEquals(other.vibrationPattern)) return false
        } else if (other.vibrationPattern != null) {
            return false
        }
        if (lightColor != other.lightColor) return false
        if (bypassDND != other.bypassDND) return false
        if (androidLockscreenVisibility != other.androidLockscreenVisibility) return false
        if (silent != other.silent) return false
        if (data != other.data) return false
        if (androidNotificationPriority != other.androidNotificationPriority) return false
        if (createdAt != other.createdAt) return false
        if (updatedAt != other.updatedAt) return false
        if (completedAt != other.completedAt) return false
        if (timeToLiveDays != other.timeToLiveDays) return false
        if (sendAfter != other.sendAfter) return false
        if (state != other.state) return false
        // Compared element by element with each PNNConstraint's equals, so the same constraints in
        // a different order are unequal.
        if (!constraints.contentEquals(other.constraints)) return false
        if (stats != other.stats) return false

        return true
    }

    /**
     * Folds every property that equals compares into the usual multiply-by-31 chain, using 0 for
     * nulls and content hashes for both arrays, so equal objects hash equal. For example, after
     * notificationId gives h, adding appId gives 31*h + appId.hashCode(), and Int overflow simply
     * wraps.
     */
    override fun hashCode(): Int {
        var result = notificationId.hashCode()
        result = 31 * result + appId.hashCode()
        result = 31 * result + (segmentId?.hashCode() ?: 0)
        result = 31 * result + title.hashCode()
        result = 31 * result + (subtitle?.hashCode() ?: 0)
        result = 31 * result + content.hashCode()
        result = 31 * result + (ticker?.hashCode() ?: 0)
        result = 31 * result + (threadId?.hashCode() ?: 0)
        result = 31 * result + (androidChannelName?.hashCode() ?: 0)
        result = 31 * result + (largeImageUrl?.hashCode() ?: 0)
        result = 31 * result + (bigPictureUrl?.hashCode() ?: 0)
        result = 31 * result + (vibrationPattern?.contentHashCode() ?: 0)
        result = 31 * result + (lightColor?.hashCode() ?: 0)
        result = 31 * result + bypassDND.hashCode()
        result = 31 * result + androidLockscreenVisibility.hashCode()
        result = 31 * result + silent.hashCode()
        result = 31 * result + (data?.hashCode() ?: 0)
        result = 31 * result + androidNotificationPriority.hashCode()
        result = 31 * result + createdAt.hashCode()
        result = 31 * result + (updatedAt?.hashCode() ?: 0)
        result = 31 * result + (completedAt?.hashCode() ?: 0)
        // An Int is its own hash, so timeToLiveDays is added directly.
        result = 31 * result + timeToLiveDays
        result = 31 * result + (sendAfter?.hashCode() ?: 0)
        result = 31 * result + state.hashCode()
        result = 31 * result + constraints.contentHashCode()
        result = 31 * result + (stats?.hashCode() ?: 0)
        return result
    }

    /**
     * Arrays are printed with contentToString so their values show instead of identity text.
     * segmentId is not part of the output.
     */
    override fun toString(): String {
        return "PNNotificationSchedule(notificationId='$notificationId', appId='$appId', title='$title', subtitle=$subtitle, content='$content', ticker=$ticker, threadId=$threadId, androidChannelName=$androidChannelName, largeImageUrl=$largeImageUrl, bigPictureUrl=$bigPictureUrl, vibrationPattern=${vibrationPattern?.contentToString()}, lightColor=$lightColor, bypassDND=$bypassDND, androidLockscreenVisibility=$androidLockscreenVisibility, silent=$silent, data=$data, androidNotificationPriority=$androidNotificationPriority, createdAt=$createdAt, updatedAt=$updatedAt, completedAt=$completedAt, timeToLiveDays=$timeToLiveDays, sendAfter=$sendAfter, state=$state, constraints=${constraints.contentToString()}, stats=$stats)"
    }


}
