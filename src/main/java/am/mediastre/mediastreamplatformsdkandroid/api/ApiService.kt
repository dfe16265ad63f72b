package am.mediastre.mediastreamplatformsdkandroid.api

import am.mediastre.mediastreamplatformsdkandroid.model.config.ConfigMain
import am.mediastre.mediastreamplatformsdkandroid.vertical.models.VerticalPlaylistResponse

import com.google.gson.GsonBuilder

import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.Url

/** The platform API calls. Each takes the full URL, so one instance serves any path. */
interface ApiService {
    @GET
    suspend fun getVerticalPlaylist(
        @Url url: String,
        @HeaderMap headers: Map<String, String>
    ): Response<VerticalPlaylistResponse>

    /** A media's config; srcList is filled from its "src" object by ConfigMain.SrcDeserializer. */
    @GET
    suspend fun getMediaInfo(
        @Url url: String,
        @HeaderMap headers: Map<String, String>
    ): Response<ConfigMain>

    companion object {
        /** Builds the service over [baseUrl]; Retrofit needs it to end in '/', so one is added. */
        operator fun invoke(baseUrl: String): ApiService {
            val gson = GsonBuilder()
                .registerTypeAdapter(ConfigMain::class.java, ConfigMain.SrcDeserializer())
                .create()
            return Retrofit.Builder()
                .baseUrl(if (baseUrl.endsWith("/")) baseUrl else "$baseUrl/")
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build()
                .create(ApiService::class.java)
        }
    }
}
