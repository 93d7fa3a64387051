/*
 * STRING is the only type; upgraded ATTRIBUTE_CACHE rows carry it.
 */
package model

/**
 * Type of a cached attribute's value.
 */
enum class DataType {
    STRING
}
