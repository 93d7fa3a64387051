package persistence

/**
 * The columns, filter, order and row limit of a query; null leaves each out.
 */
class QueryParams(
    val projection: Array<String>?,
    val whereClause: WhereClause?,
    val orderBy: String? = null,
    val limit: Int? = null
)
