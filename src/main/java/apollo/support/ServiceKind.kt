/*
 * Enumerates two service kinds, QueryApi and CompService, with no data attached.
 */
package apollo.support

enum class ServiceKind {

    QueryApi,

    CompService

}
