/*
 * A Coil fetcher for data URIs. The Factory claims only URIs whose scheme is exactly data, and
 * fetch() decodes the payload in memory and hands it to Coil as an image source.
 */
package ue

import android.net.Uri
import android.util.Base64
import coil.ImageLoader
import coil.decode.DataSource
import coil.decode.ImageSource
import coil.fetch.FetchResult
import coil.fetch.Fetcher
import coil.fetch.SourceResult
import coil.request.Options
import okio.Buffer

/**
 * Loads images written inline in a layout as `data:` URIs (`data:image/png;base64,...`).
 */
class DataUriFetcher(private val uri: Uri, private val options: Options) : Fetcher {

    override suspend fun fetch(): FetchResult {
        // For data:image/png;base64,AAAA the header is image/png;base64 and the payload is AAAA,
        // so the mime type becomes image/png.
        val spec = uri.toString().substringAfter(':')
        val header = spec.substringBefore(',')
        val payload = spec.substringAfter(',')
        val bytes = if (header.endsWith(";base64")) {
            Base64.decode(payload, Base64.DEFAULT)
        } else {
            // Without ;base64 the payload is percent-decoded and its UTF-8 bytes are used as the
            // image data.
            Uri.decode(payload).toByteArray()
        }
        // An empty header, as in data:,..., leaves the mime type null.
        return SourceResult(
            source = ImageSource(Buffer().write(bytes), options.context),
            mimeType = header.substringBefore(';').ifEmpty { null },
            dataSource = DataSource.MEMORY,
        )
    }

    class Factory : Fetcher.Factory<Uri> {
        override fun create(data: Uri, options: Options, imageLoader: ImageLoader): Fetcher? =
            if (data.scheme == "data") DataUriFetcher(data, options) else null
    }
}
