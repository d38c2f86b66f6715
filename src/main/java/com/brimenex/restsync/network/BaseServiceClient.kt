/*
 * Sends HTTP requests described by a ServiceCallMethod and turns each outcome into a
 * ServiceCallResult. The public suspending entry point retries the private blocking call. That
 * call opens the connection, adds a bearer token, writes any POST body and maps the status code. A
 * POST body goes out either as one encoded write or as a multipart stream, and both serialize
 * their payload through getPostData, which uses parseData for JSON-style content. Exceptions are
 * logged and returned as Error values instead of being thrown.
 */
package com.brimenex.restsync.network

import android.net.Uri
import com.brimenex.restsync.models.SyncObject
import com.brimenex.restsync.utils.SyncLog
import kotlinx.coroutines.delay
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener
import java.io.File
import java.io.IOException
import java.io.OutputStreamWriter
import java.io.PrintWriter
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.URL
import java.net.URLConnection
import java.net.URLEncoder
import java.nio.file.Files
import java.nio.file.Paths
import java.util.UUID
import javax.net.ssl.HttpsURLConnection

open class BaseServiceClient {
    companion object {
        private const val CRLF = "\r\n"
        private const val RETRY_COUNT = 1
        private const val RETRY_DELAY = 1000L
    }

    suspend fun makeServiceCall(
        uri: Uri,
        authToken: String?,
        method: ServiceCallMethod,
        retryCount: Int = RETRY_COUNT,
        retryDelay: Long = RETRY_DELAY): ServiceCallResult {
        // Each failed attempt waits retryDelay before the next one. The call after the loop is
        // returned whatever it yields, so with the default retryCount of 1 an erroring endpoint is
        // hit twice. A retryCount of zero or less skips the loop and makes a single call.
        for(i in 0 until retryCount) {
            // This three-argument call resolves to the private overload, because Kotlin prefers
            // the candidate that needs no default arguments.
            val result = makeServiceCall(uri, authToken, method)
            if(result is ServiceCallResult.Error){
                delay(retryDelay)
            } else {
                return result
            }
        }

        return makeServiceCall(uri, authToken, method)
    }

    private fun makeServiceCall(
        uri: Uri,
        authToken: String?,
        method: ServiceCallMethod
    ): ServiceCallResult {
        return try {
            // Any scheme other than "http" is cast to HttpsURLConnection. If the opened connection
            // is not of that type, the cast fails and the last catch turns it into an Error.
            val urlConnection = URL(uri.toString()).run {
                if (uri.scheme == "http") openConnection() as HttpURLConnection
                else openConnection() as HttpsURLConnection
            }

            urlConnection.requestMethod = method.methodString
            // Only the connect timeout is set, in milliseconds.
            urlConnection.connectTimeout = 10000

            if(authToken != null) urlConnection.setRequestProperty("Authorization", "Bearer $authToken")

            // The body must be written before responseCode is read, because reading the code sends
            // the request.
            if(method is ServiceCallMethod.POST) sendPostData(urlConnection, method)

            // Only 200 and 201 count as success. For example, a 204 or a 302 falls to the else
            // branch and yields "Failed http request".
            when (urlConnection.responseCode) {
                HttpURLConnection.HTTP_OK, HttpURLConnection.HTTP_CREATED -> {
                    ServiceCallResult.Success
                }
                in 400..499 -> ServiceCallResult.Error("Invalid Request", urlConnection.responseMessage ?: "", urlConnection.responseCode)
                in 500..599 -> ServiceCallResult.Error("Server error", urlConnection.responseMessage ?: "", urlConnection.responseCode)
                else -> ServiceCallResult.Error("Failed http request", urlConnection.responseMessage ?: "", urlConnection.responseCode)
            }
        } catch (timeOut: SocketTimeoutException) {
            // SocketTimeoutException is a subclass of IOException, so this catch must stay ahead
            // of the IOException one for timeouts to be reported separately.
            SyncLog.e("Request Timeout", timeOut)
            ServiceCallResult.Error("Socket Timeout", "Connection timeout reached")
        } catch (ex: IOException) {
            SyncLog.e("IO Exception", ex)
            ServiceCallResult.Error(ex.toString(), ex.message.toString())
        }
        catch (e: Exception) {
            SyncLog.e("Error Sending data", e)
            ServiceCallResult.Error(e.toString(), e.message.toString())
        }
    }

    // region Post Body
    private fun sendPostData(urlConnection: HttpURLConnection, method: ServiceCallMethod.POST){
        // doOutput has to be enabled before outputStream is requested, or the connection will not
        // provide a stream to write to.
        urlConnection.doInput = true
        urlConnection.doOutput = true

        when(val contentType = method.contentType) {
            ServiceCallContentType.Multipart -> sendMultipartData(urlConnection, contentType, method)
            else -> sendData(urlConnection, method)
        }
    }
    private fun sendData(urlConnection: HttpURLConnection, method: ServiceCallMethod.POST) {
        urlConnection.setRequestProperty("Content-Type", method.contentType.contentTypeHeaderValue)
        val dataStream = OutputStreamWriter(urlConnection.outputStream)

        dataStream.write(getPostData(method.data, method.contentType))
        dataStream.flush()
        // Closing the writer also closes the connection's output stream. The response is read
        // afterwards through responseCode.
        dataStream.close()
    }
    private fun sendMultipartData(
        urlConnection: HttpURLConnection,
        contentType: ServiceCallContentType,
        method: ServiceCallMethod.POST
    ) {
        // A random UUID boundary makes it unlikely that the boundary text appears inside the JSON
        // or the file bytes.
        val boundaryId = UUID.randomUUID()
        urlConnection.setRequestProperty("Content-Type", contentType.contentTypeHeaderValue + "; boundary=${boundaryId}")
        urlConnection.outputStream.use { outputStream ->
            PrintWriter(OutputStreamWriter(outputStream, "utf-8"), true).use { writer ->
                val postData = method.data

                // The first part, named "metadata", carries the payload as serialized by
                // getPostData, which for Multipart is the same JSON text that parseData produces.
                writer.append("--$boundaryId").append(CRLF)
                    .append("Content-Disposition: form-data; name=\"metadata\"").append(CRLF)
                    .append("Content-Type: application/json; charset=UTF-8").append(CRLF).append(
                        CRLF
                    )
                    .append(getPostData(postData, method.contentType)).append(CRLF).flush()

                (postData as? SyncObject)?.fileParts?.forEach { part ->
                    val filePath = part.fileAbsolutePath
                    // File parts are added only when the payload is a SyncObject. Each part header
                    // gives the part name and the file's base name.
                    val photoFile = File(filePath)
                    // The MIME type is guessed from the file extension, so a .jpg name gives
                    // image/jpeg. Unknown extensions fall back to application/octet-stream.
                    val mimeType = URLConnection.guessContentTypeFromName(photoFile.name) ?: "application/octet-stream"

                    writer.append("--$boundaryId").append(CRLF)
                        .append("Content-Disposition: form-data; name=\"${part.multipartName}\"; filename=\"${photoFile.name}\"")
                        .append(
                            CRLF
                        )
                        .append("Content-Type: $mimeType").append(
                            CRLF
                        )
                        .append("Content-Transfer-Encoding: binary").append(CRLF)
                        .append(CRLF)
                        .flush()
                    // The writer was flushed just above, so its header text reaches the stream
                    // before these raw bytes. Without that flush, the buffered headers would land
                    // after the file content.
                    Files.copy(Paths.get(filePath), outputStream)

                    outputStream.flush()
                    // This CRLF ends the file part so the next boundary starts on its own line.
                    writer.append(CRLF).flush()
                }

                // Append final closing boundary.
                writer.append("--$boundaryId--").append(CRLF).flush()
            }
        }
    }
    /**
     * For FormUrlEncoded, a Map becomes key=value pairs joined by '&'; for example, mapOf("a" to
     * 1, "b c" to "x") gives "a=1&b+c=x". Any other body type yields an empty string.
     */
    private fun getPostData(postBody: Any?, contentType: ServiceCallContentType): String {
        return when(contentType) {
            ServiceCallContentType.Multipart, ServiceCallContentType.JSON -> parseData(postBody)
            ServiceCallContentType.FormUrlEncoded -> {
                val result = StringBuilder()
                when(postBody) {
                    is Map<*, *> -> {
                        postBody.map {
                            // Non-String keys become null here, toMap collapses them into one
                            // entry, and filterKeys then drops it. Values are stringified.
                            it.key as? String to it.value?.toString()
                        }.toMap().filterKeys { it != null }.forEach {
                            result.append("${URLEncoder.encode(it.key, "utf8")}=${URLEncoder.encode(it.value, "utf8")}&")
                        }
                    }
                    is JSONObject -> {
                        postBody.keys().forEach { key ->
                            result.append("${URLEncoder.encode(key, "utf8")}=${URLEncoder.encode(postBody[key].toString(), "utf8")}&")
                        }
                    }
                }
                // Removes the '&' left after the last pair.
                result.trimEnd('&').toString()
            }
        }
    }
    /**
     * Turns a supported payload into JSON text. Unsupported types are logged and give an empty
     * string, so the request is sent with an empty body.
     */
    private fun parseData(data: Any?): String {
        return when (data) {
            is JSONObject, is SyncObject -> data.toString()
            is String -> data
            is UUID -> data.toString()
            is JSONTokener -> JSONObject(data).toString()
            is Map<*, *> -> {
                // Map keys are stringified so that JSONObject accepts any key type.
                val jsonData = data.entries.associate { it.key.toString() to it.value }
                JSONObject(jsonData).toString()
            }
            is List<*> -> {
                val jsonArray = JSONArray()
                data.forEach {
                    // Nested maps, JSONObjects and lists are serialized and then re-parsed into
                    // JSON values so they stay structured; for example, listOf(mapOf("a" to 1),
                    // "x") becomes [{"a":1},"x"]. Other elements are stored as the string
                    // parseData returns.
                    jsonArray.put(if (it is Map<*, *> || it is JSONObject || it is List<*>) JSONTokener(parseData(it)).nextValue() else parseData(it))
                }

                jsonArray.toString()
            }
            else -> {
                SyncLog.e("Could not determine POST Body Type")
                ""
            }
        }
    }
    // endregion
}
