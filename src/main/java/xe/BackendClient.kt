/*
 * Sends a body as JSON with OkHttp on the IO dispatcher and parses the answer with Gson into a
 * JsonObject.
 */
package xe

import com.google.gson.Gson
import com.google.gson.JsonObject

import java.io.IOException

import javax.inject.Inject
import javax.inject.Named
import javax.inject.Singleton

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Posts JSON to the offers backend at the base URL of the environment and reads its JSON answer.
 * The client adds the partner's headers to every request; an answer that is not 2xx throws.
 */
@Singleton
class BackendClient @Inject constructor(
    private val okHttpClient: OkHttpClient,
    private val gson: Gson,
    @Named("baseUrl") baseUrl: String
) {
    /**
     * Trailing slashes are trimmed so that the join below puts exactly one slash between a base
     * such as api/ and a path such as v1/events.
     */
    private val baseUrl = baseUrl.trimEnd('/')

    suspend fun post(path: String, body: Any): JsonObject =
        withContext(Dispatchers.IO) {
            val request = Request.Builder()
                .url("$baseUrl/$path")
                .post(gson.toJson(body).toRequestBody(JSON))
                .build()
            // use() closes the response on every exit, including the throw for a non-2xx code.
            okHttpClient.newCall(request).execute().use { response ->
                if (!response.isSuccessful) {
                    throw IOException("$path answered ${response.code}")
                }
                // A missing or empty body is parsed as {}, so the caller gets an empty JsonObject.
                gson.fromJson(response.body?.string().orEmpty().ifEmpty { "{}" }, JsonObject::class.java)
            }
        }

    private companion object {
        val JSON = "application/json; charset=utf-8".toMediaType()
    }
}
