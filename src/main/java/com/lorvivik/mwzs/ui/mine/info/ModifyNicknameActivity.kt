/*
 * Edits the nickname shown from the caller's extra and submits it with updateUserInfo. It returns
 * the new value to the calling activity only after the request succeeds.
 */
package com.lorvivik.mwzs.ui.mine.info

import android.app.Activity
import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import com.lorvivik.mwzs.R
import com.lorvivik.mwzs.common.toast
import com.lorvivik.mwzs.entity.ModifyUserInfoEntity
import com.lorvivik.mwzs.ext.toRequestBody
import com.lorvivik.mwzs.network.RetrofitHelper
import com.lorvivik.mwzs.network.RxTransformers
import com.lorvivik.mwzs.network.observer.LoadingObserver
import com.lorvivik.mwzs.ui.base.BaseActivity

/**
 * 修改昵称：提交后进入审核，结果里带回新昵称（"nickname"）
 */
class ModifyNicknameActivity : BaseActivity() {

    companion object {
        /**
         * Callers should compare this code in onActivityResult to pick up the "nickname" extra.
         */
        const val REQUEST_CODE = 101

        fun start(activity: Activity, nickname: String) {
            activity.startActivityForResult(Intent(activity, ModifyNicknameActivity::class.java)
                    .putExtra("nickname", nickname), REQUEST_CODE)
        }
    }

    override fun isBaseLayoutEnabled(): Boolean = true

    override fun getLayoutId3(): Int = R.layout.activity_modify_nickname

    override fun initView2() {
        setCenterTitle("修改昵称")
        val etNickname = findViewById<EditText>(R.id.et_nickname)
        etNickname.setText(intent.getStringExtra("nickname"))
        // Places the cursor after the prefilled nickname.
        etNickname.setSelection(etNickname.text.length)
        findViewById<TextView>(R.id.tv_save).setOnClickListener {
            val nickname = etNickname.text.toString().trim()
            // The text is trimmed first, so input made only of spaces is rejected like empty
            // input.
            if (nickname.isEmpty()) {
                toast("请输入昵称")
            } else {
                submitNickname(nickname)
            }
        }
    }

    private fun submitNickname(nickname: String) {
        // The nickname is sent as a request body under the "new_nickname" key. The subscription is
        // kept in disposables so it can be disposed with the page.
        disposables.add(RetrofitHelper.userApi.sdkApi.updateUserInfo(hashMapOf("new_nickname" to nickname.toRequestBody()))
                .compose(RxTransformers.errorHandler())
                .compose(RxTransformers.schedulerTransformer())
                .subscribeWith(object : LoadingObserver<ModifyUserInfoEntity>() {
                    override fun onDataReady(t: ModifyUserInfoEntity) {
                        toast("昵称已提交审核")
                        // The result carries the locally submitted nickname, not a value read from
                        // the response.
                        setResult(Activity.RESULT_OK, Intent().putExtra("nickname", nickname))
                        finish()
                    }
                }))
    }
}
