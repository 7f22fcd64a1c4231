/*
 * Stores five lists as JSON strings, one per key, in a shared preference file. Every read parses
 * the whole list with Gson, and every change reads the list, edits it and writes it all back. The
 * tag history and the ignored games put the newest entry first and drop duplicates by id, while pk
 * tasks are appended at the end and deduplicated by package and URL.
 */
package com.lorvivik.mwzs.utils.cache

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lorvivik.mwzs.SLApp
import com.lorvivik.mwzs.entity.DeepLinkEntity
import com.lorvivik.mwzs.entity.GameItemEntity
import com.lorvivik.mwzs.entity.TagEntity
import java.lang.reflect.Type

/**
 * Lists kept as JSON in the app's preference file ("mowan", the file AppPreferences uses, so
 * AppPreferences.clearInterestGameTags clears the interest tags stored here).
 */
object TagCache {

    private const val PREFS_NAME = "mowan"
    private const val KEY_INTEREST_TAGS = "interest_game_tas"
    private const val KEY_MY_TAGS = "my_game_tags"
    private const val KEY_TAG_HISTORY = "tag_history"
    private const val KEY_IGNORE_UPDATE = "ignore_update_list"
    private const val KEY_PK_TASKS = "pk_task_list"

    /** The history keeps the latest eight tags, newest first. */
    private const val TAG_HISTORY_SIZE = 8

    private val gson = Gson()

    private val prefs: SharedPreferences
        get() = SLApp.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * A missing key and JSON that no longer parses both give null; the getters then either
     * substitute an empty list or pass the null on.
     */
    private fun <T> readList(key: String, type: Type): ArrayList<T>? {
        val json = prefs.getString(key, null) ?: return null
        return try {
            gson.fromJson<ArrayList<T>>(json, type)
        } catch (e: Exception) {
            null
        }
    }

    private fun writeList(key: String, list: List<*>) {
        // apply saves in the background; a read right after still sees the new value through the
        // in-memory preferences.
        prefs.edit().putString(key, gson.toJson(list)).apply()
    }

    /**
     * The TypeToken keeps the element type that erasure would drop, so Gson builds TagEntity
     * objects instead of maps.
     */
    private val tagListType: Type = object : TypeToken<ArrayList<TagEntity>>() {}.type
    private val gameListType: Type = object : TypeToken<ArrayList<GameItemEntity>>() {}.type
    private val deepLinkListType: Type = object : TypeToken<ArrayList<DeepLinkEntity>>() {}.type

    /** Tags picked on the first-run guide; empty when none were picked. */
    fun getInterestTags(): ArrayList<TagEntity> = readList(KEY_INTEREST_TAGS, tagListType) ?: ArrayList()

    val interestTags: ArrayList<TagEntity>
        /**
         * The JvmName keeps this getter from clashing with getInterestTags() on the JVM; the same
         * holds for myTags.
         */
        @JvmName("interestTagsValue") get() = getInterestTags()

    fun saveInterestTags(tags: List<TagEntity>) = writeList(KEY_INTEREST_TAGS, tags)

    /** The user's own tags; null until they were saved once. */
    fun getMyTags(): ArrayList<TagEntity>? = readList(KEY_MY_TAGS, tagListType)

    val myTags: ArrayList<TagEntity>?
        @JvmName("myTagsValue") get() = getMyTags()

    fun saveMyTags(tags: List<TagEntity>) = writeList(KEY_MY_TAGS, tags)

    /** Tags opened from the category screen, newest first. */
    fun getTagHistory(): ArrayList<TagEntity> = readList(KEY_TAG_HISTORY, tagListType) ?: ArrayList()

    /**
     * Moves a tag already in the history to the front instead of listing it twice.
     */
    fun saveTagHistory(tag: TagEntity) {
        val history = getTagHistory()
        history.removeAll { it.tag_id == tag.tag_id }
        history.add(0, tag)
        writeList(KEY_TAG_HISTORY, history.take(TAG_HISTORY_SIZE))
    }

    /** Games whose update the user chose to ignore. */
    fun getIgnoreList(): ArrayList<GameItemEntity> = readList(KEY_IGNORE_UPDATE, gameListType) ?: ArrayList()

    /**
     * Replaces an entry of the same game, so its latest ignored version code is kept.
     */
    fun addIgnoredItem(item: GameItemEntity) {
        val list = getIgnoreList()
        // Matching is by id only, so a newer entry replaces the old one whatever its other fields
        // hold.
        list.removeAll { it.id == item.id }
        list.add(0, item)
        writeList(KEY_IGNORE_UPDATE, list)
    }

    fun removeIgnoredItem(item: GameItemEntity) {
        val list = getIgnoreList()
        // Nothing is written when the game was not in the list.
        if (list.removeAll { it.id == item.id }) {
            writeList(KEY_IGNORE_UPDATE, list)
        }
    }

    /**
     * Deep-link download tasks waiting for their install report; the same package and URL are
     * kept once.
     */
    fun addPkTask(task: DeepLinkEntity) {
        val list = getPkTaskIds()
        list.removeAll { it.package_name == task.package_name && it.target_url == task.target_url }
        // The task is appended at the end, so a repeated task moves behind the others.
        list.add(task)
        writeList(KEY_PK_TASKS, list)
    }

    fun getPkTaskIds(): ArrayList<DeepLinkEntity> = readList(KEY_PK_TASKS, deepLinkListType) ?: ArrayList()
}
