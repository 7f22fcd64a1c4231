/*
 * Lets a user change their password by typing the old one and the new one twice. initView wires
 * three show/hide toggles, a live tip under each field and the submit button. Submit runs local
 * checks in initMultiStateView before calling modifyPassword. On success the stored user info is
 * flagged as having a password and the screen closes. A set-password event arriving through the
 * event bus also closes it.
 */
package com.lorvivik.mwzs.ui.user.login.pwd.modify

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import com.lorvivik.mwzs.R
import com.lorvivik.mwzs.common.UserInfoManager
import com.lorvivik.mwzs.common.toast
import com.lorvivik.mwzs.entity.event.Event
import com.lorvivik.mwzs.ext.addTextWatcher
import com.lorvivik.mwzs.ext.isValidPassword
import com.lorvivik.mwzs.ext.setPasswordVisibility
import com.lorvivik.mwzs.network.RetrofitHelper
import com.lorvivik.mwzs.network.observer.LoadingObserver
import com.lorvivik.mwzs.network.RxTransformers
import com.lorvivik.mwzs.ui.base.BaseActivity
import kotlinx.android.synthetic.main.activity_modify_pwd.*

/**
 * 修改密码
 */
class ModifyPwdActivity : BaseActivity(){
	override fun isBaseLayoutEnabled(): Boolean = true

	override fun isStatusBarEnabled(): Boolean = true

	// Needed for onEventBus to receive the set-password event.
	override fun isEventBusEnabled(): Boolean = true

	/**
	 *  原密码显示状态：显示true 隐藏false，默认隐藏*/
	private var pwdVisible: Boolean = false
	/**
	 *  新密码显示状态：显示true 隐藏false，默认隐藏*/
	private var newPwdVisible: Boolean = false
	/**
	 *  确认密码显示状态：显示true 隐藏false，默认隐藏*/
	private var confirmPwdVisible: Boolean = false

	override fun getLayoutId(): Int = R.layout.activity_modify_pwd

	// Any event with isSetPwdEvent true finishes this screen, whichever screen sent it.
	override fun onEventBus(event: Event<Any>) {
		if (event.isSetPwdEvent) {
			finish()
		}
	}

	override fun initView() {
		setCenterTitle("修改密码")

		et_pwd.setOnFocusChangeListener { _, _ -> }
		et_pwd.requestFocus()
		et_pwd.isFocusable = true
		et_pwd.isFocusableInTouchMode = true
		et_new_pwd.setOnFocusChangeListener { _, _ -> }
		et_confirm_new_pwd.setOnFocusChangeListener { _, _ -> }

		// Each toggle flips its own flag, applies it to the field and the icon, and puts the
		// cursor back at the end of the text.
		iv_pwd_visible.setOnClickListener {
			pwdVisible = !pwdVisible
			et_pwd.setPasswordVisibility(pwdVisible)
			(it as ImageView).setImageResource(if (pwdVisible) R.drawable.ic_pwd_visible else R.drawable.ic_pwd_invisible)
			et_pwd.setSelection(et_pwd.length())
		}
		iv_new_pwd_visible.setOnClickListener {
			newPwdVisible = !newPwdVisible
			et_new_pwd.setPasswordVisibility(newPwdVisible)
			(it as ImageView).setImageResource(if (newPwdVisible) R.drawable.ic_pwd_visible else R.drawable.ic_pwd_invisible)
			et_new_pwd.setSelection(et_new_pwd.length())

		}
		iv_confirm_pwd_visible.setOnClickListener {
			confirmPwdVisible = !confirmPwdVisible
			et_confirm_new_pwd.setPasswordVisibility(confirmPwdVisible)
			(it as ImageView).setImageResource(if (confirmPwdVisible) R.drawable.ic_pwd_visible else R.drawable.ic_pwd_invisible)
			et_confirm_new_pwd.setSelection(et_confirm_new_pwd.length())
		}

		et_pwd.addTextWatcher {
			afterTextChanged {
				val content = it?.toString() ?: ""
				// The tip hides only when isValidPassword(false) accepts the text. The length
				// message is written only below 6 characters, so "abc" shows it. A longer but
				// rejected entry shows whatever text the tip last held.
				tv_pwd_tips.visibility = if (content.isValidPassword(false)) View.INVISIBLE else View.VISIBLE
				if (content.length < 6) {
					tv_pwd_tips.text = "密码长度6-16位"
				}
			}
		}

		et_new_pwd.addTextWatcher {
			afterTextChanged {
				val content = it?.toString() ?: ""
				tv_new_pwd_tips.visibility = if (content.isValidPassword(false)) View.INVISIBLE else View.VISIBLE
				if (content.length < 6) {
					tv_new_pwd_tips.text = "密码长度6-16位"
				}
			}
		}

		et_confirm_new_pwd.addTextWatcher {
			afterTextChanged {
				val content = it?.toString() ?: ""
				tv_confirm_pwd_tips.visibility = if (content.isValidPassword(false)) View.INVISIBLE else View.VISIBLE
				if (content.length < 6) {
					tv_confirm_pwd_tips.text = "密码长度6-16位"
				}
			}
		}

		// Submit goes through initMultiStateView, which sends nothing until its checks pass.
		tv_set.setOnClickListener {
			initMultiStateView()
		}

		val userManager = UserInfoManager.getInstance()

		// Users without a stored mobile number don't see the link to the mobile-based change
		// screen.
		if (userManager.userInfo.mobile.isEmpty()) {
			tv_to_modify_pwd_by_mobile.visibility = View.GONE
		}

		tv_to_modify_pwd_by_mobile.setOnClickListener {
			val context: Context = this
			context.startActivity(Intent(context, ModifyPwdByMobileActivity::class.java))
		}
	}

	private fun initMultiStateView() {
		// Values are trimmed before checking and sending. The checks run in this order: old, new,
		// confirm, then match. The first failure shows a toast and returns.
		val pwd = et_pwd.text.toString().trim()
		if (pwd.isEmpty()) {
			toast("请输入原密码")
			return
		}

		val newPwd = et_new_pwd.text.toString().trim()
		if (newPwd.isEmpty()) {
			toast("请输入新密码")
			return
		}

		val confirmPwd = et_confirm_new_pwd.text.toString().trim()
		if (confirmPwd.isEmpty()) {
			toast("请输入确认密码")
			return
		}

		if (confirmPwd != newPwd) {
			toast("两次输入密码不一致")
			return
		}

		// The trimmed old, new and confirm values are sent. Errors pass through errorHandler, then
		// schedulerTransformer picks the threads. onPreSuccess is the success path of
		// LoadingObserver.
		val disposable = RetrofitHelper.getInstance().api.modifyPassword(pwd, newPwd, confirmPwd)
				.compose(RxTransformers.errorHandler())
				.compose(RxTransformers.schedulerTransformer())
				.subscribeWith(object : LoadingObserver<Any>() {
					override fun onPreSuccess() {
						toast("修改成功")
						val userInfo = UserInfoManager.getInstance().userInfo
						// The user info is flagged and then assigned back through the manager's
						// setter, so the manager holds the change.
						userInfo.setPwd(true)
						UserInfoManager.getInstance().userInfo = userInfo
						finish()
					}
				})

		// The subscription is kept in the activity's disposables collection.
		disposables.add(disposable)
	}
}
