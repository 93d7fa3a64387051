/*
 * getAccessor picks a private preferences file by instance and wraps it. StorageAccessor only
 * hands out its SharedPrefHelper, which reads or writes one key per call. New wrappers are built
 * on every call.
 */
package storage

import android.content.Context
import android.content.SharedPreferences
import model.SdkInstance

/**
 * Gives each SDK instance its own preferences file; like its database, a non-default instance
 * gets its name as a suffix.
 */
object StorageFactory {

    fun getAccessor(context: Context, sdkInstance: SdkInstance): StorageAccessor {
        val meta = sdkInstance.instanceMeta
        // The default flag alone picks pref_core; a non-default instance named eu gets
        // pref_core_eu.
        val name = if (meta.isDefault()) "pref_core" else "pref_core_${meta.instanceName()}"
        return StorageAccessor(SharedPrefHelper(context.getSharedPreferences(name, Context.MODE_PRIVATE)))
    }
}

class StorageAccessor(private val storageProvider: SharedPrefHelper) {

    fun getStorageProvider(): SharedPrefHelper = storageProvider
}

/**
 * Key-value storage on one SharedPreferences file.
 */
class SharedPrefHelper(private val preferences: SharedPreferences) {

    /**
     * apply updates memory at once and writes to disk in the background, so no write error comes
     * back.
     */
    fun putString(key: String, value: String) = preferences.edit().putString(key, value).apply()

    fun getString(key: String, defaultValue: String?): String? = preferences.getString(key, defaultValue)

    fun getLong(key: String, defaultValue: Long): Long = preferences.getLong(key, defaultValue)

    fun setLong(key: String, value: Long) = preferences.edit().putLong(key, value).apply()

    fun remove(key: String) = preferences.edit().remove(key).apply()
}
