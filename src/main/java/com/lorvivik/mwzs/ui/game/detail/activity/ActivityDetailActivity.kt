package com.lorvivik.mwzs.ui.game.detail.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.ViewGroup
import android.webkit.WebView
import com.lorvivik.mwzs.R
import com.lorvivik.mwzs.ext.gone
import com.lorvivik.mwzs.ext.initWebSettings
import com.lorvivik.mwzs.entity.ActivityEntity
import com.lorvivik.mwzs.network.RxTransformers
import com.lorvivik.mwzs.network.base.DataObserver
import com.lorvivik.mwzs.network.client.RetrofitClient
import com.lorvivik.mwzs.ui.base.BaseActivity
import com.lorvivik.mwzs.ui.witget.state.SimpleMultiStateView
import com.lorvivik.mwzs.utils.DateUtils
import com.lorvivik.mwzs.utils.DensityUtils
import com.lorvivik.mwzs.utils.Md5Utils
import kotlinx.android.synthetic.main.activity_activity_detail.*

class ActivityDetailActivity : BaseActivity() {


    private var webView: WebView? = null


    // Unlike the list adapter's colours, these have no alpha prefix, so the detail tag is fully
    // opaque.
    private val levelColors = mapOf(
        1 to "#FF7A00",
        2 to "#00DABF",
        3 to "#A870FF",
        4 to "#0092FF",
        5 to "#F7B500"
    )

    override fun getMultiStateView(): SimpleMultiStateView = stateView

    override fun initView2() {
        setCenterTitle("详情")
    }

    override fun initViews() {
        initMultiStateView()
    }

    override fun onReload2() {
        initMultiStateView()
    }

    private fun initMultiStateView() {
        // A passed entity, which the list sends only for level-0 notices, is shown directly and no
        // network request is made.
        val activityEntity = intent.getSerializableExtra("activityEntity") as? ActivityEntity
        if (activityEntity != null) {
            hideLoading()
            mw_tv_title.text = activityEntity.title
            mw_tv_time.text = activityEntity.add_time
            mw_tv_tag.gone()
            // This path skips addHtmlStyles here, but showContent applies it anyway.
            showContent(activityEntity.content)
        } else {
            val activity_id = intent.getStringExtra("activityId")
            val sdk_game_id = intent.getStringExtra("sdkGameId")

            // Signature is the MD5 of "appid=<game>&activity_id=<id>" followed directly by the
            // client key, with no separator before the key.
            val md5 = Md5Utils.md5("appid=$sdk_game_id&activity_id=$activity_id${intent.getStringExtra("sdkClientKey")}")
            disposables.add(
                RetrofitClient.apiService.getActivityDetail(activity_id, sdk_game_id, md5)
                    .compose(RxTransformers.errorHandler())
                    .compose(RxTransformers.schedulerTransformer())
                    .subscribeWith(object : DataObserver<ActivityEntity>() {
                        override fun onData(data: ActivityEntity) {
                            hideLoading()
                            showEntity(data)
                        }

                        // Loading is hidden after the base error handling so the spinner never
                        // stays up on failure.
                        override fun onError(e: Throwable) {
                            super.onError(e)
                            hideLoading()
                        }
                    })
            )
        }
    }

    override fun isBaseLayoutEnabled(): Boolean = true


    private fun showEntity(data: ActivityEntity) {
        mw_tv_title.text = data.title
        mw_tv_time.text = StringBuilder().apply {
            if (data.level != 0) {
                append("发布时间：")
                // For non-notice levels add_time holds a numeric timestamp; a non-numeric value
                // makes toLong throw.
                append(DateUtils.formatDate(data.add_time.toLong(), "yyyy-MM-dd HH:mm:ss"))
            } else {
                append("发布时间：")
                append(data.add_time)
            }
        }

        mw_tv_tag.background = createTagBackground(levelColors[data.level])
        mw_tv_tag.text = when (data.level) {
            1 -> "节日活动"
            2 -> "开服活动"
            3 -> "其它活动"
            4 -> "转游活动"
            5 -> "充值活动"
            else -> "公告"
        }

        // Content is styled here and again inside showContent, so img and p tags receive the style
        // attribute twice.
        showContent(addHtmlStyles(data.content))
    }

    private fun createTagBackground(color: String?): GradientDrawable {
        return GradientDrawable().apply {
            setColor(Color.parseColor(color ?: "#2D9E98"))
            cornerRadius = DensityUtils.dp2px(self, 2f).toFloat()
        }
    }

    private fun addHtmlStyles(content : String): String {
        val s = content
            .replace("<img", "<img style=\"display:        ;max-width:100%;\"", false)
            .replace("<p", "<p style=\"margin:0 auto;\"", false)
        return s
    }

    private fun showContent(content: String) {
        // Drops whatever sits at index 0 before inserting the new WebView there, so reloads
        // replace the old view rather than stacking; this expects index 0 to exist.
        fl_webView.removeViewAt(0)
        webView = WebView(self)

        webView?.isVerticalScrollBarEnabled = false
        //初始化设置
        webView?.apply { initWebSettings(this) }
        // CSS_STYLE is placed before the body so every paragraph defaults to grey text.
        webView?.loadDataWithBaseURL(null, CSS_STYLE + addHtmlStyles(content), "text/html", "utf-8", null)

        fl_webView.addView(webView, 0, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))

    }

    override fun getLayoutId(): Int = R.layout.activity_activity_detail


    companion object Launcher {
        private const val CSS_STYLE = "<style>p {color:#666666;} </style>"


        /**
         * 开始启动活动页面
         *
         * @param context    : 启动方的上下文
         * @param activityId : 活动id
         */
        fun launch(context: Context, activityId: String, sdkGameId: String, sdkClientKey: String, activityEntity: ActivityEntity? = null) {
            context.startActivity(Intent(context, ActivityDetailActivity::class.java).apply {
                putExtra("activityId", activityId)
                putExtra("sdkGameId", sdkGameId)
                putExtra("sdkClientKey", sdkClientKey)
                // A null entity makes the detail screen fetch by id instead.
                putExtra("activityEntity", activityEntity)
            })
        }
    }
}
