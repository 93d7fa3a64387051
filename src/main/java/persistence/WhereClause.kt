package persistence

/**
 * A selection with `?` placeholders and the arguments that fill them.
 */
class WhereClause(val selection: String, val selectionArgs: Array<String>?)
