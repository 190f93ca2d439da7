/*
 * Eight app categories a VeiCellDecision can assign to a package.
 */
package com.pellatec.vpn

enum class VeiCellCategory {
    STREAMING,
    VIDEO,
    BROWSER,
    MESSAGING,
    GAMING,
    BANKING_LOCAL,
    LOCAL_SERVICE,
    GENERAL
}
