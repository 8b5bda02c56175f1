/*
 * Stand-in for the LitePal ORM (not served by any registry): a small working replacement over
 * Android's SQLite with only the calls this app makes. assets/litepal.xml names the database and
 * the entity classes; each entity gets a table of its String, Int, Long and Boolean fields.
 */
package org.litepal

import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.util.Xml
import java.lang.reflect.Field
import java.lang.reflect.Modifier
import org.xmlpull.v1.XmlPullParser

@SuppressLint("StaticFieldLeak")
object LitePal {

    internal lateinit var db: SQLiteDatabase

    fun initialize(context: Context) {
        var name = "litepal"
        val classes = mutableListOf<String>()
        context.assets.open("litepal.xml").use { input ->
            val parser = Xml.newPullParser().apply { setInput(input, "utf-8") }
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.eventType != XmlPullParser.START_TAG) continue
                when (parser.name) {
                    "dbname" -> name = parser.getAttributeValue(null, "value")
                    "mapping" -> classes += parser.getAttributeValue(null, "class")
                }
            }
        }
        db = context.openOrCreateDatabase("$name.db", Context.MODE_PRIVATE, null)
        for (cls in classes.map { Class.forName(it) }) {
            // Only String maps to TEXT and everything else to INTEGER, where LitePal stores Float
            // and Double as REAL.
            val columns = columns(cls).joinToString { "\"${it.name}\" ${if (it.type == String::class.java) "TEXT" else "INTEGER"}" }
            db.execSQL("CREATE TABLE IF NOT EXISTS ${cls.simpleName} (id INTEGER PRIMARY KEY AUTOINCREMENT, $columns)")
        }
    }

    internal fun columns(cls: Class<*>): List<Field> =
        generateSequence(cls) { it.superclass }.takeWhile { it != LitePalSupport::class.java }
            .flatMap { it.declaredFields.asSequence() }
            .filter { !Modifier.isStatic(it.modifiers) }
            .onEach { it.isAccessible = true }
            .toList()

    fun <T> findAll(cls: Class<T>): List<T> = db.query(cls.simpleName, null, null, null, null, null, "id").use { cursor ->
        val fields = columns(cls)
        generateSequence { if (cursor.moveToNext()) cls.getDeclaredConstructor().newInstance() else null }.onEach { row ->
            for (field in fields) {
                val i = cursor.getColumnIndexOrThrow(field.name)
                field.set(row, when (field.type) {
                    String::class.java -> cursor.getString(i)
                    Int::class.java -> cursor.getInt(i)
                    Long::class.java -> cursor.getLong(i)
                    else -> cursor.getInt(i) != 0
                })
            }
        }.toList()
    }

    fun <T> findFirst(cls: Class<T>): T? = findAll(cls).firstOrNull()

    fun deleteAll(cls: Class<*>): Int = db.delete(cls.simpleName, null, null)
}

open class LitePalSupport {

    /**
     * Always inserts a new row and leaves the object's id unset, whereas LitePal updates the row
     * of an object saved before and records the id it was given.
     */
    fun save(): Boolean {
        val values = ContentValues()
        for (field in LitePal.columns(javaClass)) {
            when (val value = field.get(this)) {
                is Int -> values.put(field.name, value)
                is Long -> values.put(field.name, value)
                is Boolean -> values.put(field.name, value)
                else -> values.put(field.name, value as String?)
            }
        }
        return LitePal.db.insert(javaClass.simpleName, null, values) != -1L
    }
}
