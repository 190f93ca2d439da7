/*
 * Four routes for an app: direct, or one of three VPN routes.
 */
package com.pellatec.vpn

enum class VeiCellRoute {
    DIRECT,
    VPN_FAST,
    VPN_STREAMING,
    VPN_DEFAULT
}
