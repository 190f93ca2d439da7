package com.pellatec.vpn

private suspend fun MainActivity.smartRouteClearNoteStep() {
    // State and counters are left untouched; only the note changes.
    connectionNote = null
}
