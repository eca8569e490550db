/*
 * Sends requests to a remote REST API for devices, segments, notifications, applications and
 * maintenance, and wraps each raw reply in a typed result. Every call except certificatePinsList
 * follows the same path: validateCallingURLIdentityOrThrow checks the host's certificate pins,
 * getHeaders encodes an API key or account hash, a private builder checks the inputs and flattens
 * them into key/value pairs on top of baseParameterList, and then lightHttp sends one GET, POST or
 * DELETE. All threads using one client share the pin list and its refresh time, and an atomic spin
 * flag lets only one thread at a time refresh or check them. Most operations have two overloads:
 * one takes explicit credentials, and the other fills them from the constructor values.
 */
package io.pushnode.apiclient

import io.pushnode.apiclient.data.constants.PNAndroidLockScreenVisibility
import io.pushnode.apiclient.data.constants.PNAndroidNotificationPriority
import io.pushnode.apiclient.data.constants.PNDeviceOS
import io.pushnode.apiclient.data.constants.PNDeviceType
import io.pushnode.apiclient.data.constants.PNNotificationDeviceActionType
import io.pushnode.apiclient.data.model.ApiRequestResult
import io.pushnode.apiclient.data.model.PNNConstraint
import io.pushnode.apiclient.data.model.PNNotificationSchedule
import io.pushnode.apiclient.data.response.ApplicationListApiRequestResult
import io.pushnode.apiclient.data.response.BaseApiRequestResult
import io.pushnode.apiclient.data.response.CertificatePinsListApiRequestResult
import io.pushnode.apiclient.data.response.DeviceCreateUpdateApiRequestResult
import io.pushnode.apiclient.data.response.DeviceListApiRequestResult
import io.pushnode.apiclient.data.response.MaintenanceListApiRequestResult
import io.pushnode.apiclient.data.response.NotificationCreateBatchApiRequestResult
import io.pushnode.apiclient.data.response.NotificationCreateUpdateApiRequestResult
import io.pushnode.apiclient.data.response.NotificationListApiRequestResult
import io.pushnode.apiclient.data.response.SegmentCreateUpdateApiRequestResult
import io.pushnode.apiclient.data.response.SegmentListApiRequestResult
import io.pushnode.apiclient.exception.PNApiHostIdentityVerificationException
import io.pushnode.apiclient.exception.PNApiRequestHeadersException
import io.pushnode.apiclient.exception.PNApiRequestParametersException
import io.pushnode.apiclient.internal.data.constants.PNAPIConstants
import io.pushnode.apiclient.internal.data.model.PNSSLCertificatePin
import io.pushnode.apiclient.internal.extension.isNotNull
import io.pushnode.apiclient.internal.extension.isNull
import io.pushnode.apiclient.internal.lightHttp.PNLightHttp
import io.pushnode.apiclient.internal.lightHttp.PNLightHttpHeaders
import io.pushnode.apiclient.internal.util.Base64Util
import io.pushnode.apiclient.internal.util.PNSSLCertificatePinner

import java.io.File
import java.util.Collections
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

import kotlin.math.min

import org.apache.commons.lang3.SystemUtils

/**
 * Stores three credentials. accountAuthenticationHash authorizes the account-level calls
 * maintenanceList and applicationList. appApiKey and appId are the defaults that the short
 * app-level overloads pass on. Nothing here checks them at construction, so a bad value first
 * shows up in getHeaders or in the server reply of the first request.
 */
class PushNodeApiClient(
    val accountAuthenticationHash: String,
    val appId:                     String,
    val appApiKey:                 String
) {


    /**
     * Built once in init from NAME, VERSION, BUILD and the host OS details. It is then sent with
     * every request as the user-agent entry of baseParameterList.
     */
    private val userAgent               : String
    /**
     * Read only in init when lightHttp is created. A Boolean is passed by value, so changing this
     * field afterwards would not reach the lightHttp that already exists.
     */
    private var shouldTrustAllCertificates : Boolean = false
    /**
     * Gates printLog and is passed to lightHttp at construction. Nothing in this class assigns it
     * after its initializer, so both keep the starting false.
     */
    private var printConsoleLogs           : Boolean = false
    /**
     * Wall-clock time after which the next pin check downloads the pin list again. The starting -1
     * lies in the past, so the first check always loads. It is volatile so the value one thread
     * writes is seen by the next thread that takes the spin flag.
     */
    @Volatile
    private var plannedCertificatePinsRefreshMillis: Long = -1
    /**
     * Spin flag around the pin list. It is true while one thread is inside
     * validateCallingURLIdentityOrThrow, and every other caller waits in the loop there until it
     * turns false.
     */
    private val isFetchingCertificatePins: AtomicBoolean = AtomicBoolean(false)
    /**
     * Pins currently trusted for the API host. The list is refilled in place with clear then
     * addAll, never reassigned, and that refill happens only while the spin flag is held, so
     * readers never see a half-built list from another refresh.
     */
    @Volatile
    private var certificatePinList: MutableList<PNSSLCertificatePin> = Collections.synchronizedList(mutableListOf())
    /**
     * The single HTTP helper for this client. It is used for every request, including the pin
     * download and the server-certificate probe in getCertificatesForUrl.
     */
    internal val lightHttp: PNLightHttp


    /**
     * Runs after the field initializers above, so printConsoleLogs and shouldTrustAllCertificates
     * already hold false when lightHttp is built from them.
     */
    init {

        val userAgentStringBuilder = StringBuilder()
        // A typical result is "PushNodeApiClient/1.0.0 (46670517) Linux 5.15.0 amd64". The OS name
        // comes from the operatingSystemName getter, and the last two parts come from the
        // os.version and os.arch system properties.
        userAgentStringBuilder.append("$NAME/$VERSION")
        userAgentStringBuilder.append(" ($BUILD)")
        userAgentStringBuilder.append(" $operatingSystemName")
        userAgentStringBuilder.append(" ${System.getProperty("os.version")}")
        @Suppress("SpellCheckingInspection")
        userAgentStringBuilder.append(" ${System.getProperty("os.arch")}") // armv7l
        // trim only removes spaces at the ends, for example a trailing one left when os.arch is an
        // empty string. Inner spaces stay.
        userAgent = userAgentStringBuilder.toString().trim()
        lightHttp = PNLightHttp(printConsoleLogs, shouldTrustAllCertificates)
    }


    /**
     * Builds the header list for one call. authorization is either an app API key or the account
     * hash, and it is sent as HTTP Basic credentials after Base64Util encodes it.
     * PNApiRequestHeadersException is thrown when the value fails the isNull check or when
     * Base64Util returns null.
     */
    private fun getHeaders(
        authorization: String
    ): MutableList<Pair<String, Any?>> {
        if (authorization.isNull()) {
            throw PNApiRequestHeadersException("authorization is null!")
        }
        // Starts from a fresh baseParameterList, so the headers also carry the user-agent and
        // Accept-Encoding gzip entries ahead of the JSON Accept and Content-Type pairs.
        val parameters: MutableList<Pair<String, Any?>> = baseParameterList
        parameters.add(Pair("Accept", PNLightHttpHeaders.ContentType.APPLICATION_JSON))
        parameters.add(Pair("Content-Type", PNLightHttpHeaders.ContentType.APPLICATION_JSON))
        // The whole authorization string is encoded as one value behind the "Basic " prefix. No
        // username/password split is made here.
        parameters.add(
            Pair(
                "Authorization", "Basic ${
                    Base64Util.encode(authorization)
                        ?: throw PNApiRequestHeadersException("authorization is null or not Base64 encodable!")
                }"
            )
        )
        return parameters
    }


    /**
     * Adapter overload. It turns a Locale and a TimeZone into the plain language, country and
     * timezone strings that the second builder expects, and passes every other argument through
     * unchanged.
     */
    private fun getDeviceCreateUpdateParameters(
        appId:             String?,
        nanoId:            String?,
        type:              PNDeviceType?,
        model:             String?,
        manufacturer:      String?,
        os:                PNDeviceOS,
        systemVersion:     String?,
        systemAPI:         String?,
        appVersion:        String?,
        appVersionCode:    Int?,
        sessionCount:      Int?,
        firstSessionMillis: Long?,
        lastSessionMillis:  Long?,
        registered:        Boolean?,
        unregisteredAt:    Long?,
        pushToken:         String?,
        customUserId:      String?,
        email:             String?,
        locale:            Locale?,
        timezone:          TimeZone?
    ): MutableList<Pair<String, Any?>> {

        return this.getDeviceCreateUpdateParameters(
            appId             = appId,
            nanoId            = nanoId,
            type              = type,
            model             = model,
            manufacturer      = manufacturer,
            os                = os,
            systemVersion     = systemVersion,
            systemAPI         = systemAPI,
            appVersion        = appVersion,
            appVersionCode    = appVersionCode,
            sessionCount      = sessionCount,
            firstSessionMillis = firstSessionMillis,
            lastSessionMillis  = lastSessionMillis,
            registered        = registered,
            unregisteredAt    = unregisteredAt,
            pushToken         = pushToken,
            customUserId      = customUserId,
            email             = email,
            language          = try {
                // Three-letter ISO 639-2 code, for example Locale.GERMANY gives "deu".
                // isO3Language throws MissingResourceException when no three-letter code exists,
                // and the catch then falls back to the two-letter language such as "de".
                locale
                    ?.isO3Language
            } catch (exception: Exception)
            {
                locale
                    ?.language
            },
            country           = try {
                // Two-letter region such as "DE", or an empty string for a language-only locale.
                // Any exception here yields null, so no country entry is added later.
                locale
                    ?.country
            } catch (exception: Exception)
            {
                null
            },
            timezoneId        = timezone?.id
        )
    }


    /**
     * Checks device fields and flattens them into the request parameter list. appId and pushToken
     * are required and throw PNApiRequestParametersException. Every other field is added only when
     * present, and the numeric ones only when in range.
     */
    private fun getDeviceCreateUpdateParameters(
        appId:             String?,
        nanoId:            String?,
        type:              PNDeviceType?,
        model:             String?,
        manufacturer:      String?,
        os:                PNDeviceOS,
        systemVersion:     String?,
        systemAPI:         String?,
        appVersion:        String?,
        appVersionCode:    Int?,
        sessionCount:      Int?,
        firstSessionMillis: Long?,
        lastSessionMillis:  Long?,
        registered:        Boolean?,
        unregisteredAt:    Long?,
        pushToken:         String?,
        customUserId:      String?,
        email:             String?,
        language:          String?,
        country:           String?,
        timezoneId:        String?
    ): MutableList<Pair<String, Any?>> {
        // The required values are checked before any entry is built. A missing appId or pushToken
        // therefore throws without any list work.
        if (appId.isNull()) {
            throw PNApiRequestParametersException("AppId is null!")
        }
        if (pushToken.isNull()) {
            throw PNApiRequestParametersException("pushToken is null!")
        }
        // A new list on every call, so the entries added here never leak into another request.
        val parameters: MutableList<Pair<String, Any?>> = this.baseParameterList
        if (customUserId.isNotNull()) {
            parameters.add(Pair("customUserId", customUserId))
        }
        if (email.isNotNull()) {
            parameters.add(Pair("email", email))
        }
        if (nanoId.isNotNull()) {
            parameters.add(Pair("nanoId", nanoId))
        }
        // pushToken, appId and os are added on every call. os goes out as its type value, not the
        // enum name.
        parameters.add(Pair("pushToken",   pushToken))
        parameters.add(Pair("appId",       appId))
        parameters.add(Pair("os",          os.type))
        if (systemVersion.isNotNull()) {
            parameters.add(Pair("osVersion", systemVersion))
        }
        if (systemAPI.isNotNull()) {
            parameters.add(Pair("osApi", systemAPI))
        }
        if (type != null) {
            parameters.add(Pair("type", type.type))
        }
        if (model.isNotNull()) {
            parameters.add(Pair("model", model))
        }
        if (manufacturer.isNotNull()) {
            parameters.add(Pair("manufacturer", manufacturer))
        }
        if (systemVersion.isNotNull()) {
            parameters.add(Pair("osVersion", systemVersion))
        }
        if (appVersion.isNotNull()) {
            parameters.add(Pair("appVersion", appVersion))
        }
        if (appVersionCode != null) {
            // Zero is accepted as a version code, and only negative values throw. For example,
            // appVersionCode = 0 is sent, while -1 aborts the whole request before anything
            // leaves.
            if (appVersionCode < 0) {
                throw PNApiRequestParametersException("appVersionCode below zero!")
            }
            parameters.add(Pair("appVersionCode", appVersionCode))
        }
        // These counters and timestamps are dropped rather than rejected when zero or negative.
        // For example, sessionCount = 0 or lastSessionMillis = -5 adds no entry at all, and the
        // rest of the request is still sent.
        if (sessionCount != null && sessionCount > 0) {
            parameters.add(Pair("sessionCount", sessionCount))
        }
        if (firstSessionMillis != null && firstSessionMillis > 0) {
            parameters.add(Pair("firstSession", firstSessionMillis))
        }
        if (lastSessionMillis != null && lastSessionMillis > 0) {
            parameters.add(Pair("lastSession", lastSessionMillis))
        }
        if (unregisteredAt != null && unregisteredAt > 0) {
            parameters.add(Pair("unregisteredAt", unregisteredAt))
        }
        // Both true and false are sent. Only null leaves registered out.
        if (registered != null) {
            parameters.add(Pair("registered", registered))
        }
        if (language.isNotNull()) {
            parameters.add(Pair("language", language))
        }
        if (country.isNotNull()) {
            parameters.add(Pair("country", country))
        }
        // timezoneId is a TimeZone id such as "Europe/Berlin" and is sent under the key timezone.
        if (timezoneId.isNotNull()) {
            parameters.add(Pair("timezone", timezoneId))
        }
        return parameters
    }


    /**
     * Paging parameters for the device list. appId is required, and a non-null deviceNanoId is
     * added under the key nanoId.
     */
    private fun getDeviceListParameters(
        appId:      String?,
                    deviceNanoId:         String?,
        limit:      Int  = 100,
        page:       Int  = 0
    ): MutableList<Pair<String, Any?>> {
        if (appId.isNull()) {
            throw PNApiRequestParametersException("AppId is null!")
        }
        val parameters: MutableList<Pair<String, Any?>> = this.baseParameterList
        if (deviceNanoId.isNotNull()) {
            parameters.add(Pair("nanoId", deviceNanoId))
        }
        parameters.add(Pair("appId", appId))
        // Only an upper bound is applied, so limit 250 becomes 100 and limit 20 stays 20. page is
        // sent exactly as given.
        parameters.add(Pair("limit", min(limit, 100)))
        parameters.add(Pair("page",  page))
        return parameters
    }


    /**
     * Unlike the other list builders, appId is optional here and no check throws. applicationList
     * always passes the client's own appId.
     */
    private fun getApplicationListParameters(
                        appId:      String?,
        limit:      Int  = 100,
        page:       Int  = 0
    ): MutableList<Pair<String, Any?>> {
        val parameters: MutableList<Pair<String, Any?>> = this.baseParameterList
        if (appId.isNotNull()) {
            parameters.add(Pair("appId", appId))
        }
        parameters.add(Pair("limit", min(limit, 100)))
        parameters.add(Pair("page",  page))
        return parameters
    }


    /**
     * Same shape as the device list builder: a required appId, an optional segmentId filter, a
     * limit capped at 100, and page sent as given.
     */
    private fun getSegmentListParameters(
        appId:      String,
        segmentId:  String?,
        limit:      Int    = 100,
        page:       Int    = 0
    ): MutableList<Pair<String, Any?>> {
        if (appId.isNull()) {
            throw PNApiRequestParametersException("AppId is null!")
        }
        val parameters: MutableList<Pair<String, Any?>> = this.baseParameterList
        parameters.add(Pair("appId", appId))
        if (segmentId.isNotNull()) {
            parameters.add(Pair("segmentId", segmentId))
        }
        parameters.add(Pair("limit", min(limit, 100)))
        parameters.add(Pair("page",  page))
        return parameters
    }


    /**
     * Notification counterpart of the list builders: a required appId, an optional notificationId,
     * a limit capped at 100, and page passed through unchanged.
     */
    private fun getNotificationListParameters(
        appId:          String,
        notificationId: String?,
        limit:          Int    = 100,
        page:           Int    = 0
    ): MutableList<Pair<String, Any?>> {
        if (appId.isNull()) {
            throw PNApiRequestParametersException("AppId is null!")
        }
        val parameters: MutableList<Pair<String, Any?>> = this.baseParameterList
        parameters.add(Pair("appId", appId))
        if (notificationId.isNotNull()) {
            parameters.add(Pair("notificationId", notificationId))
        }
        parameters.add(Pair("limit", min(limit, 100)))
        parameters.add(Pair("page",  page))
        return parameters
    }


    /**
     * Builds the segment create-or-update body. name, active and appId are always added, and
     * segmentId only when present.
     */
    private fun getSegmentCreateUpdateListParameters(
        appId:     String,
        segmentId: String?,
        name:      String,
        active:    Boolean,
        constraints: Array<PNNConstraint>?
    ): MutableList<Pair<String, Any?>> {
        if (appId.isNull()) {
            throw PNApiRequestParametersException("AppId is null!")
        }
        if (name.isNull()) {
            throw PNApiRequestParametersException("title is null!")
        }
        val parameters: MutableList<Pair<String, Any?>> = this.baseParameterList

        parameters.add(Pair("name", name))
        parameters.add(Pair("active", active))
        parameters.add(Pair("appId", appId))
        if (segmentId.isNotNull()) {
            parameters.add(Pair("segmentId", segmentId))
        }
        // constraints is added even when null, so the segment body always has a constraints entry.
        // The notification builder instead leaves a null array out.
        parameters.add(Pair("constraints", constraints))

        return parameters
    }


    /**
     * Builds the notification create-or-update body. appId, title and content are required.
     * Optional strings are added only when present. silent, bypassDND, lock-screen visibility,
     * time to live and priority are added on every call.
     */
    private fun getNotificationCreateUpdateListParameters(
        appId:                    String,
        notificationId:           String?,
        segmentId:                String?,
        title:                    String,
        subtitle:                 String?,
        content:                  String,
        ticker:                   String?,
        sendAfter:                Long?,
        threadId:                 String?,
        androidChannelName:       String?,
        largeImageUrl:            String?,
        bigPictureUrl:            String?,
        vibrationPattern:         Array<Long>?,
        silent:                   Boolean,
        data:                     String?,
        bypassDND:                Boolean,
        androidLockScreenVisibility: PNAndroidLockScreenVisibility,
        timeToLiveDays:             Int? = 28,
        notificationPriority:       PNAndroidNotificationPriority,
        ledLightColor:              String?,
        constraints:              Array<PNNConstraint>?
    ): MutableList<Pair<String, Any?>> {
        if (appId.isNull()) {
            throw PNApiRequestParametersException("AppId is null!")
        }
        if (title.isNull()) {
            throw PNApiRequestParametersException("title is null!")
        }
        if (content.isNull()) {
            throw PNApiRequestParametersException("content is null!")
        }
        val parameters: MutableList<Pair<String, Any?>> = this.baseParameterList

        parameters.add(Pair("title",   title))
        parameters.add(Pair("content", content))
        parameters.add(Pair("appId",   appId))
        if (notificationId.isNotNull()) {
            parameters.add(Pair("notificationId", notificationId))
        }
        if (segmentId.isNotNull()) {
            parameters.add(Pair("segmentId", segmentId))
        }
        if (subtitle.isNotNull()) {
            parameters.add(Pair("subtitle", subtitle))
        }
        if (threadId.isNotNull()) {
            parameters.add(Pair("threadId", threadId))
        }
        if (ticker.isNotNull()) {
            parameters.add(Pair("ticker", ticker))
        }
        // sendAfter is sent whenever it is non-null, including 0 or negative values. The device
        // timestamps, by contrast, must be positive to be sent.
        if (sendAfter != null)
        {
            parameters.add(Pair("sendAfter", sendAfter))
        }
        if (androidChannelName.isNotNull()) {
            parameters.add(Pair("androidChannelName", androidChannelName))
        }
        if (largeImageUrl.isNotNull())  {
            parameters.add(Pair("largeImageUrl", largeImageUrl))
        }
        if (bigPictureUrl.isNotNull()) {
            parameters.add(Pair("bigPictureUrl", bigPictureUrl))
        }
        // An empty vibration array is treated like null and left out, so an empty pattern is never
        // sent.
        if (vibrationPattern != null && vibrationPattern.isNotEmpty()) {
            parameters.add(Pair("vibrationPattern", vibrationPattern))
        }
        parameters.add(Pair("silent", silent))

        if (data.isNotNull()) {
            parameters.add(Pair("data", data))
        }
        parameters.add(Pair("bypassDND", bypassDND))
        // Sent as the enum's code value under the key androidLockscreenVisibility.
        parameters.add(Pair("androidLockscreenVisibility", androidLockScreenVisibility.code))
        // An explicit null still becomes 28, the same as the default argument, so this entry is
        // present on every call.
        parameters.add(Pair("timeToLiveDays", timeToLiveDays ?: 28))
        parameters.add(Pair("priority", notificationPriority.priority))
        if (ledLightColor.isNotNull()) {
            parameters.add(Pair("ledLightColor", ledLightColor))
        }
        if (constraints != null) {
            parameters.add(Pair("constraints", constraints))
        }
        return parameters
    }


    /**
     * Batch body: appId plus the whole schedule array as one entry. An empty array throws, but
     * only after the pin check and header building, because notificationsCreateBatch evaluates
     * those arguments first.
     */
    private fun getNotificationCreateBatchListParameters(
        appId:                    String,
        notifications:            Array<PNNotificationSchedule>
    ): MutableList<Pair<String, Any?>> {
        if (appId.isNull()) {
            throw PNApiRequestParametersException("AppId is null!")
        }
        if (notifications.isEmpty()) {
            throw PNApiRequestParametersException("notifications array is empty!")
        }
        val parameters: MutableList<Pair<String, Any?>> = this.baseParameterList

        parameters.add(Pair("appId", appId))
        parameters.add(Pair("notifications", notifications))

        return parameters
    }


    /**
     * Both ids are required for a segment delete. A missing appId or segmentId throws
     * PNApiRequestParametersException before the DELETE is sent.
     */
    private fun getSegmentsDeleteParameters(appId: String, segmentId: String?): MutableList<Pair<String, Any?>> {
        if (appId.isNull()) {
            throw PNApiRequestParametersException("appId is null!")
        }
        if (segmentId.isNull()) {
            throw PNApiRequestParametersException("segmentId is null!")
        }
        val parameters: MutableList<Pair<String, Any?>> = this.baseParameterList
        parameters.add(Pair("appId",      appId))
        parameters.add(Pair("segmentId",  segmentId))
        return parameters
    }


    /**
     * Same checks as the segment delete builder, applied to cancelling one notification: appId and
     * notificationId must both be present.
     */
    private fun getNotificationCancelParameters(appId: String, notificationId: String?): MutableList<Pair<String, Any?>> {
        if (appId.isNull()) {
            throw PNApiRequestParametersException("appId is null!")
        }
        if (notificationId.isNull()) {
            throw PNApiRequestParametersException("notificationId is null!")
        }
        val parameters: MutableList<Pair<String, Any?>> = this.baseParameterList
        parameters.add(Pair("appId", appId))
        parameters.add(Pair("notificationId",  notificationId))
        return parameters
    }


    /**
     * Builds one device action record for a notification. All ids and the type are required, and
     * createdAt must be zero or greater: -1 throws, while 0 is sent as is.
     */
    private fun getNotificationActionCreateParameters(
        appId:             String,
        notificationId:    String?,
        deviceNanoId:      String?,
        type:              PNNotificationDeviceActionType?,
        createdAt:         Long
    ): MutableList<Pair<String, Any?>> {
        if (appId.isNull()) {
            throw PNApiRequestParametersException("AppId is null!")
        }
        if (notificationId.isNull()) {
            throw PNApiRequestParametersException("notificationId is null!")
        }
        if (deviceNanoId.isNull()) {
            throw PNApiRequestParametersException("deviceNanoId is null!")
        }
        if (type == null) {
            throw PNApiRequestParametersException("type is null!")
        }
        if (createdAt < 0) {
            throw PNApiRequestParametersException("createdAt is null!")
        }
        val parameters: MutableList<Pair<String, Any?>> = this.baseParameterList

        parameters.add(Pair("appId",          appId))
        parameters.add(Pair("notificationId", notificationId))
        // The device id goes under the key nanoId, the same key the device builders use.
        parameters.add(Pair("nanoId",         deviceNanoId))
        parameters.add(Pair("type",           type.type))
        parameters.add(Pair("createdAt",      createdAt))

        return parameters
    }


    /**
     * Computed on every access, so each caller gets a new two-entry list that it may extend
     * freely. If it were a stored list, entries from earlier requests would pile up in it.
     */
    private val baseParameterList: MutableList<Pair<String, Any?>>
        get() {
            val parameters: MutableList<Pair<String, Any?>> = mutableListOf()
            parameters.add(Pair("user-agent",      userAgent))
            parameters.add(Pair("Accept-Encoding", "gzip"))
            return parameters
        }


    
    /**
     * Asks lightHttp for the certificate the url's host presents and wraps it in a one-item list.
     * When lightHttp returns null, the pinner receives an empty list instead.
     */
    private fun getCertificatesForUrl(
        url: String): List<PNSSLCertificatePin>
    {
        return lightHttp.getServerCertificates(url)?.let {
            listOf(it)
        }
            ?: emptyList()
    }


    /***
     * Throws a PNApiHostIdentityVerificationException if the verification of the API url is not successful.
     */
    private fun validateCallingURLIdentityOrThrow(
        url: String
    ) {
        // Spin-waits until no other call is loading or checking pins, so only one thread at a time
        // refreshes or validates the pin list. The flag is checked and set in one atomic step, so
        // no two threads pass the loop together.
        // It is cleared in the finally block so a thrown verification failure never leaves other
        // callers spinning forever.
        while (!this.isFetchingCertificatePins.compareAndSet(false, true)) {
            // A minimal pause between attempts so that waiting threads yield rather than spin flat
            // out. An interruption here throws InterruptedException out of the call before this
            // thread has taken the flag.
            Thread.sleep(0, 1)
        }
        try {
            // Pins are fetched when none are held or the refresh time has passed. The initial -1
            // makes the first call always load. Fresh pins are reused, and still checked below.
            val shouldLoadPins =
                this.certificatePinList.isEmpty() || this.plannedCertificatePinsRefreshMillis <= System.currentTimeMillis()

            // result stays null while the held pins are fresh, so the block below is skipped and
            // the current pins are kept.
            val result = if (shouldLoadPins) this.certificatePinsList() else null
            // A failed or empty download keeps the old pins and leaves the refresh time where it
            // was, so the next call downloads again. Example: pins loaded at t=10000 ms are reused
            // until t=15000 ms, and any call at 15000 or later fetches again.
            if (result != null && result.success && result.data.isNotEmpty()) {
                this.certificatePinList.clear()
                this.certificatePinList.addAll(result.data)
                this.plannedCertificatePinsRefreshMillis = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(5)
            }

            // The list can only be empty here if no download has ever succeeded, because a failed
            // refresh keeps any earlier pins.
            if (this.certificatePinList.isEmpty()) {
                throw PNApiHostIdentityVerificationException("SSL Pinning failed for url='$url' ! SSL Certificate Pin list empty!")
            }
            // The host's live certificate is fetched on every call, even when the pin list itself
            // was reused, so each request is checked against the server's current certificate.
            if (!PNSSLCertificatePinner.validate(
                    url,
                    this.certificatePinList,
                    this.getCertificatesForUrl(url))) {
                throw PNApiHostIdentityVerificationException("SSL Pinning failed for url='$url' ! Failed to verify API host identity!")
            }
        }
        finally {
            this.isFetchingCertificatePins.set(false)
        }
    }


    /**
     * Writes to standard output with the TAG prefix, for example "[PushNodeApiClient] / request
     * sent". It returns at once while printConsoleLogs is false.
     */
    private fun printLog(message: String) {
        if (!printConsoleLogs) {
            return
        }
        println("[$TAG] / $message")
    }


    /***
     * Provides the given operating system name, whenever possible.
     * Note: Falls back to the "os.name" system property, if the underlying OS is not identifiable.
     */
    private val operatingSystemName: String
        get() = when {
            //region Android
            try {
                // Android is recognised by android.os.Build being loadable. This branch must stay
                // ahead of the Linux check, because Android also reports a Linux os.name and would
                // otherwise be labelled Linux.
                Class.forName("android.os.Build")
                true
            }
            catch (all: Exception) {
                false
            }
            -> {
                val androidSdkInt = try {
                    val buildClass = Class.forName("android.os.Build")
                    // VERSION is a nested class of Build and is found by its simple name. SDK_INT
                    // is a static field, so the object passed to get is ignored.
                    val versionClass = buildClass.classes.firstOrNull { clazz -> clazz.simpleName == "VERSION" }
                    val sdkIntField  = versionClass?.getField("SDK_INT")
                    sdkIntField?.get(sdkIntField) as? Int
                }
                catch (all: Exception) {
                    // Any reflection failure gives null, and trim then turns "Android " into plain
                    // "Android". With SDK 33 the result is "Android 33".
                    null
                }
                "Android ${androidSdkInt ?: ""}".trim()
            }
            //endregion
            //region Linux
            SystemUtils.IS_OS_LINUX -> "Linux"
            //endregion
            //region MacOS X
            SystemUtils.IS_OS_MAC_OSX_BIG_SUR    -> "MacOS X Big Sur"
            // Named macOS releases come before IS_OS_MAC_OSX and IS_OS_MAC because when takes the
            // first true branch. Moving the generic checks up would hide every release name.
            SystemUtils.IS_OS_MAC_OSX_CATALINA   -> "MacOS X Catalina"
            SystemUtils.IS_OS_MAC_OSX_EL_CAPITAN -> "MacOS X El Capitan"
            SystemUtils.IS_OS_MAC_OSX_JAGUAR     -> "MacOS X Jaguar"
            SystemUtils.IS_OS_MAC_OSX_CHEETAH    -> @Suppress("SpellCheckingInspection") "MacOS X Cheetah"
            SystemUtils.IS_OS_MAC_OSX_HIGH_SIERRA-> "MacOS X High Siera"
            SystemUtils.IS_OS_MAC_OSX_LEOPARD    -> "MacOS X Leopard"
            SystemUtils.IS_OS_MAC_OSX_LION       -> "MacOS X Lion"
            SystemUtils.IS_OS_MAC_OSX_MAVERICKS  -> "MacOS X Mavericks"
            SystemUtils.IS_OS_MAC_OSX_MOJAVE     -> "MacOS X Mojave"
            SystemUtils.IS_OS_MAC_OSX_MOUNTAIN_LION -> "MacOS X Mountain Lion"
            SystemUtils.IS_OS_MAC_OSX_PANTHER      -> "MacOS X Panthera"
            SystemUtils.IS_OS_MAC_OSX_PUMA         -> "MacOS X Puma"
            SystemUtils.IS_OS_MAC_OSX_SIERRA       -> "MacOS X Sierra"
            SystemUtils.IS_OS_MAC_OSX_SNOW_LEOPARD -> "MacOS X Snow Leopard"
            SystemUtils.IS_OS_MAC_OSX_TIGER        -> "MacOS X Tiger"
            SystemUtils.IS_OS_MAC_OSX_YOSEMITE     -> "MacOS X Yosemite"
            SystemUtils.IS_OS_MAC_OSX              -> "MacOS X"
            SystemUtils.IS_OS_MAC                  -> "Macintosh"
            //endregion
            //region Windows
            SystemUtils.IS_OS_WINDOWS_10   -> "Windows 10"
            // Windows 8 down to 95 and NT all give plain "Windows". Only the Windows 10 and
            // Windows 2000 branches carry a version in the name.
            SystemUtils.IS_OS_WINDOWS_8    -> "Windows"
            SystemUtils.IS_OS_WINDOWS_7    -> "Windows"
            SystemUtils.IS_OS_WINDOWS_XP   -> "Windows"
            SystemUtils.IS_OS_WINDOWS_VISTA-> "Windows"
            SystemUtils.IS_OS_WINDOWS_ME   -> "Windows"
            SystemUtils.IS_OS_WINDOWS_NT   -> "Windows"
            SystemUtils.IS_OS_WINDOWS_98   -> "Windows"
            SystemUtils.IS_OS_WINDOWS_95   -> "Windows"
            SystemUtils.IS_OS_WINDOWS_2000 -> "Windows 2000"
            SystemUtils.IS_OS_WINDOWS      -> "Windows"
            //endregion
            SystemUtils.IS_OS_SOLARIS      -> "Solaris"
            else                           -> System.getProperty("os.name")
        }


    /**
     * Convenience overload that fills appApiKey and appId from the constructor values.
     */
    fun notificationActionCreate(
        notificationId:     String,
        deviceNanoId:       String,
        type:               PNNotificationDeviceActionType,
        createdAt:          Long
    ): BaseApiRequestResult {
        return this.notificationActionCreate(
            appApiKey      = this.appApiKey,
            appId          = this.appId,
            notificationId = notificationId,
            deviceNanoId   = deviceNanoId,
            type           = type,
            createdAt      = createdAt
        )
    }


    /**
     * Records one device action on a notification. The steps run in this order: pin check, header
     * building, parameter checks, then the POST. Each step can throw before any request leaves.
     */
    fun notificationActionCreate(
        appApiKey:      String,
        appId:          String,
        notificationId: String,
        deviceNanoId:   String,
        type:           PNNotificationDeviceActionType,
        createdAt:      Long
    ): BaseApiRequestResult {
        val pnRestEndpoint = PNAPIConstants.Endpoint.V1.NOTIFICATION_ACTIONS
        this.validateCallingURLIdentityOrThrow(pnRestEndpoint)
        // lightHttp's raw response is handed unparsed to BaseApiRequestResult, which wraps it for
        // the caller.
        val responseData = this.lightHttp.post(
            pnRestEndpoint,
            true,
            headers    = this.getHeaders(appApiKey),
            parameters = this.getNotificationActionCreateParameters(
                appId          = appId,
                notificationId = notificationId,
                deviceNanoId   = deviceNanoId,
                type           = type,
                createdAt      = createdAt
            )
        )
        return BaseApiRequestResult(responseData)
    }




    /**
     * Deletes one segment with a DELETE request that carries appId and segmentId as parameters and
     * the app key as Basic credentials.
     */
    fun segmentRemove(appApiKey: String, appId: String, segmentId: String): BaseApiRequestResult {

        val pnRestEndpoint = PNAPIConstants.Endpoint.V1.SEGMENTS
        this.validateCallingURLIdentityOrThrow(pnRestEndpoint)
        val responseData = this.lightHttp.delete(
            pnRestEndpoint,
            true,
            headers    = this.getHeaders(appApiKey),
            parameters = this.getSegmentsDeleteParameters(appId, segmentId)
        )
        return BaseApiRequestResult(responseData)
    }


    /**
     * Short form that uses the client's own appApiKey and appId.
     */
    fun segmentRemove(segmentId: String): BaseApiRequestResult {
        return this.segmentRemove(
            appApiKey = this.appApiKey,
            appId     = this.appId,
            segmentId = segmentId
        )
    }


    /**
     * Both public overloads take a non-null constraints array, so the constraints entry holds an
     * array whenever a call comes through here.
     */
    fun segmentCreateOrUpdate(
        segmentId: String?,
        name:      String,
        active:    Boolean,
        constraints: Array<PNNConstraint>
    ): SegmentCreateUpdateApiRequestResult {
        return this.segmentCreateOrUpdate(
            appApiKey   = this.appApiKey,
            appId       = this.appId,
            segmentId   = segmentId,
            name        = name,
            active      = active,
            constraints = constraints
        )
    }


    /**
     * Sends the segment fields in one POST to the segments endpoint and wraps the reply in
     * SegmentCreateUpdateApiRequestResult.
     */
    fun segmentCreateOrUpdate(
        appApiKey: String,
        appId:     String,
        segmentId: String?,
        name:      String,
        active:    Boolean,
        constraints: Array<PNNConstraint>
    ): SegmentCreateUpdateApiRequestResult {

        val pnRestEndpoint = PNAPIConstants.Endpoint.V1.SEGMENTS
        this.validateCallingURLIdentityOrThrow(pnRestEndpoint)
        val responseData = this.lightHttp.post(
            pnRestEndpoint,
            true,
            headers    = this.getHeaders(appApiKey),
            parameters = this.getSegmentCreateUpdateListParameters(
                appId       = appId,
                segmentId   = segmentId,
                name        = name,
                active      = active,
                constraints = constraints
            )
        )
        return SegmentCreateUpdateApiRequestResult(responseData)
    }


    /**
     * Defaults match the explicit overload: 100 items from page 0.
     */
    fun segmentList(
        segmentId:  String?,
        limit:      Int = 100,
        page:       Int = 0
    ): SegmentListApiRequestResult {
        return this.segmentList(
            appApiKey = this.appApiKey,
            appId     = this.appId,
            segmentId = segmentId,
            limit     = limit,
            page      = page
        )
    }


    /**
     * GET on the segments endpoint. segmentId is sent only when it is non-null, and a limit above
     * 100 is cut to 100 by the builder.
     */
    fun segmentList(
        appApiKey: String,
        appId:     String,
                   segmentId: String?,
        limit:     Int = 100,
        page:      Int = 0
    ): SegmentListApiRequestResult {

        val pnRestEndpoint = PNAPIConstants.Endpoint.V1.SEGMENTS
        this.validateCallingURLIdentityOrThrow(pnRestEndpoint)
        val responseData = this.lightHttp.get(
            pnRestEndpoint,
            true,
            headers    = this.getHeaders(appApiKey),
            parameters = this.getSegmentListParameters(appId, segmentId, limit, page)
        )
        return SegmentListApiRequestResult(responseData)
    }


    
    /**
     * Cancels through a DELETE on the same notifications endpoint that the list and create calls
     * use, so only the HTTP method tells the operations apart.
     */
    fun notificationCancel(
        appApiKey:  String,
        appId:      String,
        notificationId: String
    ): BaseApiRequestResult {

        val pnRestEndpoint = PNAPIConstants.Endpoint.V1.NOTIFICATIONS
        this.validateCallingURLIdentityOrThrow(pnRestEndpoint)
        val responseData = this.lightHttp.delete(
            pnRestEndpoint,
            true,
            headers    = this.getHeaders(appApiKey),
            parameters = this.getNotificationCancelParameters(appId, notificationId)
        )
        return BaseApiRequestResult(responseData)
    }


    
    /**
     * Short form using the constructor's appApiKey and appId.
     */
    fun notificationCancel(
        notificationId: String
    ): BaseApiRequestResult {
        return this.notificationCancel(
            appApiKey  = this.appApiKey,
            appId      = this.appId,
            notificationId = notificationId
        )
    }


    
    /**
     * Full-argument form. timeToLiveDays defaults to 28, and the builder also turns an explicit
     * null into 28.
     */
    fun notificationCreateOrUpdate(
        appApiKey:                String,
        appId:                    String,
        notificationId:           String?,
        segmentId:                String?,
        title:                    String,
        subtitle:                 String?,
        content:                  String,
        ticker:                   String?,
        sendAfter:                Long?,
        threadId:                 String?,
        androidChannelName:       String?,
        largeImageUrl:            String?,
        bigPictureUrl:            String?,
        vibrationPattern:         Array<Long>?,
        silent:                   Boolean,
        data:                     String?,
        bypassDND:                Boolean,
        androidLockScreenVisibility: PNAndroidLockScreenVisibility,
        timeToLiveDays:             Int? = 28,
        notificationPriority:       PNAndroidNotificationPriority,
        ledLightColor:              String?,
        constraints:                Array<PNNConstraint>?
    ): NotificationCreateUpdateApiRequestResult {

        val pnRestEndpoint = PNAPIConstants.Endpoint.V1.NOTIFICATIONS
        this.validateCallingURLIdentityOrThrow(pnRestEndpoint)
        val responseData = this.lightHttp.post(
            pnRestEndpoint,
            true,
            headers    = this.getHeaders(appApiKey),
            parameters = this.getNotificationCreateUpdateListParameters(
                    appId                      = appId,
                    notificationId             = notificationId,
                    segmentId                  = segmentId,
                    title                      = title,
                    subtitle                   = subtitle,
                    content                    = content,
                    ticker                     = ticker,
                    sendAfter                  = sendAfter,
                    threadId                   = threadId,
                    androidChannelName         = androidChannelName,
                    largeImageUrl              = largeImageUrl,
                    bigPictureUrl              = bigPictureUrl,
                    vibrationPattern           = vibrationPattern,
                    silent                     = silent,
                    data                       = data,
                    bypassDND                  = bypassDND,
                    androidLockScreenVisibility= androidLockScreenVisibility,
                    timeToLiveDays             = timeToLiveDays,
                    notificationPriority       = notificationPriority,
                    ledLightColor              = ledLightColor,
                    constraints                = constraints
            )
        )
        return NotificationCreateUpdateApiRequestResult(responseData)
    }


    
    /**
     * Short form that passes every notification field on unchanged together with the client's own
     * credentials.
     */
    fun notificationCreateOrUpdate(
        notificationId:           String?,
        segmentId:                String?,
        title:                    String,
        subtitle:                 String?,
        content:                  String,
        ticker:                   String?,
        sendAfter:                Long?,
        threadId:                 String?,
        androidChannelName:       String?,
        largeImageUrl:            String?,
        bigPictureUrl:            String?,
        vibrationPattern:         Array<Long>?,
        silent:                   Boolean,
        data:                     String?,
        bypassDND:                Boolean,
        androidLockScreenVisibility: PNAndroidLockScreenVisibility,
        timeToLiveDays:             Int? = 28,
        notificationPriority:       PNAndroidNotificationPriority,
        ledLightColor:              String?,
        constraints:                Array<PNNConstraint>?
    ): NotificationCreateUpdateApiRequestResult {
        return this.notificationCreateOrUpdate(
            appApiKey                  = this.appApiKey,
            appId                      = this.appId,
            notificationId             = notificationId,
            segmentId                  = segmentId,
            title                      = title,
            subtitle                   = subtitle,
            content                    = content,
            ticker                     = ticker,
            sendAfter                  = sendAfter,
            threadId                   = threadId,
            androidChannelName         = androidChannelName,
            largeImageUrl              = largeImageUrl,
            bigPictureUrl              = bigPictureUrl,
            vibrationPattern           = vibrationPattern,
            silent                     = silent,
            data                       = data,
            bypassDND                  = bypassDND,
            androidLockScreenVisibility= androidLockScreenVisibility,
            timeToLiveDays             = timeToLiveDays,
            notificationPriority       = notificationPriority,
            ledLightColor              = ledLightColor,
            constraints                = constraints
        )
    }


    
    /**
     * Sends all schedules in one POST to the batch endpoint instead of one request per
     * notification. The reply is wrapped in NotificationCreateBatchApiRequestResult.
     */
    fun notificationsCreateBatch(
        appApiKey:                String,
        appId:                    String,
        notifications:            Array<PNNotificationSchedule>
    ): NotificationCreateBatchApiRequestResult {

        val pnRestEndpoint = PNAPIConstants.Endpoint.V1.NOTIFICATION_BATCH
        this.validateCallingURLIdentityOrThrow(pnRestEndpoint)
        val responseData = this.lightHttp.post(
            pnRestEndpoint,
            true,
            headers    = this.getHeaders(appApiKey),
            parameters = this.getNotificationCreateBatchListParameters(
                appId                      = appId,
                notifications              = notifications
            )
        )
        return NotificationCreateBatchApiRequestResult(responseData)
    }


    /**
     * Short form using the constructor's appApiKey and appId.
     */
    fun notificationsCreateBatch(
        notifications: Array<PNNotificationSchedule>
    ): NotificationCreateBatchApiRequestResult {
        return this.notificationsCreateBatch(
            appApiKey  = this.appApiKey,
            appId      = this.appId,
            notifications = notifications
        )
    }

    
    /**
     * GET on the notifications endpoint with paging. A limit above 100 is cut to 100 by the
     * builder, and notificationId is added only when non-null.
     */
    fun notificationList(
        appApiKey:  String,
        appId:      String,
        notificationId: String?,
        limit:      Int = 100,
        page:       Int = 0
    ): NotificationListApiRequestResult {

        val pnRestEndpoint = PNAPIConstants.Endpoint.V1.NOTIFICATIONS
        this.validateCallingURLIdentityOrThrow(pnRestEndpoint)
        val responseData = this.lightHttp.get(
            pnRestEndpoint,
            true,
            headers    = this.getHeaders(appApiKey),
            parameters = this.getNotificationListParameters(appId, notificationId, limit, page)
        )
        return NotificationListApiRequestResult(responseData)
    }


    
    /**
     * Short form that fills the credentials from the constructor values.
     */
    fun notificationList(
        notificationId: String?,
        limit:      Int = 100,
        page:       Int = 0
    ): NotificationListApiRequestResult {
        return this.notificationList(
            appApiKey = this.appApiKey,
            appId     = this.appId,
            notificationId = notificationId,
            limit     = limit,
            page      = page
        )
    }


    /**
     * Account-level call. It is authorized with the account hash rather than an app key and sends
     * only the base user-agent and gzip entries as parameters.
     */
    fun maintenanceList(
        accountAuthenticationHash: String
    ): MaintenanceListApiRequestResult {
        val pnRestEndpoint = PNAPIConstants.Endpoint.V1.MAINTENANCE
        this.validateCallingURLIdentityOrThrow(pnRestEndpoint)
        val responseData = this.lightHttp.get(
            pnRestEndpoint,
            true,
            headers    = this.getHeaders(accountAuthenticationHash),
            parameters = this.baseParameterList
        )
        return MaintenanceListApiRequestResult(responseData)
    }


    /**
     * Short form using the account hash given at construction.
     */
    fun maintenanceList(): MaintenanceListApiRequestResult {
        return this.maintenanceList(
            accountAuthenticationHash = this.accountAuthenticationHash
        )
    }

    
    /**
     * Downloads the pin list without headers and without calling
     * validateCallingURLIdentityOrThrow. It has to skip that check: the pin check calls this
     * method while holding the spin flag, so checking here would make the same thread wait on its
     * own flag forever.
     */
    fun certificatePinsList(): CertificatePinsListApiRequestResult {
        val pnRestEndpoint = PNAPIConstants.Endpoint.V1.CERTIFICATE_PINS
        // Even without headers, the base user-agent and gzip entries still go out as parameters.
        val responseData = this.lightHttp.get(
            pnRestEndpoint,
            true,
            headers    = emptyList(),
            parameters = this.baseParameterList
        )
        return CertificatePinsListApiRequestResult(responseData)
    }


    /**
     * Also authorized with the account hash. The appId filter always comes from the client's
     * constructor value, because this overload takes no appId parameter.
     */
    fun applicationList(
        accountAuthenticationHash: String,
        limit: Int = 100,
        page:  Int = 0
    ): ApplicationListApiRequestResult {
        val pnRestEndpoint = PNAPIConstants.Endpoint.V1.APPLICATIONS
        this.validateCallingURLIdentityOrThrow(pnRestEndpoint)
        val responseData = this.lightHttp.get(
            pnRestEndpoint,
            true,
            headers    = this.getHeaders(accountAuthenticationHash),
            parameters = this.getApplicationListParameters(appId, limit, page)
        )
        return ApplicationListApiRequestResult(responseData)
    }


    
    /**
     * Short form using the account hash given at construction, with the same paging defaults.
     */
    fun applicationList(
        limit: Int = 100,
        page:  Int = 0
    ): ApplicationListApiRequestResult {
        return this.applicationList(
            accountAuthenticationHash = this.accountAuthenticationHash,
            limit = limit,
            page  = page
        )
    }


    
    /**
     * GET on the devices endpoint. deviceNanoId is sent as nanoId only when non-null, and limit is
     * capped at 100.
     */
    fun deviceList(
        appApiKey:  String,
        appId:      String,
                    deviceNanoId:    String?,
        limit:      Int = 100,
        page:       Int = 0
    ): DeviceListApiRequestResult {

        val pnRestEndpoint = PNAPIConstants.Endpoint.V1.DEVICES
        this.validateCallingURLIdentityOrThrow(pnRestEndpoint)
        val responseData = this.lightHttp.get(
            pnRestEndpoint,
            true,
            headers    = this.getHeaders(appApiKey),
            parameters = this.getDeviceListParameters(appId, deviceNanoId, limit, page)
        )
        return DeviceListApiRequestResult(responseData)
    }


    
    /**
     * Short form that fills appApiKey and appId from the constructor values.
     */
    fun deviceList(
        deviceNanoId:    String?,
        limit:      Int = 100,
        page:       Int = 0
    ): DeviceListApiRequestResult {
        return this.deviceList(
            appApiKey = this.appApiKey,
            appId     = this.appId,
                        deviceNanoId    = deviceNanoId,
            limit     = limit,
            page      = page
        )
    }


    
    /**
     * Locale and TimeZone are turned into language, country and timezone strings by the adapter
     * builder before being sent in one POST to the devices endpoint.
     */
    fun deviceCreateOrUpdate(
        appApiKey:         String,
        appId:             String,
        nanoId:            String?,
        type:              PNDeviceType,
        model:             String?,
        manufacturer:      String?,
        os:                PNDeviceOS,
        systemVersion:     String?,
        systemAPI:         String?,
        appVersion:        String?,
        appVersionCode:    Int?,
        sessionCount:      Int?,
        firstSessionMillis: Long?,
        lastSessionMillis:  Long?,
        registered:        Boolean?,
        unregisteredAt:    Long?,
        pushToken:         String,
        customUserId:      String?,
        email:             String?,
        locale:            Locale?,
        timezone:          TimeZone?
    ): DeviceCreateUpdateApiRequestResult {

        val pnRestEndpoint = PNAPIConstants.Endpoint.V1.DEVICES
        this.validateCallingURLIdentityOrThrow(pnRestEndpoint)
        val responseData = this.lightHttp.post(
            pnRestEndpoint,
            true,
            headers    = this.getHeaders(appApiKey),
            parameters = this.getDeviceCreateUpdateParameters(
                appId             = appId,
                nanoId            = nanoId,
                type              = type,
                model             = model,
                manufacturer      = manufacturer,
                os                = os,
                systemVersion     = systemVersion,
                systemAPI         = systemAPI,
                appVersion        = appVersion,
                appVersionCode    = appVersionCode,
                sessionCount      = sessionCount,
                firstSessionMillis = firstSessionMillis,
                lastSessionMillis  = lastSessionMillis,
                registered        = registered,
                unregisteredAt    = unregisteredAt,
                pushToken         = pushToken,
                customUserId      = customUserId,
                email             = email,
                locale            = locale,
                timezone          = timezone
            )
        )
        return DeviceCreateUpdateApiRequestResult(responseData)
    }


    
    /**
     * Short form passing every device field on unchanged together with the client's own
     * credentials.
     */
    fun deviceCreateOrUpdate(
        nanoId:            String?,
        type:              PNDeviceType,
        model:             String?,
        manufacturer:      String?,
        os:                PNDeviceOS,
        systemVersion:     String?,
        systemAPI:         String?,
        appVersion:        String?,
        appVersionCode:    Int?,
        sessionCount:      Int?,
        firstSessionMillis: Long?,
        lastSessionMillis:  Long?,
        registered:        Boolean?,
        unregisteredAt:    Long?,
        pushToken:         String,
        customUserId:      String?,
        email:             String?,
        locale:            Locale?,
        timezone:          TimeZone?
    ): DeviceCreateUpdateApiRequestResult {
        return this.deviceCreateOrUpdate(
            appApiKey          = this.appApiKey,
            appId              = this.appId,
            nanoId             = nanoId,
            type               = type,
            model              = model,
            manufacturer       = manufacturer,
            os                 = os,
            systemVersion      = systemVersion,
            systemAPI          = systemAPI,
            appVersion         = appVersion,
            appVersionCode     = appVersionCode,
            sessionCount       = sessionCount,
            firstSessionMillis = firstSessionMillis,
            lastSessionMillis  = lastSessionMillis,
            registered         = registered,
            unregisteredAt     = unregisteredAt,
            pushToken          = pushToken,
            customUserId       = customUserId,
            email              = email,
            locale             = locale,
            timezone           = timezone
        )
    }


    
    /**
     * Shared constants plus a download helper that needs no client instance.
     */
    companion object {
        /**
         * Public, so callers can log under the same prefix that printLog uses.
         */
        const val TAG                    = "PushNodeApiClient"
        private const val NAME           = "PushNodeApiClient"
        /**
         * NAME, VERSION and BUILD are used only in the user-agent string built in init.
         */
        private const val VERSION        = "1.0.0"
        private const val BUILD          = "46670517"

        /**
         * Downloads the given url into the destination file.
         */
        fun downloadFile(
            url:                String,
            followRedirects:    Boolean = false,
            connectTimeout:     Long?    = TimeUnit.SECONDS.toMillis(30),
            readTimeoutMillis:  Long     = TimeUnit.SECONDS.toMillis(10),
            destinationFile:    File
        ): ApiRequestResult {
            // Creates a new PNLightHttp for each download with logging and trust-all turned off.
            // It therefore needs no client instance and runs no pin check. The timeouts default to
            // 30 seconds for connecting and 10 seconds for reading.
            return PNLightHttp(
                printConsoleLogs           = false,
                shouldTrustAllCertificates = false
            )
                .downloadFile(
                    url               = url,
                    followRedirects   = followRedirects,
                    connectTimeout    = connectTimeout,
                    readTimeoutMillis = readTimeoutMillis,
                    destinationFile   = destinationFile
                )
        }
    }


}
