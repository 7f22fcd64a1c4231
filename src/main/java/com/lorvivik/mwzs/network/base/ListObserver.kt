/*
 * Unwraps a paged DataResp<ListPagerEntity> and passes its fields to callbacks in a fixed order:
 * onPreSuccess, onTotal, onUpdateDate, onList, onNoReadTotal, then onHasMore. Only onList is
 * abstract, and errors fall through to BaseObserver's shared handling.
 */
package com.lorvivik.mwzs.network.base

import com.lorvivik.mwzs.entity.DataResp
import com.lorvivik.mwzs.entity.ListPagerEntity

/**
 * 分页列表数据的统一处理
 */
abstract class ListObserver<T> : BaseObserver<Any>() {

    override fun onNext(t: Any) {
        handleListResponse(t as DataResp<ListPagerEntity<T>>)
    }

    open fun handleListResponse(t: DataResp<ListPagerEntity<T>>) {
        onPreSuccess()

        onTotal(t.data.total)
        onUpdateDate(t.data.update_date)
        val list = t.data.list
        if (list != null) {
            onList(list)
        } else {
            //列表为空时传入空列表，外层无需判空
            onList(ArrayList())
        }
        onNoReadTotal(t.data.no_read_total)
        // has_more is an integer flag: only 1 means more pages, so 0 or any other value gives
        // false.
        onHasMore(t.data.has_more == 1)
    }

    override fun onComplete() {}

    /**
     * 总数量
     */
    open fun onTotal(total: Int) {}

    /**
     * 列表数据
     */
    protected abstract fun onList(result: List<T>)

    /**
     * 时间
     */
    open fun onUpdateDate(updateDate: Long) {}

    /**
     * 有无更多
     */
    open fun onHasMore(hasMore: Boolean) {}

    /**
     * 未读数
     */
    open fun onNoReadTotal(total: Int) {}

    /**
     * 原始返回数据
     */
    open fun onRawResponse(response: DataResp<ListPagerEntity<T>>) {

    }


    open fun onPreSuccess() {

    }
}
