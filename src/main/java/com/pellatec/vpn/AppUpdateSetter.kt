/*
 * Stores a fetched app update on the main thread so the activity's availableUpdate field is only
 * set there.
 */
package com.pellatec.vpn

import com.pellatec.vpn.network.AppUpdateResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun MainActivity.setAppUpdate(update: AppUpdateResponse) = withContext(Dispatchers.Main) {
    availableUpdate = update
}
