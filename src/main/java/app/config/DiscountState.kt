package app.config

import android.os.Handler
import android.os.Looper
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import java.util.concurrent.TimeUnit

/** Builds the backend service. The base comes from the system property "backend.url" (this machine by default). */
object DiscountState {
    val baseUrl: String get() = System.getProperty("backend.url", "http://127.0.0.1:8090/")
    val assistantUrl: String get() = baseUrl + "assistant/"

    fun getService(headers: HashMap<String, String?>?, baseUrlOrNull: String?): MultipartRequest {
        val client = OkHttpClient.Builder()
            .connectTimeout(60, TimeUnit.SECONDS).readTimeout(60, TimeUnit.SECONDS).writeTimeout(60, TimeUnit.SECONDS)
            .addInterceptor { chain ->
                val request = chain.request().newBuilder()
                headers?.forEach { (k, v) -> if (v != null) request.header(k, v) }
                chain.proceed(request.build())
            }.build()
        // Replies are handed over on the main thread, as Retrofit does on a device.
        return Retrofit.Builder().baseUrl(baseUrlOrNull ?: baseUrl).client(client)
            .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }.build()
            .create(MultipartRequest::class.java)
    }
}
