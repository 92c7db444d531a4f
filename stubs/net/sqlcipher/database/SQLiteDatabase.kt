// Stand-in for SQLCipher's net.sqlcipher.database.SQLiteDatabase (the served AAR carries only
// Android native libraries, which this JVM host cannot load). It works over the framework SQLite
// and does NOT encrypt: a key given to it is ignored. Only the members the app calls are here.
package net.sqlcipher.database

import android.content.Context
import java.io.File

class SQLiteDatabase private constructor(private val db: android.database.sqlite.SQLiteDatabase) {

    /**
     * Runs one statement. "SELECT sqlcipher_export('schema')" copies the main database (schema,
     * rows and user version) into the attached schema; "KEY '...'" in ATTACH is dropped.
     */
    fun rawExecSQL(sql: String) {
        val export = EXPORT.find(sql)
        if (export != null) {
            export(export.groupValues[1])
        } else {
            db.execSQL(sql.replace(KEY, ""))
        }
    }

    fun close() = db.close()

    private fun export(schema: String) {
        val target = "\"" + schema.replace("\"", "\"\"") + "\""
        val objects = mutableListOf<Triple<String, String, String>>()
        db.rawQuery("SELECT type, name, sql FROM main.sqlite_master WHERE sql NOT NULL AND name NOT LIKE 'sqlite_%'" +
                " ORDER BY type = 'table' DESC", null).use {
            while (it.moveToNext()) objects += Triple(it.getString(0), it.getString(1), it.getString(2))
        }
        objects.forEach { (type, name, sql) ->
            db.execSQL(sql.replaceFirst(CREATE, "$1$target."))
            if (type == "table") {
                val quoted = "\"" + name.replace("\"", "\"\"") + "\""
                db.execSQL("INSERT INTO $target.$quoted SELECT * FROM main.$quoted")
            }
        }
        val hasSequence = db.rawQuery("SELECT 1 FROM main.sqlite_master WHERE name = 'sqlite_sequence'", null).use { it.moveToFirst() }
        if (hasSequence) {
            db.execSQL("DELETE FROM $target.sqlite_sequence")
            db.execSQL("INSERT INTO $target.sqlite_sequence SELECT * FROM main.sqlite_sequence")
        }
        db.execSQL("PRAGMA $target.user_version = ${db.version}")
    }

    companion object {
        private val EXPORT = Regex("^\\s*SELECT\\s+sqlcipher_export\\s*\\(\\s*'([^']*)'\\s*\\)\\s*;?\\s*$", RegexOption.IGNORE_CASE)
        private val KEY = Regex("\\s+KEY\\s+'(?:[^']|'')*'\\s*$", RegexOption.IGNORE_CASE)
        private val CREATE = Regex("^(CREATE\\s+(?:UNIQUE\\s+)?(?:TABLE|INDEX|VIEW|TRIGGER)\\s+(?:IF\\s+NOT\\s+EXISTS\\s+)?)", RegexOption.IGNORE_CASE)

        /** The key bytes of a passphrase: its characters in UTF-8. */
        @JvmStatic
        fun getBytes(chars: CharArray): ByteArray = String(chars).toByteArray(Charsets.UTF_8)

        /** Nothing to load: the framework SQLite is already there. */
        @JvmStatic
        fun loadLibs(context: Context) {
        }

        /** Opens or creates the file; the password is not used (no encryption here). */
        @JvmStatic
        fun openOrCreateDatabase(file: File, password: String, factory: android.database.sqlite.SQLiteDatabase.CursorFactory?): SQLiteDatabase =
            SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(file, factory))
    }
}
