// Stand-in for the AmneziaWG tunnel library (org.amnezia.awg), which no registry serves: the members the app calls.
package org.amnezia.awg.backend

interface Tunnel {
    fun getName(): String

    fun onStateChange(newState: State)

    fun isMetered(): Boolean

    fun isIpv4ResolutionPreferred(): Boolean

    enum class State { DOWN, UP }
}
