package com.lorvivik.mwzs.ui.game.detail.info

import com.lorvivik.mwzs.entity.DataResp
import com.lorvivik.mwzs.entity.KFEntity
import com.lorvivik.mwzs.network.client.RetrofitClient
import io.reactivex.Observable as ab

/**
 * Works as a function value, so a caller can invoke the object directly to build a new server-info
 * request.
 */
internal object KaifuRequestSupplier : () -> ab<DataResp<KFEntity>> {

    override fun invoke(): ab<DataResp<KFEntity>> {

        return createRequest()
    }

    fun createRequest(): ab<DataResp<KFEntity>> {
        val apiService = RetrofitClient.getApiService()


        return apiService.getKFInfo()
    }

}
