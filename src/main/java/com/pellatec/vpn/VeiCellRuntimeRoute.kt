/*
 * Lists the four runtime routes: one direct path and three VPN variants.
 */
package com.pellatec.vpn

enum class VeiCellRuntimeRoute {
    DIRECT,
    VPN_DEFAULT,
    VPN_FAST,
    VPN_STREAMING
}
