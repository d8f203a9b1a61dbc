package app.json

import android.util.Log
import com.google.gson.Gson
import httpcallback.HttpCallback2
import logging.Logger2
import app.log2.LogRouter as LogWriter
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * Deserializes a successful response body into the subclass's type argument and reports it
 * through onResult, with null when parsing is impossible; failures go to onFailure.
 */
abstract class HttpCallback<T> : HttpCallback2() {

    override fun onSuccess(statusCode: Int, response: String) {
        Logger2.info("statusCode:$statusCode response:$response")
        // Only a direct subclass with a concrete type argument yields a ParameterizedType here.
        val parameterizedType = javaClass.genericSuperclass
        val typeArgumentsClass = if (parameterizedType is ParameterizedType) {
            // Nested generics are kept whole, e.g. HttpCallback<List<Foo>> parses as a list of
            // Foo.
            resolveRawClass(parameterizedType.actualTypeArguments[0], 0)?.let { parameterizedType.actualTypeArguments[0] }
        } else {
            Logger2.error("Expected a Class, ParameterizedType, but <$parameterizedType> is of type ${(parameterizedType?.javaClass)?.name}")
            null
        }
        val result = if (typeArgumentsClass == null) {
            null
        } else {
            try {
                // Any parse failure is logged and becomes null instead of propagating.
                Gson().fromJson<T>(response, typeArgumentsClass)
            } catch (cause: Throwable) {
                if (LogWriter.isLoggable(Log.ERROR, null)) {
                    LogWriter.log(Log.ERROR, null, cause, "error:${cause.message}")
                }
                null
            }
        }
        onResult(statusCode, result)
    }

    // Descends into the type argument at the given index until a raw class is reached
    private fun resolveRawClass(type: Type?, index: Int): Class<*>? {
        return when (type) {
            is Class<*> -> type
            is ParameterizedType -> resolveRawClass(type.actualTypeArguments[index], index)
            else -> {
                Logger2.error("Expected a Class, ParameterizedType, but <$type> is of type ${(type?.javaClass)?.name}")
                null
            }
        }
    }

    abstract fun onResult(statusCode: Int, result: T?)
}
