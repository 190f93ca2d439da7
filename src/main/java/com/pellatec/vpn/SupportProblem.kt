/*
 * Lists eight fixed support-problem categories, with OTHER for anything the rest do not cover.
 */
package com.pellatec.vpn

enum class SupportProblem {
    PAYMENT,
    SPEED,
    CONNECTING,
    UNSTABLE,
    APP,
    SITE_OR_SERVICE,
    STREAMING,
    OTHER
}
