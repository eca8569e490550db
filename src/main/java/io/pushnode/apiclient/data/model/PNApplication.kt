/*
 * Holds one application record: identifiers, an API key, naming and package details, a type, and
 * creation and update times. The constructor takes plain parameters, and the init block copies
 * them into open mutable properties, so subclasses may override any property. equals and hashCode
 * both use the same nine properties, and toString prints all of them, apiKey included.
 */
package io.pushnode.apiclient.data.model

import io.pushnode.apiclient.data.constants.PNApplicationType

open class PNApplication(
    appId: String,
    apiKey: String,
    name: String,
    description: String?,
    packageName: String?,
    packageAppId: String?,
    type: PNApplicationType,
    createdAt: Long,
    updatedAt: Long?
) {
    /**
     * These defaults are replaced by the init block on every construction, which runs after all
     * property initializers, so they never remain on a finished object.
     */
    open var appId: String = ""
    open var apiKey: String = ""
    open var name: String = ""
    open var description: String? = null
    open var type: PNApplicationType = PNApplicationType.OTHER
    open var packageName: String? = null
    open var packageAppId: String? = null
    open var updatedAt: Long? = null
    open var createdAt: Long = 0

    init {
        this.appId = appId
        this.apiKey = apiKey
        this.name = name
        this.description = description
        this.packageName = packageName
        this.packageAppId = packageAppId
        this.type = type
        this.createdAt = createdAt
        this.updatedAt = updatedAt
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing javaClass means a subclass instance is never equal to a PNApplication holding
        // the same values.
        if (javaClass != other?.javaClass) return false
        other as PNApplication
        if (appId != other.appId) return false
        if (apiKey != other.apiKey) return false
        if (name != other.name) return false
        if (description != other.description) return false
        if (type != other.type) return false
        if (packageName != other.packageName) return false
        if (packageAppId != other.packageAppId) return false
        if (updatedAt != other.updatedAt) return false
        if (createdAt != other.createdAt) return false

        return true
    }

    /**
     * Each step multiplies by 31 and adds the next property's hash, with null adding 0. It covers
     * the same properties as equals, so equal objects hash alike.
     */
    override fun hashCode(): Int {
        var result = appId.hashCode()
        result = 31 * result + apiKey.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + (description?.hashCode() ?: 0)
        result = 31 * result + type.hashCode()
        result = 31 * result + (packageName?.hashCode() ?: 0)
        result = 31 * result + (packageAppId?.hashCode() ?: 0)
        result = 31 * result + (updatedAt?.hashCode() ?: 0)
        result = 31 * result + createdAt.hashCode()
        return result
    }

    override fun toString(): String {
        return "PNApplication(appId='$appId', apiKey='$apiKey', name='$name', " +
                "description=$description, type=$type, packageName=$packageName, " +
                "packageAppId=$packageAppId, updatedAt=$updatedAt, createdAt=$createdAt)"
    }

}
