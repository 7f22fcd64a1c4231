/*
 * Opens the SQLite file that holds download task rows and defines its single table, taking the
 * table name from DownloadTaskDao and the column names from DownloadTaskEntity. Creating the file
 * and upgrading it both end in onCreate, so any version change drops the table and every stored
 * task is lost.
 */
package com.lorvivik.mwzs.ui.download.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class DownloadDatabaseHelper(context: Context) :
    SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    companion object {
        private const val DATABASE_NAME = "download_task.db"
        private const val DATABASE_VERSION = 2
    }

    override fun onCreate(db: SQLiteDatabase?) {
        // The autoincrement id column is separate from download_id, so nothing here stops two rows
        // from sharing the same download_id.
        db?.execSQL(
            "CREATE TABLE IF NOT EXISTS ${DownloadTaskDao.TABLE_NAME}(id integer primary key autoincrement, ${DownloadTaskEntity.COLUMN_DOWNLOAD_ID} INTEGER, ${DownloadTaskEntity.GAME_NAME} VARCHAR, ${DownloadTaskEntity.GAME_ICON} VARCHAR, ${DownloadTaskEntity.PACKAGE_NAME} VARCHAR, ${DownloadTaskEntity.URL} VARCHAR, ${DownloadTaskEntity.PATH} VARCHAR, ${DownloadTaskEntity.GAME_ID} VARCHAR, ${DownloadTaskEntity.GAME_CAT_ID} VARCHAR, ${DownloadTaskEntity.GAME_TYPE} VARCHAR, ${DownloadTaskEntity.SIZE} VARCHAR )"
        )
    }

    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        //版本升级 打乱重来
        db?.apply {
            // The drop must come first, because the CREATE statement uses IF NOT EXISTS and would
            // otherwise leave the old table layout in place.
            execSQL("DROP TABLE IF EXISTS ${DownloadTaskDao.TABLE_NAME}")
            onCreate(this)
        }
    }

}
