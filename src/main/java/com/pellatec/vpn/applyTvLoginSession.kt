/*
 * Copies the session id, TV secret and both QR forms (SVG and matrix) from a created session into
 * MainActivity's login state, which the login error handlers partly clear.
 */
package com.pellatec.vpn

import com.pellatec.vpn.network.TvLoginSessionCreateResponse

internal fun MainActivity.applyTvLoginSession(session: TvLoginSessionCreateResponse) {
    tvLoginSessionId = session.sessionId
    tvLoginSecret = session.tvSecret
    tvLoginQrSvg = session.qrSvg
    tvLoginQrMatrix = session.qrMatrix
}
