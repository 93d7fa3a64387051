/*
 * The logger tag is Core_ plus the instance name, e.g. Core_eu.
 */
package model

/**
 * One SDK instance: its name and the logger its parts write to.
 */
class SdkInstance(val instanceMeta: InstanceMeta) {

    val logger = Logger("Core_${instanceMeta.instanceName()}")
}
