package id.motions.player.data.network

import id.motions.player.data.store.PairingStore

import java.net.URI

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds `Authorization: Bearer <device_token>` to outgoing requests whose host matches the base host.
 * Without a base host provider the token is attached to every request.
 */
class AuthInterceptor(
    private val store: PairingStore,
    private val baseHostProvider: (() -> String)? = null,
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val token = store.readToken()
        val request =
            if (token != null && shouldAttachToken(chain.request().url.host)) {
                chain.request().newBuilder().header("Authorization", "Bearer $token").build()
            } else {
                chain.request()
            }
        return chain.proceed(request)
    }

    internal fun shouldAttachToken(requestHost: String): Boolean {
        val provider = baseHostProvider ?: return true
        // A provider value that fails to parse as a URI, or parses without a host, counts as no
        // base host.
        val baseHost = runCatching { URI(provider()).host.orEmpty() }.getOrDefault("")
        // With no usable base host the token is withheld from every request instead of being sent
        // anywhere.
        if (baseHost.isBlank()) return false
        // Hosts compare case-insensitively, so a differing letter case still gets the token, but a
        // subdomain does not.
        return requestHost.equals(baseHost, ignoreCase = true)
    }
}
