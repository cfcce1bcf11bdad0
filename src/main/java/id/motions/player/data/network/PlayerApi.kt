/*
 * Declares the four Retrofit endpoints the player calls: pairing, full sync, delta sync and
 * heartbeat. Their paths are resolved against the client's base URL.
 */
package id.motions.player.data.network

import id.motions.player.data.network.dto.DeltaSyncResponse
import id.motions.player.data.network.dto.FullSyncResponse
import id.motions.player.data.network.dto.PairRequest
import id.motions.player.data.network.dto.PairResponse

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Each method returns Response rather than the bare body. Non-2xx statuses therefore arrive as
 * values, and callers check code() themselves, as pair does.
 */
interface PlayerApi {

    @POST("player/pair")
    suspend fun pair(@Body request: PairRequest): Response<PairResponse>

    @GET("player/full-sync")
    suspend fun fullSync(): Response<FullSyncResponse>

    /**
     * Delta sync sejak [since].
     * @param since batas waktu sync, atau null bila tidak ada
     */
    @GET("player/sync")
    suspend fun deltaSync(
        @Query("since") since: String? = null,
    ): Response<DeltaSyncResponse>

    /**
     * The Unit body means only the status code carries information.
     */
    @POST("player/heartbeat")
    suspend fun heartbeat(): Response<Unit>
}
