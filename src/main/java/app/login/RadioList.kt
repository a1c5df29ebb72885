/*
 * Draws a scrolling, single-choice list in which each row shows caller content beside a radio
 * button. radioList keys each row by item id and marks a row as selected when its id equals the
 * selected item's id. RadioListItem lays out one row and sends both row clicks and button clicks
 * to the same callback. Selection state is held by the caller, not by the list: a click only
 * reports the item, and the caller must pass the new selectedItem back in.
 */
package app.login

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.Divider
import androidx.compose.material.RadioButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import app.auth.Identifiable
import com.nordebex.views.SpacerSize

@Composable
@Suppress("LongMethod")
fun <T : Identifiable<out Any>> radioList(
    items: List<T>,
    selectedItem: T?,
    onItemSelected: (T) -> Unit,
    enabled: Boolean = true,
    itemContent: @Composable LazyItemScope.(T) -> Unit,
) {
    LazyColumn(modifier = Modifier.fillMaxSize()) {
        // Item ids are used as lazy-list keys, and Compose rejects duplicate keys, so every id in
        // items must be unique.
        itemsIndexed(
            items,
            key = { _, item -> item.id },
        ) { index, item ->
            if (index > 0) Divider()
            // Comparison is by id, not by instance; a null selectedItem leaves every row
            // unselected.
            val isSelected = item.id == selectedItem?.id
            RadioListItem(
                selected = isSelected,
                onItemSelected = { onItemSelected(item) },
                enabled = enabled,
            ) {
                itemContent(item)
            }
        }
    }
}

@Composable
fun RadioListItem(
    selected: Boolean,
    onItemSelected: () -> Unit,
    enabled: Boolean = true,
    itemContent: @Composable BoxScope.() -> Unit,
) {
    // The whole row is clickable as well as the button, and enabled turns both off together.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(
                enabled = enabled,
                onClick = onItemSelected,
            ),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(modifier = Modifier.padded(SpacerSize.None)) {
            itemContent()
        }
        // SpaceBetween pushes the button to the row's far end, opposite the content.
        RadioButton(
            selected = selected,
            onClick = onItemSelected,
            enabled = enabled,
        )
    }
}
