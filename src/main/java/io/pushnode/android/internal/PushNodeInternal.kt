/*
 * Holds the SDK's process-wide state and runs its lifecycle. Initialization validates the App ID
 * and API key and opens the settings database and API service. A background job then checks Google
 * and Huawei mobile services, stores the push token and session data, and registers the device
 * until the server returns a device nano ID. The stored settings are the state most members share,
 * and isInitialized and isRegistered are derived from them. Notification clicks, deliveries and
 * dismissals arrive through a non-exported broadcast receiver and reach weakly held listeners on
 * the main thread; they also trigger an upload of stored notification actions when the app state
 * allows it. Unregistering reports the device as unregistered, wipes the settings and runs
 * initialization again.
 */
package io.pushnode.android.internal

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Build
import android.os.Looper
import androidx.annotation.RequiresApi
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.os.HandlerCompat
import io.pushnode.android.PushNode
import io.pushnode.android.constants.MobileServicesPreference
import io.pushnode.android.constants.PushNodeErrorCode
import io.pushnode.android.constants.PushNodeRequestCode
import io.pushnode.android.data.model.PushNodeRemoteMessage
import io.pushnode.android.exception.PushNodeInitializationException
import io.pushnode.android.exception.PushNodeNoApiKeyException
import io.pushnode.android.exception.PushNodeNoApplicationIdException
import io.pushnode.android.internal.data.constants.PNApplicationState
import io.pushnode.android.internal.data.constants.PNExtras
import io.pushnode.android.internal.data.constants.PushNodeMetadata
import io.pushnode.android.internal.data.constants.PushNodeNotificationClickIntentAction
import io.pushnode.android.internal.data.constants.PushNodeSettingKey
import io.pushnode.android.internal.data.dataBase.PushNodeDataBaseAdapter
import io.pushnode.android.internal.data.model.PushNodeApiResult
import io.pushnode.android.internal.data.model.PushNodeNotification
import io.pushnode.android.internal.data.model.PushNodeSetting
import io.pushnode.android.internal.extension.isNotNull
import io.pushnode.android.internal.extension.isNull
import io.pushnode.android.internal.service.PushNodeApiService
import io.pushnode.android.internal.util.AppInfoUtil
import io.pushnode.android.internal.util.ApplicationStateResolver
import io.pushnode.android.internal.util.ClientAppInfo
import io.pushnode.android.internal.util.DeviceUtil
import io.pushnode.android.internal.util.ExceptionUtil
import io.pushnode.android.internal.util.GmsUtil
import io.pushnode.android.internal.util.HmsUtil
import io.pushnode.android.internal.util.LocalSessionGenerator
import io.pushnode.android.internal.util.PushNodeNotificationUtil
import io.pushnode.android.internal.util.PushTokenUtil
import io.pushnode.android.internal.util.RemoteImageUtil
import io.pushnode.android.internal.util.jobScheduler.PNAsyncJob
import io.pushnode.android.internal.util.jobScheduler.PNAsyncJobPriority
import io.pushnode.android.internal.util.jobScheduler.PNPriorityJobScheduler
import io.pushnode.android.internal.util.logger.PushNodeLogger
import io.pushnode.android.listener.PushNodeActionListener
import io.pushnode.apiclient.data.constants.PNDeviceOS
import io.pushnode.apiclient.data.constants.PNDeviceType
import io.pushnode.apiclient.data.constants.PNNotificationDeviceActionType
import java.io.Serializable
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

object PushNodeInternal : ApplicationStateResolver.OnStateListener {

    private const val TAG = "PushNodeInternal"

    // other internal vars
    private var appStateResolver: ApplicationStateResolver? = null
    /**
     * Empty until doInitialize stores it, and isInitialized reports false while it or apiKey is
     * empty. Both are also written to the settings so that a later start can detect a changed App
     * ID or API key.
     */
    internal var appId: String = ""
    private var apiKey: String = ""
    /**
     * Generated once when the object is first loaded and kept for the life of the process;
     * isInitialized only checks that it is not empty.
     */
    private val localSessionId = LocalSessionGenerator.generate()
    /**
     * Kept in memory as well as in the settings because createOrUpdateDevice sends these fields,
     * not the stored settings, to the API.
     */
    private var customUserId: String? = null
    private var userEmail: String? = null

    /**
     * Created in doInitialize only once both the App ID and the API key are present. Touching
     * either one earlier throws UninitializedPropertyAccessException, which isRegistered and
     * isInitialized catch and turn into false.
     */
    internal lateinit var db: PushNodeDataBaseAdapter
    internal lateinit var apiService: PushNodeApiService

    /**
     * Computation jobs run initialization, user updates, unregistering and listener dispatch. The
     * IO scheduler runs only the upload of stored notification actions. Both schedulers are closed
     * in onCleared.
     */
    private val computationJobScheduler: PNPriorityJobScheduler = PNPriorityJobScheduler.forComputation
    private val ioJobScheduler: PNPriorityJobScheduler = PNPriorityJobScheduler.forIO

    // tags
    private var synchronizeNotificationActionsJobTAG = "synchronizeNotificationActionsJob"
    /**
     * Tags identify scheduled jobs; synchronizeNotificationActions checks its own tag to refuse a
     * second concurrent upload.
     */
    private var notificationActionJobTAG = "notificationActionJob"
    private var unregisterJobTAG = "initializeJob"
    private var initializeJobTAG = "initializeJob"

    /**
     * Set by the initialization job from GmsUtil and HmsUtil. They stay false until that job has
     * run, and are then passed to PushTokenUtil.
     */
    internal var isGmsAvailable = false
    internal var isHmsAvailable = false
    /**
     * Default used until doInitialize stores the caller's choice; createOrUpdateDevice also reads
     * it to choose the reported OS.
     */
    internal var preferMobileServices: MobileServicesPreference =
        MobileServicesPreference.GOOGLE

    /**
     * Set from the caller's context in doInitialize and set to null in onCleared. The !! reads
     * below assume initialization ran and no clear has happened since.
     */
    internal var applicationContext: Context? = null

    // delay between retries of device registration/unregistration calls
    private const val operationRetryDelaySeconds = 2L

    // =============================================================================================
    // SDK state
    // =============================================================================================

    internal val isRegistered: Boolean
        get() {
            // A device counts as registered once the server-issued nano ID is stored. Any failure,
            // including db not yet created, yields false.
            return try {
                val nanoId = db.getSetting(PushNodeSettingKey.DEVICE_NANO_ID.type)
                nanoId?.value.isNotNull()
            } catch (e: Exception) {
                false
            }
        }

    /**
     * CREATE, STARTED and RESUME count as foreground; any other state, or no resolver at all,
     * counts as not foreground.
     */
    private val isAppInForeground: Boolean
        get() {
            return appStateResolver?.lastState == PNApplicationState.CREATE
                    || appStateResolver?.lastState == PNApplicationState.STARTED
                    || appStateResolver?.lastState == PNApplicationState.RESUME
        }

    /**
     * PAUSE is kept apart from the foreground states, and canExecuteSynchronization still allows
     * work while the app is pausing.
     */
    private val isAppGoingToBackground: Boolean
        get() {
            return appStateResolver?.lastState == PNApplicationState.PAUSE
        }

    /**
     * Synchronization is allowed while pausing or in the foreground; otherwise it depends on
     * whether the system restricts the app's background activity. If that check throws, for
     * example because applicationContext is null, the catch evaluates the two state checks again,
     * so a failed check is treated as restricted.
     */
    private val canExecuteSynchronization: Boolean
        get() {
            return try {
                if (isAppGoingToBackground) true
                else if (isAppInForeground) true
                else !AppInfoUtil.BackgroundRestrictions.isBackgroundActivityRestricted(applicationContext!!)
            } catch (e: Exception) {
                if (isAppGoingToBackground || isAppInForeground) true
                else false
            }
        }

    // =============================================================================================
    // initialization methods
    // =============================================================================================

    @Synchronized
    private fun doInitialize(
        initContext: Context,
        appIdParam: String?,
        apiKeyParam: String?,
        preferMobileServices: MobileServicesPreference = MobileServicesPreference.GOOGLE,
        customUserId: String?,
        userEmail: String?,
        logLevel: PushNode.LogLevel = PushNode.LogLevel.DEBUG
    ) {

        // The synchronous part stores the context and logger settings, registers the receiver,
        // creates the state resolver, validates the IDs, creates db and apiService and stores the
        // user data. Everything needing services, storage cleanup or the network is then queued as
        // one HIGH priority job.
        applicationContext = initContext.applicationContext
        // Log level and tag are set first so that every later log line of this call uses them.
        PushNodeLogger.logLevel = logLevel
        PushNodeLogger.tag = TAG

        // Registered here, so that onCleared can unregister it and go on with its cleanup.
        ContextCompat.registerReceiver(
            applicationContext!!,
            actionBroadcastReceiver,
            IntentFilter().apply {
                addAction(PushNodeNotificationClickIntentAction.ACTION_CLICK)
                addAction(PushNodeNotificationClickIntentAction.ACTION_DISMISS)
                addAction(PushNodeNotificationClickIntentAction.ACTION_DELIVERY)
            },
            ContextCompat.RECEIVER_NOT_EXPORTED
        )

        // The cast requires the application context to be an Application; the resolver then
        // reports lifecycle states to onState on this object.
        appStateResolver = ApplicationStateResolver(
            application = applicationContext as Application,
            stateListener = this
        )

        // Qualified because the parameter of the same name shadows the field.
        PushNodeInternal.preferMobileServices = preferMobileServices

        // let runs only for a non-null App ID, and isNull can still reject it inside. A null
        // appIdParam skips the whole block and reaches the throw at the end of the method.
        appIdParam?.let {
            appId = appIdParam

            if (appId.isNull()) {
                PushNodeLogger.log("App ID not provided!")
                throw PushNodeNoApplicationIdException()
            }

            // Same pattern for the API key: null falls through to the throw after this block, and
            // a value rejected by isNull throws right away.
            apiKeyParam?.let {

                apiKey = it

                if (apiKey.isNull()) {
                    PushNodeLogger.log("API key not provided!")
                    throw PushNodeNoApiKeyException()
                }

                // Both objects are created before any setting is written; the custom user ID and
                // email below are stored synchronously, before the queued job runs.
                db = PushNodeDataBaseAdapter(initContext)
                apiService = PushNodeApiService(appId = appId, appApiKey = apiKey)

                PushNodeLogger.log("test / appId -> $appId")

                PushNodeInternal.customUserId = customUserId
                PushNodeInternal.userEmail = userEmail

                // A null custom user ID or email removes the stored value, so the stored settings
                // follow the arguments of this initialization.
                if (customUserId.isNotNull()) {
                    db.insertSetting(
                        setting = PushNodeSetting(
                            key = PushNodeSettingKey.DEVICE_CUSTOM_USER_ID.type,
                            value = customUserId!!
                        )
                    )
                } else {
                    db.removeSetting(key = PushNodeSettingKey.DEVICE_CUSTOM_USER_ID.type)
                }

                if (userEmail.isNotNull()) {
                    db.insertSetting(
                        setting = PushNodeSetting(
                            key = PushNodeSettingKey.DEVICE_EMAIL.type,
                            value = userEmail!!
                        )
                    )
                } else {
                    db.removeSetting(key = PushNodeSettingKey.DEVICE_EMAIL.type)
                }

                // Everything inside the block runs as a HIGH priority job on the computation
                // scheduler. The exceptions it throws are raised from that job, not from this
                // method.
                computationJobScheduler.scheduleJob(
                    job = PNAsyncJob(
                        tag = initializeJobTAG,
                        jobPriority = PNAsyncJobPriority.HIGH,
                        block = {

                            // clear image cache folder
                            RemoteImageUtil.clearCacheFolder(initContext)

                            // check GMS & HMS availability
                            isGmsAvailable = GmsUtil.isGmsAvailable(initContext)
                            isHmsAvailable = HmsUtil.isHmsAvailable(initContext)

                            PushNodeLogger.log("GMS mobile service available -> $isGmsAvailable")
                            PushNodeLogger.log("HMS mobile service available -> $isHmsAvailable")

                            // check if preferred mobile service is available
                            if (PushNodeInternal.preferMobileServices === MobileServicesPreference.GOOGLE) {
                                // GOOGLE requires GMS and HUAWEI requires HMS. Any other
                                // preference, such as AUTOMATIC, skips both checks and only needs
                                // one of the two services, which is checked next.
                                if (!isGmsAvailable) {
                                    PushNodeLogger.log(PushNodeInternal.preferMobileServices.name + " preferred but not available")
                                    throw PushNodeInitializationException(PushNodeInternal.preferMobileServices.name + " preferred but not available!")
                                }
                            }

                            if (PushNodeInternal.preferMobileServices === MobileServicesPreference.HUAWEI) {
                                if (!isHmsAvailable) {
                                    PushNodeLogger.log(PushNodeInternal.preferMobileServices.name + " preferred but not available")
                                    throw PushNodeInitializationException(PushNodeInternal.preferMobileServices.name + " preferred but not available!")
                                }
                            }

                            // initialization_gms_or_hms_unavailable
                            if (!isGmsAvailable && !isHmsAvailable) {
                                PushNodeLogger.log("HMS & GMS not available")
                                throw PushNodeInitializationException("No mobile services available!")
                            }

                            // check if app ID or API key changed
                            var basicAppInfoChanged = false

                            if (!basicAppInfoChanged) {
                                // Only values stored by an earlier initialization are compared, so
                                // on a first run both reads are null and nothing is cleared.
                                // Example: stored App ID "a" and current "b" set the flag.
                                // removeAllSettings then also drops the stored device nano ID, so
                                // the loop below registers a new device.
                                val localAppId =
                                    db.getSetting(PushNodeSettingKey.APP_ID.type)?.value

                                if (localAppId != null && localAppId != appId) {
                                    basicAppInfoChanged = true
                                }
                            }

                            if (!basicAppInfoChanged) {
                                val localAPIKey =
                                    db.getSetting(PushNodeSettingKey.API_KEY.type)?.value

                                if (localAPIKey != null && localAPIKey != apiKey) {
                                    basicAppInfoChanged = true
                                }
                            }

                            if (basicAppInfoChanged) {
                                PushNodeLogger.log("Basic app information changed. Removing all settings.")
                                db.removeAllSettings()
                            }

                            // insert app ID and API key
                            db.insertSettingList(listOf(
                                PushNodeSetting(PushNodeSettingKey.APP_ID.type, appId),
                                PushNodeSetting(PushNodeSettingKey.API_KEY.type, apiKey)
                            ))

                            // retrieve & insert push token
                            var token =
                                PushTokenUtil.get(
                                    applicationContext = initContext,
                                    preferMobileServices = PushNodeInternal.preferMobileServices,
                                    pushTokenSetting = db.getSetting(key = PushNodeSettingKey.PUSH_TOKEN.type),
                                    isGmsAvailable = isGmsAvailable,
                                    isHmsAvailable = isHmsAvailable
                                )

                            PushNodeLogger.log("pushToken retrieved/generated -> $token")

                            if (token.isNull()) {
                                // A missing token removes any stored one before failing, so
                                // createOrUpdateDevice cannot later send an old token.
                                db.removeSetting(key = PushNodeSettingKey.PUSH_TOKEN.type)
                                val msg =
                                    "GMS & HMS unavailable. Error code -> ${PushNodeErrorCode.INITIALIZATION_GMS_OR_HMS_UNAVAILABLE.code}"
                                PushNodeLogger.log(msg)
                                throw PushNodeInitializationException(msg)
                            } else {
                                // The token and the incremented session count are written in one
                                // list insert. Example: a stored count "4" becomes "5", while a
                                // missing or non-numeric count counts as 0 and becomes "1", so
                                // each initialization that gets a token adds one session.
                                db.insertSettingList(
                                    listOf(
                                        PushNodeSetting(
                                            key = PushNodeSettingKey.PUSH_TOKEN.type,
                                            value = token!!
                                        ),
                                        PushNodeSetting(
                                            key = PushNodeSettingKey.DEVICE_SESSION_COUNT.type,
                                            value = (
                                                    db.getSetting(PushNodeSettingKey.DEVICE_SESSION_COUNT)?.value?.toIntOrNull()
                                                        ?: 0
                                                    )
                                                .plus(1)
                                                .toString()
                                        )
                                    )
                                )
                            }

                            // insert firstSessionMillis value if not present
                            if (db.getSetting(PushNodeSettingKey.DEVICE_FIRST_SESSION_MILLIS)?.value?.toLongOrNull() == null) {
                                // Written only when absent or not a number, so it keeps the first
                                // recorded time until the settings are wiped.
                                db.insertSetting(
                                    setting = PushNodeSetting(
                                        PushNodeSettingKey.DEVICE_FIRST_SESSION_MILLIS.type,
                                        System.currentTimeMillis().toString()
                                    )
                                )
                            }

                            // get createOrUpdate Device from  API
                            val deviceNanoId = db.getSetting(PushNodeSettingKey.DEVICE_NANO_ID.type)?.value

                            PushNodeLogger.log(
                                if (deviceNanoId.isNotNull()) "Device nano id already present!"
                                else "No device Nano Id. Retrieving.."
                            )

                            var retries = 0

                            do {
                                // Each attempt sends the stored nano ID if there is one. When the
                                // returned data is a String, it is used as the device nano ID.
                                val response = createOrUpdateDevice(
                                    applicationContext = initContext,
                                    registered = true
                                )

                                PushNodeLogger.log("apiResult -> $response")

                                if ((response?.data as? String).isNotNull()) PushNodeLogger.log("retrieved !!")
                                else PushNodeLogger.log("fail. Reason -> ${response?.message}. Retry -> $retries")

                                // token holds the nano ID from here on. The loop makes at most 11
                                // attempts (retries 0 to 10) and sleeps 2 seconds after every
                                // attempt, including a successful one. A first-try success
                                // therefore still waits 2 seconds, and complete failure waits
                                // about 22.
                                token = response?.data as? String
                                retries++
                                TimeUnit.SECONDS.sleep(operationRetryDelaySeconds)
                            } while (retries <= 10 && !(token.isNotNull()))

                            if (token.isNotNull()) {
                                // Only once the nano ID is stored do isRegistered and
                                // isInitialized report true, because the push token was stored
                                // earlier in this job.
                                PushNodeLogger.log("Device Nano ID retrieved/generated -> $token")
                                db.insertSetting(
                                    setting = PushNodeSetting(
                                        PushNodeSettingKey.DEVICE_NANO_ID.type,
                                        token!!
                                    )
                                )
                                PushNodeLogger.log("initialization / Background synchronization started!")
                                // Starts an upload of whatever notification actions are stored,
                                // using the context kept by this initialization.
                                synchronizeNotificationActions(applicationContext!!)

                                // this all process can take an uncertain amount of time to run, so it's important
                                // to check if SDK is initialized before proceeding.
                                if (isInitialized()) {
                                    // Each listener gets its own message posted to the main
                                    // thread. A listener whose weak reference has been cleared by
                                    // then is skipped.
                                    actionListenersMap.forEach {
                                        HandlerCompat.createAsync(Looper.getMainLooper())
                                            .post { (it.value.get())?.onInitialized() }
                                    }
                                }
                            } else throw PushNodeInitializationException("Can't register device!")
                        }
                    )
                )
                // Returning here keeps a successful setup away from the throws below, which are
                // reached only when appIdParam or apiKeyParam was null.
                return
            }
            throw PushNodeNoApiKeyException()
        }

        throw PushNodeNoApplicationIdException()
    }

    // =============================================================================================
    // API methods
    // =============================================================================================

    internal fun createOrUpdateDevice(
        applicationContext: Context,
        registered: Boolean
    ): PushNodeApiResult? {
        // Builds the full device description from stored settings, Build properties and
        // ClientAppInfo, and sends it in one create-or-update call. Any exception returns null,
        // and both retry loops treat null as a failed attempt.
        return try {

            // The push token must already be stored by initialization; without it the call fails
            // before any request is made.
            val token = db.getSetting(PushNodeSettingKey.PUSH_TOKEN.type)?.value
            if (token.isNull()) throw NullPointerException("Push token retrieved from db is null or empty!")

            // Reported as ANDROID_HUAWEI when the manufacturer contains "huawei" in any letter
            // case, or when HUAWEI services are preferred. For example, a device made by "HUAWEI"
            // with GOOGLE preferred is still ANDROID_HUAWEI.
            val deviceOS = if (
                Build.MANUFACTURER.contains(
                    other = "huawei",
                    ignoreCase = true
                ) || preferMobileServices == MobileServicesPreference.HUAWEI
            ) PNDeviceOS.ANDROID_HUAWEI
            else PNDeviceOS.ANDROID

            // Null until a registration has stored one; it is passed on as it is.
            val deviceNanoId = db.getSetting(PushNodeSettingKey.DEVICE_NANO_ID.type)?.value
            val deviceType =
                if (DeviceUtil.isPhone(applicationContext)) PNDeviceType.PHONE
                else PNDeviceType.TABLET

            val deviceModel = Build.MODEL
            // osVersion is the release string and apiLevel the SDK level.
            val deviceOSVersion = Build.VERSION.RELEASE
            val apiLevel = Build.VERSION.SDK_INT.toString()
            val appVersionName = ClientAppInfo.getVersionName(applicationContext)
            val appVersionCode = ClientAppInfo.getVersionCode(applicationContext)
            // Falls back to 0 when the value is missing or not a number. firstSessionMillis stays
            // null in the same case instead.
            val sessionCount =
                db.getSetting(PushNodeSettingKey.DEVICE_SESSION_COUNT)?.value?.toIntOrNull()
                    ?: 0
            val firstSessionMillis =
                db.getSetting(PushNodeSettingKey.DEVICE_FIRST_SESSION_MILLIS)?.value?.toLongOrNull()
            val currentTimeMillis = System.currentTimeMillis()
            // Only an unregistering call carries a timestamp, taken at call time; registering
            // calls send null.
            val uninstalledMillis: Long? =
                if (registered) null
                else System.currentTimeMillis()

            apiService.deviceCreateOrUpdate(
                context = applicationContext,
                nanoId = deviceNanoId,
                type = deviceType,
                model = deviceModel,
                manufacturer = Build.MANUFACTURER,
                os = deviceOS,
                systemVersion = deviceOSVersion,
                systemAPI = apiLevel,
                appVersion = appVersionName,
                appVersionCode = appVersionCode,
                sessionCount = sessionCount,
                firstSessionMillis = firstSessionMillis,
                lastSessionMillis = currentTimeMillis,
                registered = registered,
                unregisteredAt = uninstalledMillis,
                pushToken = token!!,
                customUserId = customUserId,
                email = userEmail,
                locale = ClientAppInfo.getLocale(applicationContext),
                timezone = ClientAppInfo.getTimeZone(applicationContext)
            )
        } catch (e: Exception) {
            null
        }
    }

    @Synchronized
    internal fun synchronizeNotificationActions(applicationContext: Context) {

        if (ioJobScheduler.isJobScheduled(tag = synchronizeNotificationActionsJobTAG)) {
            PushNodeLogger.log("Synchronization of stored notification actions cant start. Already running.")
            return
        }

        ioJobScheduler.scheduleJob(
            job = PNAsyncJob(
                tag = synchronizeNotificationActionsJobTAG,
                jobPriority = PNAsyncJobPriority.MEDIUM,
                block = {

                    val storedNotificationActions = db.getAllNotificationActionList()

                    if (storedNotificationActions.isNullOrEmpty()) {
                        PushNodeLogger.log("Nothing to synchronize. Finishing")
                        return@PNAsyncJob
                    }

                    PushNodeLogger.log("Synchronization of stored notification actions started")

                    storedNotificationActions.forEach {
                        try {
                            // do not update any CRUD operation parameter
                            val apiResult: PushNodeApiResult? = apiService.notificationActionCreate(
                                context = applicationContext,
                                notificationId = it.notificationId,
                                deviceNanoId = it.nanoId,
                                type = it.type,
                                createdAt = it.createdAt
                            )

                            // An action is deleted locally only when the API reports success.
                            // Failed or thrown uploads stay stored and are sent again by the next
                            // synchronization, with the stored fields unchanged, including the
                            // original createdAt.
                            if (apiResult?.success == true) db.removeNotificationAction(it.localHash)

                        } catch (e: Exception) {
                            // An exception for one action is logged, and the loop goes on with the
                            // remaining actions.
                            PushNodeLogger.log("Synchronization failed for action: $it. Exception -> ${ExceptionUtil.getStackTrace(e)}")
                        }
                    }

                    PushNodeLogger.log("Synchronization of stored notification actions FINISHED")
                }
            )
        )
    }

    // =============================================================================================
    // interface methods
    // =============================================================================================

    /**
     * whether the SDK has its App ID, API key, a push token and a device nano ID
     *
     * @return true if initialized
     */
    fun isInitialized(): Boolean =
        try {
            // The in-memory checks come first, and the two database reads need db; the catch turns
            // its absence or any read failure into false. A stored push token without a nano ID,
            // as during the registration loop, still counts as not initialized.
            if (appId.isEmpty()) false
            else if (apiKey.isEmpty()) false
            else if (localSessionId.isEmpty()) false
            else if (db.getSetting(PushNodeSettingKey.PUSH_TOKEN) == null) false
            else db.getSetting(PushNodeSettingKey.DEVICE_NANO_ID) != null
        } catch (e: Exception) {
            false
        }

    /**
     * initialize SDK using App ID & API key
     *
     * @param context       context to be used with the SDK
     * @param applicationId the application ID to use
     * @param apiKey        the API key to use
     * @param mobileServicesPreference the preference of mobile services (GMS vs HMS)
     * @param customUserId  the app custom user ID
     * @param userEmail     the app user email
     * @param logLevel      the log level
     */
    @Synchronized
    internal fun initialize(
        context: Context,
        applicationId: String,
        apiKey: String,
        mobileServicesPreference: MobileServicesPreference = MobileServicesPreference.AUTOMATIC,
        customUserId: String?,
        userEmail: String?,
        logLevel: PushNode.LogLevel = PushNode.LogLevel.DEBUG,
    ) {

        // Unlike doInitialize, whose own default is GOOGLE, this entry point defaults to
        // AUTOMATIC, which needs only one of GMS or HMS.
        doInitialize(
            initContext = context,
            appIdParam = applicationId,
            apiKeyParam = apiKey,
            preferMobileServices = mobileServicesPreference,
            customUserId = customUserId,
            userEmail = userEmail,
            logLevel = logLevel
        )
    }

    /**
     * initialize SDK using App ID & API key read from the application metadata
     *
     * @param context       context to be used with the SDK
     * @param mobileServicesPreference the preference of mobile services (GMS vs HMS)
     * @param customUserId  the app custom user ID
     * @param userEmail     the app user email
     * @param logLevel      the log level
     */
    @Synchronized
    internal fun initialize(
        context: Context,
        mobileServicesPreference: MobileServicesPreference = MobileServicesPreference.AUTOMATIC,
        customUserId: String?,
        userEmail: String?,
        logLevel: PushNode.LogLevel = PushNode.LogLevel.DEBUG,
    ) {

        // The App ID and API key are read from the application metadata. A null result for either
        // one makes doInitialize throw the matching missing-ID or missing-key exception.
        doInitialize(
            initContext = context.applicationContext as Application,
            appIdParam = AppInfoUtil.Metadata.getString(
                context = context.applicationContext,
                key = PushNodeMetadata.APP_ID
            ),
            apiKeyParam = AppInfoUtil.Metadata.getString(
                context = context.applicationContext,
                key = PushNodeMetadata.API_KEY
            ),
            preferMobileServices = mobileServicesPreference,
            customUserId = customUserId,
            userEmail = userEmail,
            logLevel = logLevel
        )
    }

    /**
     * set custom user ID & email
     *
     * @param customUserId user identifier
     * @param email        a valid user email
     */
    internal fun setCustomUserIdAndEmail(customUserId: String?, email: String?) {

        // Does nothing before initialization has finished, so values set earlier are neither
        // stored nor sent.
        if (!isInitialized()) {
            PushNodeLogger.log("Not initialized!")
            return
        }

        // The email is stored without an API call and the custom user ID triggers one, so a single
        // device update carries both new values.
        setUserEmail(email, false)
        setCustomUserId(customUserId, true)
    }

    /**
     * set email
     *
     * @param value email
     */
    internal fun setUserEmail(value: String?, updateDeviceThroughApi: Boolean = true) {
        // Before initialization the new value is ignored entirely; it is not kept for later.
        if (!isInitialized()) {
            PushNodeLogger.log("Not initialized!")
            return
        }

        userEmail = value

        if (userEmail.isNotNull()) {
            db.insertSetting(
                setting = PushNodeSetting(
                    key = PushNodeSettingKey.DEVICE_EMAIL.type,
                    value = userEmail!!
                )
            )
        } else {
            db.removeSetting(key = PushNodeSettingKey.DEVICE_EMAIL.type)
        }

        // The device update runs only when requested and a context exists. The job checks
        // isRegistered again when it runs, since registration can change in between. Its API
        // result is not checked, and nothing is retried.
        if (!updateDeviceThroughApi) return
        if (applicationContext == null) return

        computationJobScheduler.scheduleJob(
            job = PNAsyncJob(
                tag = initializeJobTAG,
                jobPriority = PNAsyncJobPriority.HIGH,
                block = {
                    if (!isRegistered) return@PNAsyncJob
                    createOrUpdateDevice(
                        registered = true,
                        applicationContext = applicationContext!!
                    )
                }
            )
        )
    }

    /**
     * set custom user ID
     *
     * @param value user identifier
     */
    internal fun setCustomUserId(value: String?, updateDeviceThroughApi: Boolean = true) {
        // Same steps as setUserEmail, applied to the custom user ID: the field and the setting are
        // updated together, then an optional device update follows.
        if (!isInitialized()) {
            PushNodeLogger.log("Not initialized!")
            return
        }

        customUserId = value

        if (customUserId.isNotNull()) {
            db.insertSetting(
                setting = PushNodeSetting(
                    key = PushNodeSettingKey.DEVICE_CUSTOM_USER_ID.type,
                    value = customUserId!!
                )
            )
        } else {
            db.removeSetting(key = PushNodeSettingKey.DEVICE_CUSTOM_USER_ID.type)
        }

        if (!updateDeviceThroughApi) return
        if (applicationContext == null) return

        computationJobScheduler.scheduleJob(
            job = PNAsyncJob(
                tag = initializeJobTAG,
                jobPriority = PNAsyncJobPriority.HIGH,
                block = {
                    if (!isRegistered) return@PNAsyncJob
                    createOrUpdateDevice(
                        registered = true,
                        applicationContext = applicationContext!!
                    )
                }
            )
        )
    }


    /**
     * Called by ApplicationStateResolver with each lifecycle state, and every state is logged.
     * STARTED and PAUSE try an upload of stored notification actions, and DESTROY releases
     * resources through onCleared.
     */
    override fun onState(state: PNApplicationState) {
        PushNodeLogger.log("onState -> ${state.name} / canExecuteSynchronization -> $canExecuteSynchronization")

        when (state) {
            PNApplicationState.STARTED,
            PNApplicationState.PAUSE -> {

                if (!isInitialized()) {
                    PushNodeLogger.log("Not initialized!")
                    return
                }

                // Skips the upload when the app is neither pausing nor in the foreground and the
                // system restricts its background activity.
                if (canExecuteSynchronization) synchronizeNotificationActions(
                    applicationContext!!
                )
                else {
                    PushNodeLogger.log("Background synchronization restricted!")
                    return
                }
            }

            // After this, applicationContext is null and both schedulers have been closed.
            PNApplicationState.DESTROY -> {
                onCleared()
            }

            else -> {}
        }
    }

    // =============================================================================================
    // LISTENERS
    // =============================================================================================

    internal val actionListenersMap = ConcurrentHashMap<String, WeakReference<PushNodeActionListener>>()

    /**
     * Listeners are keyed by a tag the caller chooses and held through WeakReference, so the SDK
     * does not keep them alive. A caller must hold its own reference, or its callbacks stop
     * without notice.
     */
    @Synchronized
    internal fun removeActionListener(tag: String) {
        if (tag.isNull()) return
        PushNodeLogger.log("Removing action listener with tag -> $tag. Contains -> ${actionListenersMap.containsKey(tag)}")
        actionListenersMap.remove(tag)
    }

    @Synchronized
    internal fun addActionListener(tag: String, listener: PushNodeActionListener) {
        if (tag.isNull()) return
        PushNodeLogger.log("New action listener with tag -> $tag")
        // Adding under an existing tag replaces the earlier listener.
        actionListenersMap[tag] = WeakReference(listener)
    }

    internal fun removeAllActionListeners() {
        actionListenersMap.clear()
    }

    /**
     * Entry point from the broadcast receiver. Before initialization the action is dropped without
     * notifying anyone. Dispatch is queued on the computation scheduler, so this method returns
     * before any listener runs; it then starts an upload of stored actions if allowed.
     */
    internal fun onNotificationAction(
        action: PNNotificationDeviceActionType,
        notification: PushNodeRemoteMessage
    ) {

        if (!isInitialized()) {
            PushNodeLogger.log("Not initialized!")
            return
        }

        PushNodeLogger.log("NotificationAction caught! / action -> ${action.name}")

        computationJobScheduler.scheduleJob(
            job = PNAsyncJob(
                tag = notificationActionJobTAG,
                jobPriority = PNAsyncJobPriority.MEDIUM,
                block = {
                    actionListenersMap.forEach {
                        // Each posted message resolves the weak reference only when it runs.
                        // CLICK, DELIVERY and DISMISS map to the three callbacks; any other type
                        // is only logged, once per listener.
                        HandlerCompat.createAsync(Looper.getMainLooper()).post {
                            when (action) {
                                PNNotificationDeviceActionType.CLICK -> {
                                    (it.value.get())?.onNotificationClicked(
                                        message = notification
                                    )
                                }

                                PNNotificationDeviceActionType.DELIVERY -> {
                                    (it.value.get())?.onNotificationReceived(
                                        message = notification
                                    )
                                }

                                PNNotificationDeviceActionType.DISMISS -> {
                                    (it.value.get())?.onNotificationDismissed(
                                        message = notification
                                    )
                                }

                                else -> PushNodeLogger.log("Unrecognized NotificationAction caught -> ${action.name}")
                            }
                        }
                    }
                }
            )
        )

        // Uses the stored applicationContext, not the broadcast's context, under the same
        // allowance rule as onState.
        if (canExecuteSynchronization) synchronizeNotificationActions(applicationContext!!)
        else {
            PushNodeLogger.log("Background synchronization restricted!")
            return
        }
    }

    // =============================================================================================
    // CLEAR AND UNREGISTER DEVICE
    // =============================================================================================

    internal fun unregister(applicationContext: Context) {
        // Throws instead of returning when not initialized, unlike the setters. The method blocks:
        // each attempt is followed by a 2 second sleep, up to 13 attempts (retries 0 to 12).
        // unregisterAsynchronous runs it inside a job instead of the calling thread.
        if (!isInitialized()) {
            PushNodeLogger.log("Not initialized!")
            throw PushNodeInitializationException("Not initialized!")
        }

        // unregister device
        var retries = 0
        var success: Boolean

        do {
            val response = createOrUpdateDevice(
                applicationContext = applicationContext,
                registered = false
            )

            success = response?.success == true

            if (success) PushNodeLogger.log("unregistered !!")
            else PushNodeLogger.log("fail. Reason -> ${response?.message} Retry -> $retries")

            retries++
            TimeUnit.SECONDS.sleep(operationRetryDelaySeconds)
        } while (retries <= 12 && !success)

        // Everything from here on runs whether or not the server accepted the unregistration.
        customUserId = null
        userEmail = null

        // Removing all settings drops the nano ID and the push token. The doInitialize call below
        // therefore registers a new device with no stored token to reuse.
        db.removeAllSettings()

        // clear app state resolver
        appStateResolver?.onCleared()
        appStateResolver = null

        // Initializes again with the in-memory App ID, API key, preference and current log level,
        // but without a user ID or email. Validation and device registration repeat as on a first
        // start, and the job part again runs later.
        doInitialize(
            initContext = applicationContext,
            appIdParam = appId,
            apiKeyParam = apiKey,
            preferMobileServices = preferMobileServices,
            customUserId = null,
            userEmail = null,
            logLevel = PushNodeLogger.logLevel
        )
    }

    /**
     * Runs the blocking unregister as a HIGH priority computation job. Its exceptions, including
     * the not-initialized one, are raised inside that job.
     */
    internal fun unregisterAsynchronous(applicationContext: Context) {
        computationJobScheduler.scheduleJob(
            job = PNAsyncJob(
                tag = unregisterJobTAG,
                jobPriority = PNAsyncJobPriority.HIGH,
                block = {
                    unregister(applicationContext = applicationContext)
                }
            )
        )
    }

    // =============================================================================================
    // PUSH NOTIFICATIONS PERMISSIONS
    //
    // From Android API 33 apps need to request permissions to show notifications.
    // =============================================================================================

    @RequiresApi(Build.VERSION_CODES.TIRAMISU)
    internal fun hasPushNotificationsPermissions(applicationContext: Context): Boolean {

        // POST_NOTIFICATIONS is a runtime permission only from API 33; on older versions the check
        // reports true.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ContextCompat.checkSelfPermission(
                applicationContext,
                Manifest.permission.POST_NOTIFICATIONS
            ) == PackageManager.PERMISSION_GRANTED
        } else true
    }

    @RequiresApi(Build.VERSION_CODES.TIRAMISU)
    internal fun requestPushNotificationsPermissions(activity: Activity) {

        // Already granted permission shows no dialog. The result of a request arrives in the
        // activity's onRequestPermissionsResult with PushNodeRequestCode.POST_NOTIFICATIONS.
        if (hasPushNotificationsPermissions(applicationContext = activity)) return

        ActivityCompat.requestPermissions(
            /* activity = */ activity,
            /* permissions = */ arrayOf(Manifest.permission.POST_NOTIFICATIONS),
            /* requestCode = */ PushNodeRequestCode.POST_NOTIFICATIONS
        )
    }

    // =============================================================================================
    // CLEAR METHODS
    // =============================================================================================

    internal fun onCleared() {

        // Releases what initialization set up, in this order: the receiver, the listeners, both
        // schedulers, the state resolver and finally applicationContext.
        PushNodeLogger.log("Clearing resources")
        // Failures here are ignored, such as unregisterReceiver throwing when the SDK was never
        // initialized (which registers the receiver), so the later cleanup steps are skipped.
        try {
            // remove action broadcast receiver
            applicationContext?.unregisterReceiver(actionBroadcastReceiver)

            // clear all listeners
            PushNodeInternal.removeAllActionListeners()

            // clear job scheduler
            computationJobScheduler.closeScheduler()
            ioJobScheduler.closeScheduler()

            // clear app state resolver
            appStateResolver?.onCleared()
            appStateResolver = null

            // Cleared last because the receiver is unregistered through it first.
            applicationContext = null

        } catch (ignore: Exception) {
        }
    }

    // =============================================================================================
    // MESSAGING METHODS
    // =============================================================================================

    internal fun showTestNotification(
        applicationContext: Context,
        testBigPictureUrl: String?
    ) {
        // Shows a notification built from test credentials, with an optional big picture URL,
        // along the same path as real messages: remote message, then PushNodeNotification, then
        // PushNodeNotificationUtil. Nothing is shown without notification permission.
        if (!hasPushNotificationsPermissions(applicationContext = applicationContext)) {
            PushNodeLogger.log("Notification permissions not granted!")
            return
        }

        val testRemoteMessage = PushNodeRemoteMessage.Builder()
            .fromTestCredentials(testBigPictureUrl = testBigPictureUrl)
            .build()

        val pushNodeNotification = PushNodeNotification.Builder(applicationContext = applicationContext)
            .fromPushNodeRemoteMessage(remoteMessage = testRemoteMessage)
            .build()

        PushNodeNotificationUtil.show(
            applicationContext = applicationContext,
            notification = pushNodeNotification
        )
    }

    /**
     * Registered in doInitialize as not exported, so other apps cannot deliver to it. It maps the
     * intent action to an action type and forwards the serialized remote message. Intents without
     * that extra are ignored, and any exception is printed rather than rethrown.
     */
    private val actionBroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {

            context?.let { _ ->

                intent?.let { _ ->
                    try {
                        val action = PushNodeNotificationClickIntentAction.getActionType(intent.action)
                        println("PushNodeInternal / action -> ${action}")

                        // Goes through the compat helper below, so the typed extra API is used
                        // from API 33 onward.
                        val remoteMessage = intent.getSerializableCompat(PNExtras.REMOTE_NOTIFICATION, PushNodeRemoteMessage::class.java)
                        println("PushNodeInternal / notification -> $remoteMessage")

                        remoteMessage?.let {
                            onNotificationAction(
                                notification = remoteMessage,
                                action = action
                            )
                        }

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

}

/**
 * From API 33 the class-checked getSerializableExtra overload is used. Older versions use the
 * deprecated untyped overload with an as? cast, which gives null when the value cannot be cast;
 * the deprecation warning is suppressed.
 */
@Suppress("DEPRECATION")
private fun <T> Intent.getSerializableCompat(key: String, clazz: Class<T>): T? where T : Serializable = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) getSerializableExtra(key, clazz) else getSerializableExtra(key) as? T
