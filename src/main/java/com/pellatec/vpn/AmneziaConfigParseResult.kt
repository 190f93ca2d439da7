/*
 * Parse outcome: a parsed config on success, else a message.
 */
package com.pellatec.vpn

sealed interface AmneziaConfigParseResult {
    data class Success(val config: ParsedAmneziaConfig) : AmneziaConfigParseResult
    data class Error(val message: String) : AmneziaConfigParseResult
}
