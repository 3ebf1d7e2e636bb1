/*
 * Database migration that adds the RestoreAppInfo and UpdatePath tables when a version 1 database
 * is opened by version 2 code. Both tables use IF NOT EXISTS, so running the statements on a file
 * that already has them changes nothing.
 */
package com.oplus.melsaren.db

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import app.log.Logger

class Migration1To2(val startVersion: Int, val endVersion: Int) : Migration(startVersion, endVersion) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // The instance can be built with any numbers, but the body acts only for exactly 1 to 2.
        if (startVersion == 1 && endVersion == 2) {
            Logger.i("MelsaRenDatabase", "migrate from 1 to 2")
            // The composite key allows one row per package per user; user_id defaults to -1 when
            // not given.
            database.execSQL("CREATE TABLE IF NOT EXISTS RestoreAppInfo \n" +
                    "(package_name TEXT NOT NULL,\n" +
                    "user_id INTEGER NOT NULL DEFAULT -1, \n" +
                    "PRIMARY KEY(package_name, user_id))")
            // file_path alone is the key, so each path has at most one row whatever its package or
            // user.
            database.execSQL("CREATE TABLE IF NOT EXISTS UpdatePath \n" +
                    "(file_path TEXT NOT NULL, \n" +
                    "package_name TEXT, \n" +
                    "user_id INTEGER NOT NULL DEFAULT -1, \n" +
                    "mode INTEGER NOT NULL, \n" +
                    "gid INTEGER NOT NULL, \n" +
                    "PRIMARY KEY(file_path))")
        }
    }
}
