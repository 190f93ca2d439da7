/*
 * Copies a created session's QR matrix into tvCreateQrMatrix, the field the register error
 * handlers later empty.
 */
package com.pellatec.vpn

import com.pellatec.vpn.network.TvLoginSessionCreateResponse

internal fun MainActivity.applyTvCreateQrMatrix(session: TvLoginSessionCreateResponse) {
    tvCreateQrMatrix = session.qrMatrix
}
