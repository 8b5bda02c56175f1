package faraday.utils

/**
 * A media item as the Flutter side reads it: its type, where it is (local bytes or path, or a
 * remote URL), plus whatever is put on it.
 */
class FaradayMedia private constructor(private val map: HashMap<String, Any?>) {

    val value: Map<String, Any?> get() = map

    fun put(vararg pairs: Pair<String, Any?>) = apply { map.putAll(pairs) }

    open class Type(private val type: String) {
        fun local(bytes: ByteArray?, path: String?) =
            FaradayMedia(hashMapOf("type" to type, "source" to "local", "bytes" to bytes, "path" to path))

        fun remote(url: String) = FaradayMedia(hashMapOf("type" to type, "source" to "remote", "url" to url))
    }

    object Image : Type("image")
    object Video : Type("video")
    object PDF : Type("pdf")
}
