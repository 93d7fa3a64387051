/*
 * Its name tags the instance's logger and suffixes a non-default instance's preferences file.
 */
package model

/**
 * Names one SDK instance; exactly one instance of an app is the default one.
 */
class InstanceMeta(private val instanceId: String, private val isDefaultInstance: Boolean) {

    fun instanceName(): String = instanceId

    fun isDefault(): Boolean = isDefaultInstance
}
