/*
 * Sends the login request, stores the returned access token, then passes the result to one of the
 * UI-update classes on Dispatchers.Main. The request runs in the caller's coroutine context, and
 * only the UI updates switch threads. Failures are sorted by type: an HttpException means the
 * server replied with an error status, an IOException means a connectivity failure, and any other
 * exception gets the generic message.
 */
package com.pellatec.vpn

import android.os.Build
import com.pellatec.vpn.network.ApiClient
import com.pellatec.vpn.network.LoginRequest
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException

internal class LoginWithPellaTecBackendCoroutine(
    private val cleanEmail: String,
    private val password: String,
    private val activity: MainActivity
) {
    suspend operator fun invoke() {
        try {
            val response = ApiClient.service.login(
                LoginRequest(
                    cleanEmail,
                    password,
                    activity.tokenManager.getOrCreateDeviceId(),
                    Build.MODEL?.trim().orEmpty().ifBlank { "Android TV" },
                    "android_tv"
                )
            )

            // The token is saved before the success update, so if saving throws, a catch block
            // runs instead of the VPN screen opening.
            activity.tokenManager.saveOwnerToken(response.accessToken)

            withContext(Dispatchers.Main) {
                LoginSuccessUiUpdate(activity, cleanEmail).invoke()
            }
        } catch (e: HttpException) {
            withContext(Dispatchers.Main) {
                LoginHttpErrorUiUpdate(activity, e).invoke()
            }
        } catch (e: IOException) {
            withContext(Dispatchers.Main) {
                LoginConnectionErrorUiUpdate(activity).invoke()
            }
        } catch (_: Exception) {
            withContext(Dispatchers.Main) {
                LoginGenericErrorUiUpdate(activity).invoke()
            }
        }
    }
}
