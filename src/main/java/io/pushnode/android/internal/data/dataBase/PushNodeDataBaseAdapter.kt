/*
 * Stores two kinds of local records in one SQLite database: settings, whose keys are saved as
 * SHA-512 hashes and whose values pass through SecretKeyEncoder, and notification actions, saved
 * as plain columns. The adapter opens the database lazily through the nested SQLiteOpenHelper the
 * first time any query or write touches `database`. Public methods build table and column names
 * from DatabaseObjectInfoProvider and pass them to a small set of private helpers for
 * insert-or-update, delete, existence check and count. The batch insert methods open their own
 * transaction and call the helpers with dbTransaction = false, so every row in a batch is written
 * inside that one transaction. Exceptions in most paths are caught and handed to onException, so
 * callers get empty lists, null, zero or a silent no-op instead of a thrown error.
 */
package io.pushnode.android.internal.data.dataBase

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.CursorWindow
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import io.pushnode.android.internal.data.constants.PushNodeSettingKey
import io.pushnode.android.internal.data.model.PushNodeNotificationAction
import io.pushnode.android.internal.data.model.PushNodeSetting
import io.pushnode.android.internal.extension.closeQuietly
import io.pushnode.android.internal.util.ClientAppInfo
import io.pushnode.android.internal.util.Hash
import io.pushnode.android.internal.util.SecretKeyEncoder
import io.pushnode.apiclient.data.constants.PNNotificationDeviceActionType
import java.nio.charset.StandardCharsets

/**
 * Holds only the application context eagerly; the helper and the open database are created on
 * first use through the lazy properties below.
 */
internal class PushNodeDataBaseAdapter constructor(private val applicationContext: Context) {

    private val TAG = "PushNodeDataBaseAdapter"

    private val DATABASE_NAME: String by lazy { "push_node.db" }

    /**
     * Reads ClientAppInfo.isDebug once at construction; onException checks it before printing
     * stack traces, and it is never reassigned afterwards.
     */
    private var LOGGING_ENABLED: Boolean = ClientAppInfo.isDebug(applicationContext)

    private val DATABASE_VERSION: Int by lazy {
        if(ClientAppInfo.isDebug(applicationContext)) {
            1
        } else {
            1
        }
    }

    /**
     * Uses reflection to set CursorWindow's static sCursorWindowSize field to megaBytesCount
     * mebibytes (the default 200 gives 200 * 1024 * 1024 = 209,715,200 bytes); any failure, such
     * as the field not existing, is swallowed.
     */
    private fun increaseCursorWindowSize(megaBytesCount: Int = 200) {
        try {
            val field = CursorWindow::class.java.getDeclaredField("sCursorWindowSize")
            field.isAccessible = true
            field.set(null, megaBytesCount * 1024 * 1024)
        } catch (e: Exception) {
            //Do nothing exception catched
        }
    }

    /**
     * Lazily built, so creating the adapter does not touch the disk; the same helper instance is
     * closed by close().
     */
    private val dbHelper: DBHelper by lazy { DBHelper(applicationContext, DATABASE_NAME, null, DATABASE_VERSION) }

    /**
     * Opened on first access with the writable handle, which is when onCreate or onUpgrade runs;
     * write-ahead logging is switched on only if it is not already active, and every method in
     * this class shares this one handle.
     */
    val database: SQLiteDatabase by lazy {
        return@lazy dbHelper.writableDatabase.apply {
            if(!isWriteAheadLoggingEnabled) {
                enableWriteAheadLogging()
            }
            execSQL("PRAGMA encoding='${StandardCharsets.UTF_8.name()}';")
        }
    }

    /**
     * Turns a caller-supplied fragment into a clause: "key = ? LIMIT 1" becomes "WHERE key = ?
     * LIMIT 1", "ORDER BY x" or "LIMIT 5" (any case) becomes " ORDER BY x" or " LIMIT 5" with no
     * WHERE, and null or "" becomes "".
     */
    private fun getWhereQueryPart(whereQueryWithoutTablePart: String?): String {
        val matchOrder = whereQueryWithoutTablePart?.trim()?.startsWith("ORDER BY", true) == true
        val matchLimit = whereQueryWithoutTablePart?.trim()?.startsWith("LIMIT", true) == true
        val prefix = if((matchOrder || matchLimit)) "" else "WHERE"
        // Checks for null or empty on the untrimmed text, so a fragment of only spaces still gets
        // the "WHERE" prefix.
        return if (whereQueryWithoutTablePart.isNullOrEmpty()) "" else "$prefix $whereQueryWithoutTablePart"
    }

    /* DB Operations */
    /** @receiver fieldsWithValues Should have 'existsFieldValuePairList' else insert without check */
    private fun insertDataIntoTable(dbTransaction: Boolean, tableName: String, existsFieldValuePairList: List<Pair<String, Any>>, fieldsWithValues: List<ContentValues>) {
        // Opens a transaction only when dbTransaction is true; the batch insert methods pass false
        // because they already hold their own transaction around the loop.
        if(dbTransaction) {
            database.beginTransaction()
        }

        try {
            for (fieldsWithValue in fieldsWithValues) {
                // Checks existence against existsFieldValuePairList, not against the row's own
                // values, so each row in fieldsWithValues is an update of the same matching rows
                // once any match exists; an empty pair list always takes the insert branch.
                if(
                    existsFieldValuePairList.isNotEmpty() &&
                    valueExists(tableName, existsFieldValuePairList)
                ) {
                    val args = mutableListOf<String>()
                    // For pairs (a, 1) and (b, 2) this builds " a = ? AND b = ?" with args ["1",
                    // "2"]; values are bound through toString().
                    val whereQuery =
                        StringBuilder().apply {
                            existsFieldValuePairList.forEachIndexed { index, pair ->
                                val condition = if (index == 0) "" else "AND"
                                append("$condition ${pair.first} = ?")
                                args.add(pair.second.toString())
                            }
                        }
                    // trim removes the leading space that the first condition leaves, giving "a =
                    // ? AND b = ?".
                    val whereQueryString = whereQuery.toString().trim()
                    database.update(tableName, fieldsWithValue, whereQueryString, args.toTypedArray())
                } else {
                    database.insertOrThrow(tableName, null, fieldsWithValue)
                }
            }
        } catch (ex: Exception) {
            onException(ex)
        } finally {
            if(dbTransaction) {
                database.setTransactionSuccessful()
                database.endTransaction()
            }
        }
    }

    /** @receiver fieldsWithValues Should have 'existsFieldValuePairList' else insert without check */
    private fun insertDataIntoTable(tableName: String, existsFieldValuePairList: List<Pair<String, Any>>, fieldsWithValues: List<ContentValues>) {
        // Convenience overload that always wraps the work in its own transaction.
        insertDataIntoTable(true, tableName, existsFieldValuePairList, fieldsWithValues)
    }

    /** @receiver fieldsWithValues Should have 'existsFieldName' and 'existsFieldValue' else insert without check */
    private fun insertDataIntoTable(tableName: String, existsFieldName: String?, existsFieldValue: Any?, fieldsWithValues: List<ContentValues>) {
        // Always opens its own transaction, so it must not be called from inside a batch that
        // expects the caller to control commit.
        database.beginTransaction()

        try {
            // Only when both a non-empty field name and a non-null value are given is an update
            // considered; otherwise every row is inserted with insertOrThrow.
            val hasExistsFieldArgs = existsFieldName.isNullOrEmpty() == false && existsFieldValue != null
            for (fieldsWithValue in fieldsWithValues) {
                if(hasExistsFieldArgs && valueExists(tableName, existsFieldName, existsFieldValue.toString())) {
                    val whereQuery = "$existsFieldName = ?"
                    database.update(tableName, fieldsWithValue, whereQuery, arrayOf(existsFieldValue.toString()))
                } else {
                    database.insertOrThrow(tableName, null, fieldsWithValue)
                }
            }    } catch (ex: Exception) {
            onException(ex)
        } finally {
            database.setTransactionSuccessful()
            database.endTransaction()
        }
    }

    /**
     * Inserts every row with no existence check; insertOrThrow raises on a constraint failure,
     * which is caught here and ends the loop at that row.
     */
    private fun insertDataIntoTable(dbTransaction: Boolean, tableName: String, fieldsWithValues: List<ContentValues>) {
        if(dbTransaction) {
            database.beginTransaction()
        }

        try {
            for (fieldsWithValue in fieldsWithValues) {
                database.insertOrThrow(tableName, null, fieldsWithValue)
            }
        } catch (ex: Exception) {
            onException(ex)
        } finally {
            if(dbTransaction) {
                database.setTransactionSuccessful()
                database.endTransaction()
            }
        }
    }

    /**
     * Runs without a transaction of its own, so each insert stands alone unless the caller already
     * opened one.
     */
    private fun insertDataIntoTable(tableName: String, fieldsWithValues: List<ContentValues>) {
        insertDataIntoTable(false, tableName, fieldsWithValues)
    }

    /** @receiver fieldsWithValues Should have \'existsFieldName\' else insert without check */
    private fun insertDataIntoTable(tableName: String, existsFieldName: String?, fieldsWithValues: List<ContentValues>) {
        // Opens its own transaction, like the field-name and value overload above.
        database.beginTransaction()

        try {
            val hasExistsFieldArgs = existsFieldName.isNullOrEmpty() == false
            for (fieldsWithValue in fieldsWithValues) {
                // Takes the key value from each row itself, so unlike the list-based overload each
                // row is matched against its own value of existsFieldName.
                val existsValue = fieldsWithValue[existsFieldName]
                if(hasExistsFieldArgs && valueExists(tableName, existsFieldName, existsValue.toString())) {
                    database.update(tableName, fieldsWithValue, "$existsFieldName =?", arrayOf(existsValue.toString()))
                } else {
                    database.insertOrThrow(tableName, null, fieldsWithValue)
                }
            }
        } catch (ex: Exception) {
            onException(ex)
        } finally {
            database.setTransactionSuccessful()
            database.endTransaction()
        }
    }

    /**
     * Joins the pairs into "field = ?" conditions with AND, the same way insertDataIntoTable does,
     * but without trimming; SQL accepts the leading space.
     */
    private fun removeFromTable(tableName: String, fieldsWithValues: List<Pair<String, Any>>) {
        try {
            val args = mutableListOf<String>()
            val whereQuery =
                StringBuilder().apply {
                    fieldsWithValues.forEachIndexed { index, pair ->
                        val condition = if (index == 0) "" else "AND"
                        append("$condition ${pair.first} = ?")
                        args.add(pair.second.toString())
                    }
                }
            val whereQueryString = whereQuery.toString()
            // An empty pair list gives an empty where string, which SQLiteDatabase.delete treats
            // as no WHERE clause, so all rows of the table are removed; removeAllSettings and
            // removeAllNotificationActions depend on this.
            database.delete(tableName, whereQueryString, args.toTypedArray())
        } catch (ex: Exception) {
            onException(ex)
        }
    }

    /**
     * Returns true as soon as one row matches all pairs joined with AND; a null or empty list
     * returns false, and a query error is logged and also gives false.
     */
    private fun valueExists(tableName: String, list: List<Pair<String, Any?>>?): Boolean {
        if(list.isNullOrEmpty()) {
            return false
        }

        var result = false

        var cursor: Cursor? = null

        try {
            val whereQuery = StringBuilder()
            // Sized to the list so each "?" in the where text has its bound argument at the same
            // index.
            val whereArgs = arrayOfNulls<String>(list.size)
            list.forEachIndexed { index, pair ->
                val condition = if (index == 0) "" else " AND "
                whereQuery.append("$condition${pair.first} = ?")
                whereArgs[index] = pair.second.toString()
            }

            // Selects the constant 1 instead of real columns, since only whether a row exists
            // matters.
            cursor = database.query(
                tableName,
                arrayOf("1"),
                whereQuery.toString(),
                whereArgs,
                null,
                null,
                null
            )

            // moveToFirst is true only when the cursor has at least one row, which makes the
            // cursor a presence test.
            result = cursor.moveToFirst()
        } catch (ex: Exception) {
            onException(ex)
        } finally {
            cursor?.closeQuietly()
        }

        return result
    }

    /**
     * A null or empty value returns false before any query, so callers fall through to a plain
     * insert.
     */
    private fun valueExists(tableName: String, fieldName: String?, value: String?): Boolean {
        if(value.isNullOrEmpty()) {
            return false
        }

        var result = false

        val args = listOf(value)

        var cursor: Cursor? = null

        try {
            cursor = database.query(
                tableName,
                arrayOf("1"),
                "$fieldName = ?",
                args.toTypedArray(),
                null,
                null,
                null
            )

            result = cursor.moveToFirst()
        } catch (ex: Exception) {
            onException(ex)
        } finally {
            cursor?.closeQuietly()
        }

        return result
    }

    /* DB Table Operations */
    private fun removeTableContents(tableName: String) {
        database.delete(tableName, null, null)
    }

    /**
     * Counts every row of the table; on error it logs and returns 0, which is also what an empty
     * table returns.
     */
    private fun getTableEntriesCount(tableName: String): Int {
        var counter = 0

        var cursor: Cursor? = null

        try {
            // The table name is put straight into the SQL text, so only names from
            // DatabaseObjectInfoProvider are passed here.
            cursor = database.rawQuery("SELECT COUNT(*) FROM $tableName".trim(), null)

            if(cursor.moveToFirst()) {
                counter = cursor.getInt(0)
            }
        } catch (ex: Exception) {
            onException(ex)
        } finally {
            cursor?.closeQuietly()
        }

        return counter
    }

    /**
     * Logs only when LOGGING_ENABLED is true; in every other case the exception is dropped and the
     * calling method returns its default.
     */
    private fun onException(ex: Exception) {
        if(LOGGING_ENABLED) {
            ex.printStackTrace()
        }
    }

    /**
     * Closes the helper's database; a later access of `database` keeps returning the handle cached
     * by lazy.
     */
    internal fun close() {
        dbHelper.close()
    }

    /**
     * The where fragment goes through getWhereQueryPart and params bind its "?" marks in order;
     * the trailing trim strips the space left when the fragment is empty.
     */
    internal fun getTableEntriesCount(tableName: String?, whereContent: String, params: Array<String>): Int {
        var counter = 0

        var cursor: Cursor? = null

        try {
            cursor = database.rawQuery("SELECT COUNT(*) FROM $tableName ${getWhereQueryPart(whereContent)}".trim(), params)

            if(cursor.moveToFirst()) {
                counter = cursor.getInt(0)
            }
        } catch (ex: Exception) {
            onException(ex)
        } finally {
            cursor?.closeQuietly()
        }

        return counter
    }

    /* Setting Operations */
    internal fun getSettingsCount(): Int {
        val table = DatabaseObjectInfoProvider.Table.Settings.table
        return getTableEntriesCount(table)
    }

    /**
     * Reads rows into PushNodeSetting objects; the key returned is the stored SHA-512 hash, not
     * the original key, while the value is passed through SecretKeyEncoder.decode.
     */
    internal fun getAllSettingsList(whereQueryWithoutTablePart: String?, args: Array<String>?): List<PushNodeSetting> {
        val result = mutableListOf<PushNodeSetting>()

        var cursor: Cursor? = null

        try {
            val table = DatabaseObjectInfoProvider.Table.Settings.table
            val fieldKey = DatabaseObjectInfoProvider.Table.Settings.Field.key
            val fieldValue = DatabaseObjectInfoProvider.Table.Settings.Field.value
            val fieldLastModifiedAt = DatabaseObjectInfoProvider.Table.Settings.Field.lastModifiedAt

            // args must hold one string per "?" in the fragment; null is allowed when the fragment
            // has no placeholders.
            cursor = database.rawQuery("SELECT * FROM $table ${getWhereQueryPart(whereQueryWithoutTablePart)}", args)

            val indexColumnKey = cursor.getColumnIndex(fieldKey)
            val indexColumnValue = cursor.getColumnIndex(fieldValue)
            val indexColumnLastModifiedAt = cursor.getColumnIndex(fieldLastModifiedAt)

            var settingKey: String
            var settingValue: String
            var settingLastModifiedAt: Long
            while(cursor.moveToNext()) {
                settingKey = cursor.getString(indexColumnKey)
                settingValue = cursor.getString(indexColumnValue)
                settingLastModifiedAt = cursor.getLong(indexColumnLastModifiedAt)
                // A decode failure or a null column throws here and is caught below, so rows
                // already read are returned and the rest are skipped.
                val setting = PushNodeSetting(settingKey, SecretKeyEncoder.decode(settingValue), settingLastModifiedAt)
                result.add(setting)
            }
        } catch (ex: Exception) {
            onException(ex)
        } finally {
            cursor?.closeQuietly()
        }

        return result
    }

    internal fun getSetting(key: PushNodeSettingKey): PushNodeSetting? {
        return getSetting(key.type)
    }

    internal fun getSetting(key: String): PushNodeSetting? {
        // The key is hashed the same way insertSettingList stores it, so a lookup with the plain
        // key finds the stored row; LIMIT 1 plus getOrNull(0) gives null when nothing matches.
        val hashKey = Hash.sha512(key)
        return getAllSettingsList("${DatabaseObjectInfoProvider.Table.Settings.Field.key} = ? LIMIT 1", arrayOf(hashKey)).getOrNull(0)
    }

    internal fun insertSetting(setting: PushNodeSetting) {
        insertSettingList(listOf(setting))
    }

    /**
     * All settings in the list are written inside one transaction; each one updates the existing
     * row with the same hashed key, or is inserted if no such row exists.
     */
    internal fun insertSettingList(list: List<PushNodeSetting>) {
        // One ContentValues is reused for every setting and cleared at the end of each pass so
        // fields from the previous setting are not carried over.
        val fieldsWithValue = ContentValues()

        database.beginTransaction()

        try {
            val table = DatabaseObjectInfoProvider.Table.Settings.table
            val fieldKey = DatabaseObjectInfoProvider.Table.Settings.Field.key
            val fieldValue = DatabaseObjectInfoProvider.Table.Settings.Field.value
            val fieldLastModifiedAt = DatabaseObjectInfoProvider.Table.Settings.Field.lastModifiedAt
            for (setting in list) {
                val hashKey = Hash.sha512(setting.key)
                fieldsWithValue.put(fieldKey, hashKey)
                fieldsWithValue.put(fieldValue, SecretKeyEncoder.encode(setting.value))
                fieldsWithValue.put(fieldLastModifiedAt, setting.lastModifiedAt)
                // Passes dbTransaction = false because this method already holds the transaction,
                // and the hashed key is the only column used for the existence check.
                insertDataIntoTable(dbTransaction = false, table, mutableListOf<Pair<String, Any>>().apply {
                    add(Pair(fieldKey, hashKey))
                }, listOf(fieldsWithValue))
                fieldsWithValue.clear()
            }
        } catch (ex: Exception) {
            onException(ex)
        } finally {
            database.setTransactionSuccessful()
            database.endTransaction()
        }
    }

    /**
     * Passing an empty pair list deletes every row in the settings table.
     */
    internal fun removeAllSettings() {
        try {
            val table = DatabaseObjectInfoProvider.Table.Settings.table
            removeFromTable(table, listOf())
        } catch (ex: Exception) {
            onException(ex)
        }
    }

    internal fun removeSetting(key: String) {
        try {
            // Hashing matches the stored key form, so callers pass the plain key.
            val hashKey = Hash.sha512(key)
            val table = DatabaseObjectInfoProvider.Table.Settings.table
            val fieldKey = DatabaseObjectInfoProvider.Table.Settings.Field.key
            removeFromTable(table, listOf(Pair(fieldKey, hashKey)))
        } catch (ex: Exception) {
            onException(ex)
        }
    }

    /* Notification Action Operations */
    internal fun getAllNotificationActionList(): List<PushNodeNotificationAction> {
        val result = mutableListOf<PushNodeNotificationAction>()

        var cursor: Cursor? = null

        try {
            val table = DatabaseObjectInfoProvider.Table.NotificationActions.table
            val fieldHash = DatabaseObjectInfoProvider.Table.NotificationActions.Field.localHash
            val fieldNotificationId = DatabaseObjectInfoProvider.Table.NotificationActions.Field.notificationId
            val fieldNanoId = DatabaseObjectInfoProvider.Table.NotificationActions.Field.deviceNanoId
            val fieldType = DatabaseObjectInfoProvider.Table.NotificationActions.Field.type
            val fieldCreatedAt = DatabaseObjectInfoProvider.Table.NotificationActions.Field.createdAt

            // Takes no caller input, so the query text is fixed apart from the table and column
            // names.
            cursor = database.rawQuery("SELECT * FROM  $table ORDER BY $fieldCreatedAt DESC", null)

            val indexColumnHash = cursor.getColumnIndex(fieldHash)
            val indexColumnNotificationId = cursor.getColumnIndex(fieldNotificationId)
            val indexColumnNanoId = cursor.getColumnIndex(fieldNanoId)
            val indexColumnDeviceNotificationActionType = cursor.getColumnIndex(fieldType)
            val indexColumnCreatedAt = cursor.getColumnIndex(fieldCreatedAt)

            var localHash: String
            var notificationId: String
            var nanoId: String
            var type: PNNotificationDeviceActionType
            var createdAt: Long
            while(cursor.moveToNext()) {
                localHash = cursor.getString(indexColumnHash)
                notificationId = cursor.getString(indexColumnNotificationId)
                nanoId = cursor.getString(indexColumnNanoId)
                type = PNNotificationDeviceActionType.getFromValue(cursor.getInt(indexColumnDeviceNotificationActionType))
                createdAt = cursor.getLong(indexColumnCreatedAt)
                val notificationAction = PushNodeNotificationAction(localHash, notificationId, nanoId, type, createdAt)
                result.add(notificationAction)
            }
        } catch (ex: Exception) {
            onException(ex)
        } finally {
            cursor?.closeQuietly()
        }

        return result
    }

    /**
     * Finds the first row whose localHash equals the argument, or returns null when none exists.
     */
    internal fun getNotificationAction(localHash: String): PushNodeNotificationAction? {
        return getAllNotificationActionList("${DatabaseObjectInfoProvider.Table.NotificationActions.Field.localHash} = ? LIMIT 1", arrayOf(localHash)).getOrNull(0)
    }

    /**
     * Same row mapping as the unfiltered overload, but ordering is only what the caller's fragment
     * states; with no ORDER BY the row order is up to SQLite.
     */
    internal fun getAllNotificationActionList(whereQueryWithoutTablePart: String?, args: Array<String>?): List<PushNodeNotificationAction> {
        val result = mutableListOf<PushNodeNotificationAction>()

        var cursor: Cursor? = null

        try {
            val table = DatabaseObjectInfoProvider.Table.NotificationActions.table
            val fieldHash = DatabaseObjectInfoProvider.Table.NotificationActions.Field.localHash
            val fieldNotificationId = DatabaseObjectInfoProvider.Table.NotificationActions.Field.notificationId
            val fieldNanoId = DatabaseObjectInfoProvider.Table.NotificationActions.Field.deviceNanoId
            val fieldType = DatabaseObjectInfoProvider.Table.NotificationActions.Field.type
            val fieldCreatedAt = DatabaseObjectInfoProvider.Table.NotificationActions.Field.createdAt

            // The fragment goes through getWhereQueryPart, so callers may start it with a
            // condition, ORDER BY or LIMIT.
            cursor = database.rawQuery("SELECT * FROM  $table ${getWhereQueryPart(whereQueryWithoutTablePart)}", args)

            val indexColumnHash = cursor.getColumnIndex(fieldHash)
            val indexColumnNotificationId = cursor.getColumnIndex(fieldNotificationId)
            val indexColumnNanoId = cursor.getColumnIndex(fieldNanoId)
            val indexColumnDeviceNotificationActionType = cursor.getColumnIndex(fieldType)
            val indexColumnCreatedAt = cursor.getColumnIndex(fieldCreatedAt)

            var localHash: String
            var notificationId: String
            var nanoId: String
            var type: PNNotificationDeviceActionType
            var createdAt: Long
            while(cursor.moveToNext()) {
                localHash = cursor.getString(indexColumnHash)
                notificationId = cursor.getString(indexColumnNotificationId)
                nanoId = cursor.getString(indexColumnNanoId)
                type = PNNotificationDeviceActionType.getFromValue(cursor.getInt(indexColumnDeviceNotificationActionType))
                createdAt = cursor.getLong(indexColumnCreatedAt)
                val notificationAction = PushNodeNotificationAction(localHash, notificationId, nanoId, type, createdAt)
                result.add(notificationAction)
            }
        } catch (ex: Exception) {
            onException(ex)
        } finally {
            cursor?.closeQuietly()
        }

        return result
    }

    /**
     * All actions are written in one transaction; an existing row is matched by notificationId,
     * deviceNanoId and type together, and localHash is not part of that match.
     */
    internal fun insertNotificationActionList(list: List<PushNodeNotificationAction>) {
        val fieldsWithValue = ContentValues()

        database.beginTransaction()

        try {
            val table = DatabaseObjectInfoProvider.Table.NotificationActions.table
            val fieldHash = DatabaseObjectInfoProvider.Table.NotificationActions.Field.localHash
            val fieldNotificationId = DatabaseObjectInfoProvider.Table.NotificationActions.Field.notificationId
            val fieldNanoId = DatabaseObjectInfoProvider.Table.NotificationActions.Field.deviceNanoId
            val fieldType = DatabaseObjectInfoProvider.Table.NotificationActions.Field.type
            val fieldCreatedAt = DatabaseObjectInfoProvider.Table.NotificationActions.Field.createdAt
            for (notificationAction in list) {
                fieldsWithValue.put(fieldHash, notificationAction.localHash)
                fieldsWithValue.put(fieldNotificationId, notificationAction.notificationId)
                fieldsWithValue.put(fieldNanoId, notificationAction.nanoId)
                fieldsWithValue.put(fieldType, notificationAction.type.type)
                fieldsWithValue.put(fieldCreatedAt, notificationAction.createdAt)
                // With notificationId "n1", nanoId "d1" and type 2, a row with those three values
                // is overwritten (localHash and createdAt included); any other combination is
                // inserted as a new row.
                insertDataIntoTable(dbTransaction = false, table, mutableListOf<Pair<String, Any>>().apply {
                    add(Pair(fieldNotificationId, notificationAction.notificationId))
                    add(Pair(fieldNanoId, notificationAction.nanoId))
                    add(Pair(fieldType, notificationAction.type.type))
                }, listOf(fieldsWithValue))
                // Clearing the shared ContentValues keeps one action's fields from leaking into
                // the next.
                fieldsWithValue.clear()
            }
        } catch (ex: Exception) {
            onException(ex)
        } finally {
            database.setTransactionSuccessful()
            database.endTransaction()
        }
    }

    /**
     * Deletes every row whose localHash equals the argument.
     */
    internal fun removeNotificationAction(localHash: String) {
        try {
            val table = DatabaseObjectInfoProvider.Table.NotificationActions.table
            val fieldHash = DatabaseObjectInfoProvider.Table.NotificationActions.Field.localHash
            removeFromTable(table, listOf(Pair(fieldHash, localHash)))
        } catch (ex: Exception) {
            onException(ex)
        }
    }

    /**
     * Passing an empty pair list deletes every row in the notification actions table.
     */
    internal fun removeAllNotificationActions() {
        try {
            val table = DatabaseObjectInfoProvider.Table.NotificationActions.table
            removeFromTable(table, listOf())
        } catch (ex: Exception) {
            onException(ex)
        }
    }

    /**
     * Opens the database file named by DATABASE_NAME at DATABASE_VERSION and creates the two
     * tables when the file is first made.
     */
    private class DBHelper(
        applicationContext: Context?,
        dbName: String?,
        factory: SQLiteDatabase.CursorFactory?,
        version: Int
    ) :
        SQLiteOpenHelper(applicationContext, dbName, factory, version) {

        /**
         * Settings table: hashed key and encoded value as text, and lastModifiedAt as an integer
         * defaulting to 0; no primary key or unique index is declared, so uniqueness depends on
         * the existence checks in the insert paths.
         */
        private val TABLE_SETTINGS = run {
            val table = DatabaseObjectInfoProvider.Table.Settings.table
            val field = DatabaseObjectInfoProvider.Table.Settings.Field
            "create table $table (${field.key} text, ${field.value} text, ${field.lastModifiedAt} integer default 0);"
        }

        /**
         * Notification actions table: type defaults to the integer of
         * PNNotificationDeviceActionType.UNDEFINED and createdAt to 0, with no key or unique index
         * declared.
         */
        private val TABLE_NOTIFICATION_ACTIONS = run {
            val table = DatabaseObjectInfoProvider.Table.NotificationActions.table
            val field = DatabaseObjectInfoProvider.Table.NotificationActions.Field
            "create table $table (${field.localHash} text, ${field.notificationId} text, ${field.deviceNanoId} text, ${field.type} integer default ${PNNotificationDeviceActionType.UNDEFINED.type}, ${field.createdAt} integer default 0);"
        }

        private fun dropTableIfExists(sqlDB: SQLiteDatabase?, tableName: String) {
            sqlDB?.execSQL("DROP TABLE IF EXISTS $tableName")
        }

        /**
         * Drops both tables before creating them, so the method can be reused by onUpgrade to
         * rebuild from empty.
         */
        override fun onCreate(sqlDB: SQLiteDatabase?) {
            // List of all tables should be dropped
            dropTableIfExists(sqlDB, DatabaseObjectInfoProvider.Table.Settings.table)
            dropTableIfExists(sqlDB, DatabaseObjectInfoProvider.Table.NotificationActions.table)

            // List of all tables should be created
            sqlDB?.execSQL(TABLE_SETTINGS)
            sqlDB?.execSQL(TABLE_NOTIFICATION_ACTIONS)
        }

        /**
         * Any version change rebuilds both tables through onCreate, which drops all stored
         * settings and notification actions.
         */
        override fun onUpgrade(sqlDB: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
            onCreate(sqlDB)
        }

    }
}
