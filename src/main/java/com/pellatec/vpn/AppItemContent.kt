package com.pellatec.vpn

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class AppItemContent(
    private val items: List<InstalledAppInfo>,
    private val tempSelected: MutableState<HashSet<String>>
) {

    @Composable
    fun LazyItemScope.Content(index: Int) {
        val app = items[index]
        val checked = tempSelected.value
            .contains(app.packageName)

        AppRow(
            app,
            checked,
            {
                // A new set is built instead of changing the current one. The state compares
                // values for equality, so a set changed in place would not trigger recomposition.
                val updated = HashSet<String>()
                tempSelected.value.forEach {
                    updated.add(it)
                }

                // checked was read at composition, so the tap toggles the package relative to what
                // the row showed.
                if (checked) {
                    updated.remove(app.packageName)
                } else {
                    updated.add(app.packageName)
                }

                tempSelected.value = updated
            }
        )
    }
}
