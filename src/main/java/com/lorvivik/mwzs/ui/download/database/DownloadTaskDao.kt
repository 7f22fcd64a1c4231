/*
 * Reads and writes download task rows in the download_manager table. Rows become
 * DownloadTaskEntity objects through cursor reads by column name, and entities become rows through
 * toContentValues. Every method shares one writable database that opens lazily on first use for
 * each instance, so call closeDatabase only after the last query on that instance. Rows are
 * matched by download_id or package_name, never by the table's own autoincrement id.
 */
package com.lorvivik.mwzs.ui.download.database

import android.database.sqlite.SQLiteDatabase
import com.lorvivik.mwzs.SLApp

class DownloadTaskDao {

    companion object {
        /**
         * The helper's CREATE and DROP statements also use this name, so a change here renames the
         * table for both.
         */
        const val TABLE_NAME = "download_manager"
    }

    //延迟加载
    private val database: SQLiteDatabase by lazy {
        // The first access to database opens the file here, and the helper's onCreate or onUpgrade
        // runs at that point if needed.
        val databaseHelper = DownloadDatabaseHelper(SLApp.context)
        databaseHelper.writableDatabase
    }

    /**
     * Rows come back newest first by the autoincrement id, which is insertion order reversed, and
     * an empty table gives an empty list. isChecked has no column, so every returned entity has it
     * false.
     */
    fun getAllTasks(): ArrayList<DownloadTaskEntity> {
        val sb = StringBuilder()
        sb.append("SELECT * FROM ")
        sb.append(TABLE_NAME)
        sb.append(" ORDER BY id DESC")
        val cursor = database.rawQuery(sb.toString(), null)
        val downloadList = ArrayList<DownloadTaskEntity>()
        // The null-safe check lets a null cursor end the loop and produce an empty list.
        while (cursor?.moveToNext() == true) {
            val id = cursor.getInt(
                cursor.getColumnIndex(DownloadTaskEntity.COLUMN_DOWNLOAD_ID)
            )
            val url = cursor.getString(
                cursor.getColumnIndex(DownloadTaskEntity.URL)
            )
            val packageName = cursor.getString(
                cursor.getColumnIndex(DownloadTaskEntity.PACKAGE_NAME)
            )
            val gameIcon = cursor.getString(
                cursor.getColumnIndex(DownloadTaskEntity.GAME_ICON)
            )
            val path = cursor.getString(
                cursor.getColumnIndex(DownloadTaskEntity.PATH)
            )
            val gameName = cursor.getString(
                cursor.getColumnIndex(DownloadTaskEntity.GAME_NAME)
            )
            val gameId = cursor.getString(
                cursor.getColumnIndex(DownloadTaskEntity.GAME_ID)
            )
            val gameCatId = cursor.getString(
                cursor.getColumnIndex(DownloadTaskEntity.GAME_CAT_ID)
            )
            val gameType = cursor.getString(
                cursor.getColumnIndex(DownloadTaskEntity.GAME_TYPE)
            )
            val size = cursor.getString(
                cursor.getColumnIndex(DownloadTaskEntity.SIZE)
            )
            downloadList.add(
                DownloadTaskEntity(
                    download_id = id,
                    url = url,
                    package_name = packageName,
                    game_icon = gameIcon,
                    path = path,
                    game_name = gameName,
                    game_id = gameId,
                    game_cat_id = gameCatId,
                    game_type = gameType,
                    size = size
                )
            )
        }
        cursor?.close()
        return downloadList
    }

    /**
     * Deletes the rows with this download_id, then inserts the entity as a new row with a new
     * autoincrement id, which moves it to the top of getAllTasks. The entity is returned only when
     * the insert worked and the delete did not remove exactly one row. For example, a new
     * download_id deletes 0 rows and returns the entity, while replacing one existing row returns
     * null even though the replacement succeeded.
     */
    fun replaceTask(downloadTaskEntity: DownloadTaskEntity): DownloadTaskEntity? {
        val deleteSuccess = database.delete(
            TABLE_NAME,
            "${DownloadTaskEntity.COLUMN_DOWNLOAD_ID}=?",
            arrayOf(downloadTaskEntity.download_id.toString())
        ) == 1
        // insert reports failure as -1, and any other value is the new row id.
        val insertSuccess =
            database.insert(TABLE_NAME, null, downloadTaskEntity.toContentValues()) != -1L
        //仅在插入成功且没有删除旧记录时返回该任务
        return if (deleteSuccess && insertSuccess) null else if (insertSuccess) downloadTaskEntity else null
    }

    /**
     * Collects every row with this download_id and returns the first one in cursor order, or null
     * when there is none. Any other rows with the same id are read and then dropped.
     */
    fun getTaskById(id: Int): DownloadTaskEntity? {
        val dlTaskEntities = ArrayList<DownloadTaskEntity>()
        val cursor = database.query(
            TABLE_NAME, null, "${DownloadTaskEntity.COLUMN_DOWNLOAD_ID}=?",
            arrayOf(id.toString()), null, null, null
        )
        while (cursor.moveToNext()) {
            val downloadId = cursor.getInt(
                cursor.getColumnIndex(DownloadTaskEntity.COLUMN_DOWNLOAD_ID)
            )
            val url = cursor.getString(
                cursor.getColumnIndex(DownloadTaskEntity.URL)
            )
            val packageName = cursor.getString(
                cursor.getColumnIndex(DownloadTaskEntity.PACKAGE_NAME)
            )
            val gameIcon = cursor.getString(
                cursor.getColumnIndex(DownloadTaskEntity.GAME_ICON)
            )
            val path = cursor.getString(
                cursor.getColumnIndex(DownloadTaskEntity.PATH)
            )
            val gameName = cursor.getString(
                cursor.getColumnIndex(DownloadTaskEntity.GAME_NAME)
            )
            val gameId = cursor.getString(
                cursor.getColumnIndex(DownloadTaskEntity.GAME_ID)
            )
            val gameCatId = cursor.getString(
                cursor.getColumnIndex(DownloadTaskEntity.GAME_CAT_ID)
            )
            val gameType = cursor.getString(
                cursor.getColumnIndex(DownloadTaskEntity.GAME_TYPE)
            )
            val size = cursor.getString(
                cursor.getColumnIndex(DownloadTaskEntity.SIZE)
            )
            dlTaskEntities.add(
                DownloadTaskEntity(
                    download_id = downloadId,
                    url = url,
                    package_name = packageName,
                    game_icon = gameIcon,
                    path = path,
                    game_name = gameName,
                    game_id = gameId,
                    game_cat_id = gameCatId,
                    game_type = gameType,
                    size = size
                )
            )
        }
        cursor.close()
        return if (dlTaskEntities.size > 0) dlTaskEntities[0] else null
    }

    /**
     * Works like getTaskById but matches package_name. Rows saved with an empty package_name all
     * match an empty argument, and only the first of them is returned.
     */
    fun getTaskByPackageName(packageName: String): DownloadTaskEntity? {
        val dlTaskEntities = ArrayList<DownloadTaskEntity>()
        val cursor = database.query(
            TABLE_NAME, null,
            "${DownloadTaskEntity.PACKAGE_NAME}=?",
            arrayOf(packageName), null, null, null
        )
        while (cursor.moveToNext()) {
            val downloadId = cursor.getInt(
                cursor.getColumnIndex(DownloadTaskEntity.COLUMN_DOWNLOAD_ID)
            )
            val url = cursor.getString(
                cursor.getColumnIndex(DownloadTaskEntity.URL)
            )
            val pkgName = cursor.getString(
                cursor.getColumnIndex(DownloadTaskEntity.PACKAGE_NAME)
            )
            val gameIcon = cursor.getString(
                cursor.getColumnIndex(DownloadTaskEntity.GAME_ICON)
            )
            val path = cursor.getString(
                cursor.getColumnIndex(DownloadTaskEntity.PATH)
            )
            val gameName = cursor.getString(
                cursor.getColumnIndex(DownloadTaskEntity.GAME_NAME)
            )
            val gameId = cursor.getString(
                cursor.getColumnIndex(DownloadTaskEntity.GAME_ID)
            )
            val gameCatId = cursor.getString(
                cursor.getColumnIndex(DownloadTaskEntity.GAME_CAT_ID)
            )
            val gameType = cursor.getString(
                cursor.getColumnIndex(DownloadTaskEntity.GAME_TYPE)
            )
            val size = cursor.getString(
                cursor.getColumnIndex(DownloadTaskEntity.SIZE)
            )
            dlTaskEntities.add(
                DownloadTaskEntity(
                    download_id = downloadId,
                    url = url,
                    package_name = pkgName,
                    game_icon = gameIcon,
                    path = path,
                    game_name = gameName,
                    game_id = gameId,
                    game_cat_id = gameCatId,
                    game_type = gameType,
                    size = size
                )
            )
        }
        cursor.close()
        return if (dlTaskEntities.size > 0) dlTaskEntities[0] else null
    }

    /**
     * 更新任务
     */
    fun updateTask(dLTaskEntity: DownloadTaskEntity): DownloadTaskEntity? {
        // Returns the entity that was passed in, not the row as it was before, when at least one
        // row matched. It returns null when no row matched, and it never inserts.
        var oldTask: DownloadTaskEntity? = null
        // Every column is overwritten with the entity's values, and duplicate rows with the same
        // download_id are all updated.
        val result = database.update(
            TABLE_NAME, dLTaskEntity.toContentValues(), "${DownloadTaskEntity.COLUMN_DOWNLOAD_ID}=?",
            arrayOf(dLTaskEntity.download_id.toString())
        )
        if (result > 0) {
            oldTask = dLTaskEntity
        }
        return oldTask
    }

    /**
     * Gives true only when exactly one row went away, so duplicates are all deleted yet the call
     * reports false.
     */
    fun deleteTaskById(id: Int): Boolean {
        return database.delete(
            TABLE_NAME,
            "${DownloadTaskEntity.COLUMN_DOWNLOAD_ID}=?",
            arrayOf(id.toString())
        ) == 1
    }

    fun closeDatabase() {
        // Reading isOpen initialises the lazy property, so calling this before any other method
        // opens the database just to close it.
        if (database.isOpen) {
            database.close()
        }
    }
}
