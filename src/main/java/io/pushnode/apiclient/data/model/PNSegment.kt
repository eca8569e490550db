/*
 * Holds a segment belonging to an app: its ids, its name, an active flag, timestamps and an array
 * of constraints. Equality, hashing and toString all compare or print the array by its contents
 * rather than by identity, so two segments built from separate arrays with the same elements are
 * equal.
 */
package io.pushnode.apiclient.data.model

open class PNSegment {
    /**
     * The no-argument constructor leaves the text fields empty, active false, createdAt 0,
     * updatedAt null and constraints as an empty array.
     */
    open var nanoId: String = ""

    open var appId: String = ""

    open var name: String = ""

    open var active: Boolean = false

    open var createdAt: Long = 0

    /**
     * updatedAt is nullable, while createdAt is not, so an unset creation time shows as 0 rather
     * than null.
     */
    open var updatedAt: Long? = null

    open var constraints: Array<PNNConstraint> = arrayOf()

    /**
     * The constraints parameter comes before the two timestamps, which is not the order the fields
     * are declared in.
     */
    constructor(
        nanoId: String,
        appId: String,
        name: String,
        active: Boolean,
        constraints: Array<PNNConstraint>,
        createdAt: Long,
        updatedAt: Long?
    ) {
        this.appId = appId
        this.nanoId = nanoId
        this.name = name
        this.active = active
        this.constraints = constraints
        this.createdAt = createdAt
        this.updatedAt = updatedAt
    }

    constructor() {}

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // The classes must match exactly, so a subclass instance never equals a PNSegment.
        if (other?.javaClass != javaClass) return false

        other as PNSegment

        if (nanoId != other.nanoId) return false
        if (appId != other.appId) return false
        if (name != other.name) return false
        if (active != other.active) return false
        if (createdAt != other.createdAt) return false
        if (updatedAt != other.updatedAt) return false
        // contentEquals compares the arrays element by element using each constraint's own equals.
        if (!constraints.contentEquals(other.constraints)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = nanoId.hashCode()
        result = 31 * result + appId.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + active.hashCode()
        result = 31 * result + createdAt.hashCode()
        result = 31 * result + (updatedAt?.hashCode() ?: 0)
        // contentHashCode keeps the hash consistent with the element-wise equality above.
        result = 31 * result + constraints.contentHashCode()
        return result
    }

    override fun toString(): String {
        return "PNSegment(nanoId='$nanoId', appId='$appId', name='$name', active=$active, createdAt=$createdAt, updatedAt=$updatedAt, constraints=${constraints.contentToString()})"
    }
}
