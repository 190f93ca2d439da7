// Stand-in for the AmneziaWG tunnel library (org.amnezia.awg), which no registry serves. It drives no device:
// it records each tunnel's state and config for the process, as the real backend's VPN service holds them, and
// tells the tunnel of changes.
package org.amnezia.awg.backend

import android.content.Context
import org.amnezia.awg.config.Config

class GoBackend(@Suppress("UNUSED_PARAMETER") context: Context) {
    private companion object {
        val states = mutableMapOf<String, Tunnel.State>()
        val configs = mutableMapOf<String, Config>()
    }

    @Synchronized
    fun getState(tunnel: Tunnel): Tunnel.State = states[tunnel.getName()] ?: Tunnel.State.DOWN

    @Synchronized
    fun getConfig(tunnel: Tunnel): Config? = configs[tunnel.getName()]

    /** Brings [tunnel] up with [config] or down. Up needs a config. */
    @Synchronized
    fun setState(tunnel: Tunnel, state: Tunnel.State, config: Config?): Tunnel.State {
        if (state == Tunnel.State.UP) {
            configs[tunnel.getName()] = config ?: configs[tunnel.getName()]
                ?: throw IllegalStateException("No config for tunnel ${tunnel.getName()}")
        }
        if (states.put(tunnel.getName(), state) != state) tunnel.onStateChange(state)
        return state
    }
}
