package com.pellatec.vpn

import org.amnezia.awg.backend.GoBackend
import org.amnezia.awg.backend.Tunnel

/**
 * Holds the tunnel that bind last registered. The fields are volatile, so the service's IO thread
 * sees them.
 */
object VpnRuntime {

    @Volatile
    private var backend: GoBackend? = null

    @Volatile
    private var tunnel: Tunnel? = null

    fun bind(
        backend: GoBackend,
        tunnel: Tunnel
    ) {
        this.backend = backend
        this.tunnel = tunnel
    }

    suspend fun disconnect(): Boolean {
        // Returns false without doing anything if bind was never called.
        val currentBackend = backend ?: return false
        val currentTunnel = tunnel ?: return false

        currentBackend.setState(
            currentTunnel,
            Tunnel.State.DOWN,
            null
        )

        return true
    }
}
