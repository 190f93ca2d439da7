/*
 * Records a received AmneziaWG config as the activity's assigned config and merges its server and
 * location into the current selection. It then saves that selection and either starts the VPN flow
 * or shows a ready state.
 */
package com.pellatec.vpn

internal class ApplyDeviceConfigTask(
    private val activity: MainActivity,
    private val configId: Int,
    private val rawConfig: String,
    private val serverName: String,
    private val configServerId: Int,
    private val configCountry: String?,
    private val configCity: String?,
    private val configCountryCode: String,
    private val startAfterReady: Boolean,
    private val showMessages: Boolean
) {
    fun run() {
        activity.assignedConfPath = configId.toString()
        activity.assignedConfigText = rawConfig
        activity.assignedConfType = "amneziawg"
        activity.assignedEngine = "amneziawg"
        activity.assignedMode = if (activity.tokenManager.isGuestSession()) "guest" else "premium"
        activity.assignedServerName = serverName

        // A non-positive id, a blank country name or a blank code keeps the earlier value. The
        // city is always overwritten, and null becomes empty.
        if (configServerId > 0) activity.selectedServerId = configServerId
        if (!configCountry.isNullOrBlank()) activity.selectedCountryName = configCountry
        activity.selectedCityName = configCity.orEmpty()
        if (configCountryCode.isNotBlank()) activity.selectedCountryCode = configCountryCode
        // The location is saved only when some server id is set, either from this config or from
        // an earlier choice.
        activity.selectedServerId?.let {
            activity.tokenManager.saveSelectedLocation(
                it,
                activity.selectedCountryName,
                activity.selectedCityName,
                activity.selectedCountryCode
            )
        }

        // startAfterReady wins over showMessages. When both are false, only the assignment and the
        // selection change.
        if (startAfterReady) {
            activity.startVpnFlow()
        } else if (showMessages) {
            activity.vpnState = VpnState.DISCONNECTED
            activity.connectionNote = "Configuración VPN lista."
            activity.resetTrafficUi()
        }
    }
}
