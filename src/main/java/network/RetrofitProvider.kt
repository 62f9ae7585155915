package network

import api.AuthApi
import com.skydoves.sandwich.coroutines.CoroutinesResponseCallAdapterFactory
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import `in`.evtelix.zabaan.publishersdk.model.ViewNode
import `in`.evtelix.zabaan.publishersdk.model.ViewNodeJsonAdapter
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import viewutil.DebugLog
import java.util.concurrent.TimeUnit
import kotlin.reflect.jvm.javaType
import kotlin.reflect.typeOf

/**
 * Provider object for creating and configuring Retrofit service instances.
 *
 * This object sets up the Retrofit client with an HTTP logging interceptor,
 * timeout configurations, a Moshi JSON converter that handles `ViewNode` objects,
 * and a coroutine-based call adapter factory.
 */
object RetrofitProvider {

    /**
     * Builds a configured [Moshi] instance for JSON serialization and deserialization.
     *
     * @return Configured Moshi instance.
     */
    @OptIn(ExperimentalStdlibApi::class)
    private fun buildMoshi(): Moshi {
        // Moshi consults adapters in the order they were added. The ViewNode adapter must come
        // before KotlinJsonAdapterFactory to handle that type. The adapter gets its own bare Moshi
        // without the Kotlin reflection factory.
        return Moshi.Builder()
            .add(
                typeOf<ViewNode>().javaType, ViewNodeJsonAdapter(
                    Moshi.Builder().build()
                )
            )
            .add(KotlinJsonAdapterFactory())
            .build()
    }

    /**
     * Creates an [HttpLoggingInterceptor] for logging HTTP requests and responses.
     *
     * Logging is enabled only if [DebugLog.isEnabled] is true.
     *
     * @return Configured HttpLoggingInterceptor instance.
     */
    private fun createLoggingInterceptor(): HttpLoggingInterceptor {
        val loggingInterceptor = HttpLoggingInterceptor()
        // At BODY level, full request and response bodies are logged, including the returned
        // access token. This level is therefore tied to the debug switch.
        if (DebugLog.isEnabled()) {
            loggingInterceptor.level = HttpLoggingInterceptor.Level.BODY
        } else {
            loggingInterceptor.level = HttpLoggingInterceptor.Level.NONE
        }
        return loggingInterceptor
    }

    /**
     * Creates an [OkHttpClient] with a custom logging interceptor and timeout configuration.
     *
     * @param loggingInterceptor Logging interceptor for HTTP requests and responses.
     * @return Configured OkHttpClient instance.
     */
    private fun createHttpClient(loggingInterceptor: HttpLoggingInterceptor): OkHttpClient {
        // Connect and read each give up after 15 seconds; the write timeout keeps OkHttp's
        // default.
        return OkHttpClient.Builder()
            .readTimeout(15, TimeUnit.SECONDS)
            .connectTimeout(15, TimeUnit.SECONDS)
            .addInterceptor(loggingInterceptor)
            .build()
    }

    /**
     * Creates a [Retrofit] instance with the configured base URL, HTTP client,
     * call adapter factory, and converter factory.
     *
     * @param baseUrl The base URL for the API.
     * @return Configured Retrofit instance.
     */
    private fun createRetrofit(baseUrl: String): Retrofit {
        // Each call builds a fresh interceptor, client and Moshi, so nothing is shared between
        // services.
        val loggingInterceptor = createLoggingInterceptor()
        val okHttpClient = createHttpClient(loggingInterceptor)
        return Retrofit.Builder()
            .client(okHttpClient)
            .baseUrl(baseUrl)
            .addCallAdapterFactory(CoroutinesResponseCallAdapterFactory.create())
            .addConverterFactory(MoshiConverterFactory.create(buildMoshi()).asLenient())
            .build()
    }

    /**
     * Returns an instance of the [AuthApi] service for authentication operations.
     * The CMS address is the `cms.url` system property when it is set.
     *
     * @return AuthApi service instance.
     */
    fun getAuthService(): AuthApi = createRetrofit(System.getProperty("cms.url", "https://cms-backend.example")).create(AuthApi::class.java)

}
