/*
 * Clears the connection note so no message is shown.
 */
package com.pellatec.vpn

internal suspend fun MainActivity.smartRouteClearNoteStep() {
    connectionNote = null
}
