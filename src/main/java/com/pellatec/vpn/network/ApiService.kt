/*
 * Declares the backend HTTP API as Retrofit suspend functions. Retrofit builds the implementation,
 * resolves each relative path against ApiClient's base URL and decodes the JSON replies into the
 * response classes. Most calls take the Authorization header value as a parameter, so callers pass
 * the whole header string. Login, register, TV session creation, TV status polling, invitation
 * redeem and the app update check send no Authorization header. The TV status poll sends its own
 * X-TV headers instead.
 */
package com.pellatec.vpn.network

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface ApiService {

    // ========== AUTH ==========
    @POST("api/auth/login")
    suspend fun login(@Body request: LoginRequest): TokenResponse

    /**
     * Decodes into the same TokenResponse type as login.
     */
    @POST("api/auth/register")
    suspend fun register(@Body request: RegisterRequest): TokenResponse

    /**
     * Retrofit sends the value verbatim and adds no prefix, so the string must already contain any
     * scheme word.
     */
    @GET("api/user/me")
    suspend fun getCurrentUser(
        @Header("Authorization") authorization: String
    ): UserResponse

    /**
     * Sends no credentials and no body.
     */
    @POST("api/tv-auth/session")
    suspend fun createTvLoginSession(): TvLoginSessionCreateResponse

    /**
     * Uses the same create-response type as createTvLoginSession, under a separate path.
     */
    @POST("api/tv-auth/register-session")
    suspend fun createTvRegisterSession(): TvLoginSessionCreateResponse

    /**
     * The secret and device headers identify the polling device. Kotlin callers that omit
     * deviceType send android_tv.
     */
    @GET("api/tv-auth/session/{sessionId}/status")
    suspend fun getTvLoginSessionStatus(
        @Path("sessionId") sessionId: String,
        @Header("X-TV-Secret") tvSecret: String,
        @Header("X-TV-Device-Id") deviceId: String,
        @Header("X-TV-Device-Name") deviceName: String,
        @Header("X-TV-Device-Type") deviceType: String = "android_tv"
    ): TvLoginSessionStatusResponse

    /**
     * Removes a device through the auth path, not api/vpn/devices, and decodes
     * DeviceManagementDeleteResponse.
     */
    @DELETE("api/auth/device-management/devices/{deviceId}")
    suspend fun deleteDeviceDuringLogin(
        @Header("Authorization") authorization: String,
        @Path("deviceId") deviceId: Int
    ): DeviceManagementDeleteResponse

    // ========== INVITATIONS ==========
    @POST("api/vpn/invitations")
    suspend fun createInvitation(
        @Header("Authorization") authorization: String
    ): InvitationResponse

    /**
     * Unlike createInvitation, this sends only a body and no Authorization header.
     */
    @POST("api/vpn/invitations/redeem")
    suspend fun redeemInvitation(
        @Body request: RedeemInvitationRequest
    ): RedeemInvitationResponse

    // ========== VPN ==========
    @GET("api/vpn/locations")
    suspend fun getVpnLocations(
        @Header("Authorization") authorization: String
    ): VpnLocationsResponse

    /**
     * Returns the same type as getVpnLocations, fetched from the guest path.
     */
    @GET("api/vpn/guest/locations")
    suspend fun getGuestVpnLocations(
        @Header("Authorization") authorization: String
    ): VpnLocationsResponse

    /**
     * Retrofit leaves out a null query parameter, so a null serverId requests plain
     * api/vpn/guest/config. A serverId of 7 adds ?server_id=7.
     */
    @GET("api/vpn/guest/config")
    suspend fun getGuestVpnConfig(
        @Header("Authorization") authorization: String,
        @Query("server_id") serverId: Int? = null
    ): GuestVpnConfigResponse

    /**
     * A null serverId drops server_id the same way as in the guest call.
     */
    @GET("api/vpn/config")
    suspend fun getVpnConfig(
        @Header("Authorization") authorization: String,
        @Query("server_id") serverId: Int? = null
    ): VpnConfigResponse

    /**
     * Switches the owner's VPN to serverId and returns its config, like getVpnConfig.
     */
    @POST("api/vpn/activate")
    suspend fun activateVpn(
        @Header("Authorization") authorization: String,
        @Body request: VpnActivateRequest
    ): VpnConfigResponse

    /**
     * Guest counterpart of activateVpn; the reply names the server actually assigned.
     */
    @POST("api/vpn/guest/activate")
    suspend fun activateGuestVpn(
        @Header("Authorization") authorization: String,
        @Body request: GuestVpnActivateRequest
    ): GuestVpnConfigResponse

    /**
     * Returns AmneziaLocationsResponse rather than VpnLocationsResponse.
     */
    @GET("api/vpn/amnezia-locations")
    suspend fun getAmneziaLocations(
        @Header("Authorization") authorization: String
    ): AmneziaLocationsResponse

    @GET("api/vpn/devices")
    suspend fun getAccountDevices(
        @Header("Authorization") authorization: String
    ): AccountDevicesResponse

    /**
     * The path id and the optional query combine, so deviceId 3 with serverId 5 requests
     * api/vpn/devices/3/access?server_id=5.
     */
    @GET("api/vpn/devices/{deviceId}/access")
    suspend fun getDeviceAccess(
        @Header("Authorization") authorization: String,
        @Path("deviceId") deviceId: Int,
        @Query("server_id") serverId: Int? = null
    ): DeviceAccessResponse

    /**
     * Uses a different path and response type from deleteDeviceDuringLogin.
     */
    @DELETE("api/vpn/devices/{deviceId}")
    suspend fun deleteDeviceAccess(
        @Header("Authorization") authorization: String,
        @Path("deviceId") deviceId: Int
    ): DeleteDeviceResponse

    /**
     * Gson serializes the request's fields, so the body carries device_name and server_id.
     */
    @POST("api/vpn/amnezia-access")
    suspend fun createAmneziaAccess(
        @Header("Authorization") authorization: String,
        @Body request: CreateAmneziaAccessRequest
    ): CreateAmneziaAccessResponse

    /**
     * Posts a typed JSON body under the caller's authorization.
     */
    @POST("api/vpn/veios/analyze")
    suspend fun analyzeWithVeiOs(
        @Header("Authorization") authorization: String,
        @Body request: VeiOsAnalyzeRequest,
    ): VeiOsAnalyzeResponse

    /**
     * Pairs with analyzeWithVeiOs and follows the same header and body pattern.
     */
    @POST("api/vpn/veios/deactivate")
    suspend fun deactivateVeiOs(
        @Header("Authorization") authorization: String,
        @Body request: VeiOsDeactivateRequest,
    ): VeiOsDeactivateResponse

    // ========== NEWS ==========
    @GET("api/news")
    suspend fun getNews(
        @Header("Authorization") authorization: String
    ): List<NewsItemResponse>

    /**
     * Returns only the count wrapper, not the news items.
     */
    @GET("api/news/unread-count")
    suspend fun getNewsUnreadCount(
        @Header("Authorization") authorization: String
    ): NewsUnreadResponse

    /**
     * newsId fills the path, so 12 posts to api/news/12/read.
     */
    @POST("api/news/{newsId}/read")
    suspend fun markNewsAsRead(
        @Header("Authorization") authorization: String,
        @Path("newsId") newsId: Int
    ): NewsReadResponse

    // ========== APP UPDATE ==========
    @GET("api/app/update")
    suspend fun getAppUpdate(): AppUpdateResponse
}
