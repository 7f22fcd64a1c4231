/*
 * Wraps the kaifu info request as a no-argument function object: each invocation asks
 * RetrofitClient for the API service and returns a new getKFInfo Observable.
 */
package com.lorvivik.mwzs.ui.game.detail.info

import com.lorvivik.mwzs.entity.DataResp
import com.lorvivik.mwzs.entity.KFEntity
import com.lorvivik.mwzs.network.client.RetrofitClient
import io.reactivex.Observable

internal object KaifuRequestSupplier : () -> Observable<DataResp<KFEntity>> {

    override fun invoke(): Observable<DataResp<KFEntity>> {

        return createRequest()
    }

    fun createRequest(): Observable<DataResp<KFEntity>> {
        val apiService = RetrofitClient.getApiService()


        return apiService.getKFInfo()
    }

}
