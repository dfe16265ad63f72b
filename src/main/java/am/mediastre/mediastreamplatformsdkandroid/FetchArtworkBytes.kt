package am.mediastre.mediastreamplatformsdkandroid

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.ByteArrayOutputStream
import java.net.HttpURLConnection
import java.net.URL

// Downloads the artwork and re-encodes it as JPEG; null when the image can't be decoded.
internal suspend fun fetchArtworkBytes(url: String): ByteArray? = withContext(Dispatchers.IO) {
    // Protocol-relative URLs such as "//host/a.jpg" get an https scheme, because URL() rejects a
    // missing scheme.
    val fullUrl = if (url.startsWith("//")) "https:$url" else url
    (URL(fullUrl).openConnection() as HttpURLConnection).apply {
        // Three-second connect and read limits; a timeout throws instead of returning null.
        connectTimeout = 3000
        readTimeout = 3000
        instanceFollowRedirects = true
    }.run {
        // The stream is closed and the connection released whether decoding succeeds, fails or
        // throws.
        try {
            inputStream.use { stream ->
                BitmapFactory.decodeStream(stream)?.let { safeBitmap ->
                    ByteArrayOutputStream().use { baos ->
                        safeBitmap.compress(Bitmap.CompressFormat.JPEG, 85, baos)
                        baos.toByteArray()
                    }
                }
            }
        } finally {
            disconnect()
        }
    }
}
