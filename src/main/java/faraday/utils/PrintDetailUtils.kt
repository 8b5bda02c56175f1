package faraday.utils

import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.printer.Printer

/**
 * Prints the JSON the Flutter side gives: one "key: value" line per field, nested objects and
 * lists line by line.
 */
object PrintDetailUtils {

    fun printTransaction(source: String, billList: String) =
        Printer.print(lines(JsonParser.parseString(source)) + lines(JsonParser.parseString(billList)))

    fun printSource(source: String) = Printer.print(lines(JsonParser.parseString(source)))

    private fun lines(json: JsonElement, label: String? = null): List<String> = when {
        json.isJsonObject -> json.asJsonObject.entrySet().flatMap { (key, value) -> lines(value, key) }
        json.isJsonArray -> json.asJsonArray.flatMap { lines(it) + "" }
        json.isJsonNull -> emptyList()
        label == null -> listOf(json.asString)
        else -> listOf("$label: ${json.asString}")
    }
}
