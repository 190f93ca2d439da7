/*
 * Lets the user pick installed apps to keep out of the VPN. The choice is edited on a local copy
 * of the incoming selection, and onSave hands over the whole set only when the save button is
 * pressed. Going back discards the edits. Each list entry is drawn by AppItemContent, built from
 * the app list and the shared tempSelected state. AppRow draws one app with its icon, name and
 * checkbox. The labels are fixed Spanish text and not appText lookups.
 */
package com.pellatec.vpn

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The user's own apps kept out of the tunnel: a checklist of the installed apps, saved as a whole.
 */
@Composable
fun ExcludedAppsScreen(
    installedApps: List<InstalledAppInfo>,
    selected: Set<String>,
    onSave: (Set<String>) -> Unit,
    onBackClick: () -> Unit
) {
    // A copy of selected, so toggles stay local until saved. remember has no key, so a new
    // selected passed in while the screen is shown does not replace the copy.
    val tempSelected = remember { mutableStateOf(HashSet(selected)) }
    // Rebuilt only when installedApps changes. It holds the same tempSelected state the save
    // button reads.
    val appItemContent = remember(installedApps) { AppItemContent(installedApps, tempSelected) }
    // The colours are written inline here and match the dark background and card values of the
    // other screens.
    Column(Modifier.fillMaxSize().background(Color(0xFF080A0E)).statusBarsPadding().padding(20.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            TextButton(onClick = onBackClick) { Text("Atrás", color = Color(0xFF92969F)) }
            Text("Apps sin VPN", color = Color(0xFFF3F4F7), fontSize = 22.sp, fontWeight = FontWeight.Bold)
        }
        LazyColumn(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // Keys are package names, so each app must appear once; a repeated package name in
            // installedApps makes the lazy list throw.
            items(installedApps.size, key = { installedApps[it].packageName }) { index ->
                with(appItemContent) { Content(index) }
            }
        }
        // toSet() gives onSave a copy of the working set as it is at the moment of the tap.
        Button(
            onClick = { onSave(tempSelected.value.toSet()) },
            modifier = Modifier.fillMaxWidth().height(52.dp),
            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFFF4325))
        ) { Text("Guardar", color = Color.White, fontSize = 16.sp) }
    }
}

@Composable
fun AppRow(app: InstalledAppInfo, checked: Boolean, onToggle: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp)).background(Color(0xFF131720))
            .clickable(onClick = onToggle).padding(horizontal = 14.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // An app without an icon gets an empty 32dp box, so its name lines up with the others.
        app.icon?.let { Image(it, null, Modifier.size(32.dp)) } ?: Box(Modifier.size(32.dp))
        Spacer(Modifier.width(12.dp))
        Text(app.appName, Modifier.weight(1f), color = Color(0xFFF3F4F7), fontSize = 15.sp)
        // Tapping the row and tapping the checkbox both call onToggle, so either one flips the
        // app.
        Checkbox(
            checked = checked,
            onCheckedChange = { onToggle() },
            colors = CheckboxDefaults.colors(checkedColor = Color(0xFFFF4325), uncheckedColor = Color(0xFF92969F))
        )
    }
}
