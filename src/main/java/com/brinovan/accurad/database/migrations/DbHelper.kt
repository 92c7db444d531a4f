/*
 * Copies the AccuradDb database into an SQLCipher-encrypted file with the given name, then deletes
 * the original. It does anything only when a passphrase exists, the source file exists and the
 * target file does not, so once a copy is in place later calls do nothing. The copy is made by
 * attaching the target with the key, running sqlcipher_export, then detaching it. Any exception on
 * the way removes the partly written target.
 */
package com.brinovan.accurad.database.migrations

import android.content.Context
import com.brinovan.accurad.settings.getDbPassphrase
import java.io.File
import net.sqlcipher.database.SQLiteDatabase

class DbHelper {
    companion object {
        fun encrypt(context: Context, encryptedDbName: String) {
            val pass = getDbPassphrase(context)
            if (pass.isNotEmpty()) {
                val file = context.getDatabasePath("AccuradDb")
                if (file.exists()) {
                    val databaseFolder = File(file.parent ?: "databases")
                    val encrypted = File(databaseFolder, encryptedDbName)
                    if (encrypted.exists().not()) {
                        encrypted.createNewFile()
                        // The native SQLCipher libraries must be loaded before any SQLiteDatabase
                        // call is made.
                        SQLiteDatabase.loadLibs(context)
                        try {
                            val db = SQLiteDatabase.openOrCreateDatabase(file, "", null)
                            db?.apply {
                                try {
                                    // Single quotes are doubled so the values stay inside the SQL literals
                                    val escapedPath = encrypted.path.replace("'", "''")
                                    val escapedPass = pass.replace("'", "''")
                                    rawExecSQL("ATTACH DATABASE '$escapedPath' AS encrypted KEY '$escapedPass'")
                                    rawExecSQL("select sqlcipher_export('encrypted')")
                                    rawExecSQL("DETACH DATABASE encrypted")
                                } finally {
                                    close()
                                }
                                // This is reached only when the export finished without throwing,
                                // so the original file is kept whenever the copy fails.
                                file.delete()
                            }
                        } catch (ex: Exception) {
                            encrypted.delete()
                        }
                    }
                }
            }
        }
    }
}
