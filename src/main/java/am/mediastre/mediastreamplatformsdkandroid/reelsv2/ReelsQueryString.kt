package am.mediastre.mediastreamplatformsdkandroid.reelsv2

import am.mediastre.mediastreamplatformsdkandroid.MediastreamPlayerConfig
import am.mediastre.mediastreamplatformsdkandroid.model.config.ConfigMain

import android.content.Context

import java.net.URLEncoder

/**
 * The query string a reel's source URL gets, starting with '?': the media's uid, sid and pid
 * when its config has them, the item's access token when set, and the app's package name.
 * Values are URL-encoded, e.g. "?uid=u1&pid=p1&access_token=t%2B1&app_name=com.example".
 */
internal fun buildReelsQueryString(
    context: Context,
    config: ConfigMain,
    msConfig: MediastreamPlayerConfig?
): String {
    val params = listOf(
        "uid" to config.MDSTRMUID,
        "sid" to config.MDSTRMSID,
        "pid" to config.MDSTRMPID,
        "access_token" to msConfig?.accessToken,
        "app_name" to context.packageName,
    )
    return params
        .mapNotNull { (key, value) -> value?.ifEmpty { null }?.let { "$key=${URLEncoder.encode(it, "UTF-8")}" } }
        .joinToString("&", prefix = "?")
}
