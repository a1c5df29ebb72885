/*
 * Looks up a static translation by key and returns it as a flow of nullable strings.
 */
package app.auth

import kotlinx.coroutines.flow.Flow

interface SearchSuggestions {
    fun observeStaticTranslation(key: String): Flow<String?>
}
