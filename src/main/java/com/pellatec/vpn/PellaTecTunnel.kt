package com.pellatec.vpn

import org.amnezia.awg.backend.Tunnel

/**
 * Minimal [Tunnel] implementation that only carries the tunnel name.
 */
class PellaTecTunnel(
    private val tunnelName: String
) : Tunnel {
    override fun getName(): String = tunnelName

    /**
     * State changes are ignored.
     */
    override fun onStateChange(newState: Tunnel.State) {
        // No-op.
    }

    /**
     * Every instance reports unmetered and IPv4-preferred, regardless of network.
     */
    override fun isMetered(): Boolean = false

    override fun isIpv4ResolutionPreferred(): Boolean = true
}
