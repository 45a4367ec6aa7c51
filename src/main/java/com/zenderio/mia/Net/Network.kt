/*
 * Builds and holds the single Retrofit client used for the backend API, and offers helpers that
 * turn app data into request bodies. setupRestClient configures Gson to read only @Expose fields,
 * with a custom Boolean adapter. It also builds an OkHttp client whose interceptor adds the bearer
 * token and session headers to each request. The API getter returns the cached endpoints and
 * recreates them when they are missing. The create*Request functions produce maps of named text or
 * image parts, or plain string maps, for the endpoint calls.
 */
package com.zenderio.mia.Net

import android.graphics.Bitmap
import android.os.Build
import com.chuckerteam.chucker.api.ChuckerInterceptor
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.zenderio.mia.Application.AppClass
import com.zenderio.mia.Models.ObjectModelSubmitArticle
import com.zenderio.mia.Utils.config
import com.zenderio.mia.Utils.deviceID
import com.zenderio.mia.Utils.sessionManager
import com.zenderio.toolkit.kotlin.Utils.extensions.applicationContext
import com.zenderio.toolkit.kotlin.Utils.extensions.valid
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.Locale
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object Network {

    private var builder: Retrofit? = null
    private var networkApiEndpoints: NetworkApiEndpoints? = null
    val API: ApiEndpoints
        get() = if (networkApiEndpoints == null || networkApiEndpoints!!.apiEndpoints == null) {
            if (builder == null) {
                setupRestClient()
                networkApiEndpoints!!
            } else {
                val apiEndpoints = builder!!.create(ApiEndpoints::class.java)
                networkApiEndpoints = NetworkApiEndpoints(apiEndpoints)
                networkApiEndpoints!!
            }
        } else
            networkApiEndpoints!!

    init {
        setupRestClient()
    }

    private fun setupRestClient() {
        val type = object : TypeToken<Boolean>() {}.type

        builder = Retrofit.Builder()
            .baseUrl(NetworkConstants.BASE_URL)
            .addConverterFactory(
                GsonConverterFactory.create(
                    GsonBuilder()
                        .excludeFieldsWithoutExposeAnnotation()
                        .registerTypeAdapter(type, BooleanTypeAdapter())
                        .create()
                )
            )
            .client(setCustomClient())
            .build()

        networkApiEndpoints = NetworkApiEndpoints(builder!!.create(ApiEndpoints::class.java))
    }

    private fun setCustomClient(): OkHttpClient {

        val logging = HttpLoggingInterceptor()

        // At level NONE this interceptor logs nothing. Chucker, added after it, sees requests that
        // already carry the headers added by the interceptor above.
        logging.level = HttpLoggingInterceptor.Level.NONE

        val httpClient = OkHttpClient.Builder()

        httpClient.connectTimeout(30, TimeUnit.SECONDS)
        httpClient.readTimeout(30, TimeUnit.SECONDS)
        httpClient.writeTimeout(30, TimeUnit.SECONDS)

        httpClient.addInterceptor(Interceptor { chain ->

            val original = chain.request()

            // Request customization: add request headers
            val requestBuilder = original.newBuilder()

            // Session headers are sent only together with a token; a request without a valid token
            // goes out with no added headers.
            config.token.orEmpty().takeIf { it.valid() }?.let {
                requestBuilder.header("Authorization", "Bearer $it")

                if(sessionManager.isSessionValid()) {
                    requestBuilder.header("Session-Id", sessionManager.sessionID)
                    requestBuilder.header("Session-Duration", sessionManager.getSessionDuration().toString())
                    // Each authorised request made while the session is valid calls runTimer on
                    // the session manager.
                    sessionManager.runTimer()
                }
            }

            // Rebuilding with the original method and body keeps the request identical apart from
            // the added headers.
            val request = requestBuilder.method(original.method, original.body).build()

            chain.proceed(request)
        })

        httpClient.addInterceptor(logging)
        httpClient.addInterceptor(ChuckerInterceptor(context = applicationContext))

        return httpClient.build()
    }

    fun createPostCommentRequest(text: String): Map<String, RequestBody> {

        val dataMap = HashMap<String, RequestBody>()

        dataMap["body"] = text.toRequestBody()

        return dataMap
    }

    fun createRegisterDeviceRequest(): Map<String, RequestBody> {

        val dataMap = HashMap<String, RequestBody>()

        dataMap["name"] = "${Build.MANUFACTURER} ${Build.MODEL}".toRequestBody()
        dataMap["identifier"] = deviceID.toRequestBody()
        dataMap["OSName"] = "Android".toRequestBody()
        dataMap["OSVersion"] = Build.VERSION.RELEASE.toRequestBody()
        // The same version literal is sent by createUpdateDeviceRequest; keep both in step.
        dataMap["appVersion"] = "1.8.9".toRequestBody()
        dataMap["languageCode"] = Locale.getDefault().language.toRequestBody()

        return dataMap
    }

    fun createUpdateDeviceRequest(playerID: String): Map<String, String> = hashMapOf(
        "playerId" to playerID,
        "languageCode" to Locale.getDefault().language,
        "appVersion" to "1.8.9"
    )

    fun createPostArticleRequest(article: ObjectModelSubmitArticle): Map<String, RequestBody> {

        val dataMap = HashMap<String, RequestBody>()

        dataMap["userFirstName"] = article.firstName.toRequestBody()
        dataMap["userLastName"] = article.lastName.toRequestBody()
        dataMap["title"] = article.title.toRequestBody()
        dataMap["body"] = article.text.toRequestBody()

        // Department and branch are sent only when valid() accepts them; otherwise the part is
        // left out.
        article.department.takeIf { it.valid() }?.let {
            dataMap["departmentId"] = it.toRequestBody()
        }

        article.branch.takeIf { it.valid() }?.let {
            dataMap["branchId"] = it.toRequestBody()
        }

        article.image?.let {
            // When written into a multipart header of the form name="key", the embedded quotes
            // produce name="image"; filename="image.jpg", which gives the part a file name.
            dataMap["image\"; filename=\"image.jpg\""] = imageToRequestBody(it)
        }

        return dataMap
    }

    fun createPrivacyPolicyRequest(id: String) = mapOf(
        "privacy_policy_id" to id
    )

    private fun imageToRequestBody(bitmap: Bitmap): RequestBody {
        // Every upload reuses the same cache file, so concurrent uploads overwrite each other's
        // file (each sends its own bytes).
        val file = File(AppClass.appContext.cacheDir, "image.jpg")
        try {
            if (!file.exists())
                file.createNewFile()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        val bos = ByteArrayOutputStream()
        // JPEG at quality 80; the same bytes go both to the cache file and into the request body.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos)
        val bitMapData = bos.toByteArray()

        //write the bytes in file
        try {
            // If writing fails the error is only printed; the request sends the bytes themselves.
            FileOutputStream(file).use { fos ->
                fos.write(bitMapData)
                fos.flush()
            }
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return RequestBody.create("image/jpg".toMediaTypeOrNull(), bitMapData)
    }

    /**
     * Every text field built by these helpers goes as a text/plain part.
     */
    private fun String.toRequestBody() = RequestBody.create("text/plain".toMediaTypeOrNull(), this)
}
