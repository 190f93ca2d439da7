package com.pellatec.vpn

/**
 * Declaration order fixes the ordinals: PELLATEC is 0 and AMNEZIA is 1.
 */
enum class AccessFormat {
    PELLATEC,
    AMNEZIA
}
