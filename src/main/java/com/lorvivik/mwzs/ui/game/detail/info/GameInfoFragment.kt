/*
 * Shows a game's detail info from the GameInfo passed in through newInstance. It fills text
 * fields, a screenshot and video strip, a list of download editions, optional HTML sections
 * inflated from ViewStubs, and a horizontal list of similar games. initView builds the lists and
 * initData then fills them through bindGameInfo, so views exist before data is bound. The
 * similar-games adapter holds shared row state that event-bus events and the reservation list
 * loaded after login update in place. The screenshot strip measures its first image once and
 * stores the size in imageWidth and imageHeight, which the image adapter reads for every row.
 */
package com.lorvivik.mwzs.ui.game.detail.info

import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.view.ViewStub
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ruffian.library.widget.RTextView
import com.lorvivik.libumeng.UMengHelper
import com.lorvivik.mwzs.R
import com.lorvivik.mwzs.SLApp
import com.lorvivik.mwzs.utils.AppUtils.isAppInBackground
import com.lorvivik.mwzs.common.isNotEmptyText
import com.lorvivik.mwzs.common.checkCanDownload as isValidUrl
import com.lorvivik.mwzs.common.loadUrlPlaceHolder
import com.lorvivik.mwzs.entity.CouponEntity
import com.lorvivik.mwzs.entity.GameInfo
import com.lorvivik.mwzs.entity.ImagePreviewInfo
import com.lorvivik.mwzs.entity.KFEntity
import com.lorvivik.mwzs.entity.YYGameEntity
import com.lorvivik.mwzs.entity.event.Event
import com.lorvivik.mwzs.entity.event.UnzipEventData
import com.lorvivik.mwzs.entity.event.YYEventData
import com.lorvivik.mwzs.network.RetrofitHelper
import com.lorvivik.mwzs.network.RxTransformers
import com.lorvivik.mwzs.network.base.ListObserver
import com.lorvivik.mwzs.ui.base.BaseFragment
import com.lorvivik.mwzs.ui.base.adapter.BaseSingleItemAdapter
import com.lorvivik.mwzs.ui.base.dialog.CommonDialog
import com.lorvivik.mwzs.ui.base.dialog.FlexDialog
import com.lorvivik.mwzs.ui.download.game.DownloadViewUtils
import com.lorvivik.mwzs.ui.download.manager.DownloadManagerActivity
import com.lorvivik.mwzs.ui.game.adapter.GameHorAdapter
import com.lorvivik.mwzs.ui.game.detail.GameDetailActivity
import com.lorvivik.mwzs.ui.witget.DownloadButton
import com.lorvivik.mwzs.ui.witget.ExpandableTextView
import com.lorvivik.mwzs.ui.witget.MediumBoldTextView
import com.lorvivik.mwzs.ui.witget.recyclerview.decoration.SpacesItemDecoration
import com.lorvivik.mwzs.utils.AppUtils
import com.lorvivik.mwzs.utils.DensityUtils
import com.lorvivik.mwzs.utils.DialogUtils
import com.lorvivik.mwzs.utils.Logger2
import com.lorvivik.mwzs.utils.PermissionUtils
import com.bumptech.glide.Glide
import com.lorvivik.mwzs.utils.stripHtml
import kotlinx.android.synthetic.main.fragment_game_info.*

/**
 * 游戏信息内容 Fragment
 */
class GameInfoFragment : BaseFragment() {
    override fun getLayoutId() = R.layout.fragment_game_info
    // Set in onAttach only when the host context implements YyGameIdsListener; otherwise it stays
    // null and reserved ids are not reported.
    private var listener: YyGameIdsListener? = null

    // Expects arguments written by newInstance; with no arguments or a different type under
    // KEY_GAME_INFO, the non-null cast throws on first access.
    private val gameInfo: GameInfo by lazy {
        arguments?.getSerializable(KEY_GAME_INFO) as GameInfo
    }

    private val imageAdapter: DetailImageAdapter by lazy {
        DetailImageAdapter()
    }
    private val downloadListAdapter: DownloadListAdapter by lazy {
        DownloadListAdapter(R.layout.item_game_info_download_list).apply {
            onItemChildClickListener = DownloadListChildClickListener(this, this@GameInfoFragment)
        }
    }
    // Gets an empty list in initView and is not attached to any RecyclerView here.
    private val couponAdapter = CouponAdapter(R.layout.item_game_info_coupon)
    // A var because initView replaces it with a new instance for each created view, copying the
    // rows already held.
    private var similarAdapter: GameHorAdapter = GameHorAdapter()
    // Width and height shared by all screenshot rows, in pixels. They stay null until bindThumbs
    // has measured the first thumb, and DetailImageAdapter then falls back to measuring each row
    // itself.
    private var imageWidth: Int? = null
    private var imageHeight: Int? = null

    override fun isLazyEnabled(): Boolean {
        return true
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity receives the reserved game ids found by loadYyGames.
        if (context is YyGameIdsListener) {
            listener = context
        }
    }

    override fun onEventBus(event: Event<Any>) {
        when {
            event.isDeleteDownloadEvent() -> { // 删除下载
                similarAdapter.notifyDataSetChanged()
                // The delete event carries a list of game ids; each similar-game row whose id is
                // in it is redrawn.
                val ids = event.eventData as ArrayList<*>
                similarAdapter.data.forEachIndexed { index, gameItemEntity ->
                    if (ids.contains(gameItemEntity.id)) {
                        similarAdapter.notifyItemChanged(index)
                    }
                }
            }

            event.isUnzipEvent() -> {
                val unzipEventData = event.eventData as UnzipEventData
                // START opens the unzip dialog. COMPLETE and ERROR refresh the download button of
                // the row with the same downloadId. Any other state is ignored.
                when (unzipEventData.unzipState) {
                    UnzipEventData.UnzipState.START -> {
                        DialogUtils.showUnzipDialog(mActivity, unzipEventData.gameId, unzipEventData.gameName)
                    }
                    UnzipEventData.UnzipState.COMPLETE, UnzipEventData.UnzipState.ERROR -> {
                        for (index in 0 until similarAdapter.data.size) {
                            if (similarAdapter.data[index].downloadId == unzipEventData.downloadId) {
                                // A matching row with no visible button is skipped; later rows
                                // and the error dialog are still handled.
                                val downloadButton = similarAdapter.getViewByPosition(similarAdapter.headerLayoutCount + index, com.lorvivik.mwgame.R.id.btn_download) as? DownloadButton
                                        ?: continue
                                DownloadViewUtils.updateCompleted(downloadButton)
                            }
                        }
                        // The error dialog is shown only for ERROR and only when the event asks
                        // for it, after the buttons are updated.
                        if (UnzipEventData.UnzipState.ERROR == unzipEventData.unzipState && unzipEventData.showUnzipErrorDialog) {
                            DialogUtils.showUnzipErrorDialog(mActivity)
                        }
                    }
                    else -> {
                    }
                }

            }

            event.isYyGameEvent() -> { // 游戏预约事件
                val yyEventData = event.eventData as YYEventData
                val gameId = yyEventData.gameId
                // Only rows without an apk_url take the reservation flag from the event, so
                // downloadable games keep their button state.
                similarAdapter.data.forEachIndexed { index, gameItemEntity ->
                    if (gameId == gameItemEntity.id && gameItemEntity.apk_url.isEmpty()) {
                        gameItemEntity.isYyGame = yyEventData.isYY
                        similarAdapter.notifyItemChanged(similarAdapter.headerLayoutCount + index)
                    }
                }
            }

            event.isLogout() -> {
                // On logout, reserved rows without an apk_url are cleared so they no longer show
                // as reserved for the signed-out user.
                similarAdapter.data.forEachIndexed { index, gameItemEntity ->
                    if (gameItemEntity.isYYGame() && gameItemEntity.isReservation() && gameItemEntity.apk_url.isEmpty()) {
                        gameItemEntity.isYyGame = false
                        similarAdapter.notifyItemChanged(similarAdapter.headerLayoutCount + index)
                    }
                }
            }

            event.isLoginSuccess() -> {
                loadYyGames()
            }
        }
    }

    private fun loadYyGames() {
        // Fetches the user's reservation list on the disposables of the fragment, with the shared
        // scheduler and error transformers applied.
        disposables.add(RetrofitHelper.getInstance().getSdkApi().getMomentCollectList()
                .compose(RxTransformers.schedulerTransformer()).compose(RxTransformers.errorHandler())
                .subscribeWith(object : ListObserver<YYGameEntity>() {
                    override fun onList(list: List<YYGameEntity>) {
                        // Duplicate game_id values collapse in the set. The host receives the same
                        // set that marks the rows.
                        val gameIds = hashSetOf<String>()
                        list.forEach { yyGameEntity ->
                            gameIds.add(yyGameEntity.game_id)
                        }
                        listener?.onYyGameIds(gameIds)
                        // This only sets the flag to true; rows missing from the list keep their
                        // current value.
                        similarAdapter.data.forEachIndexed { index, gameItemEntity ->
                            if (gameIds.contains(gameItemEntity.id)) {
                                gameItemEntity.isYyGame = true
                                similarAdapter.notifyItemChanged(similarAdapter.headerLayoutCount + index)
                            }
                        }
                    }
                }))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with register in initView, so each adapter instance is unregistered when its view
        // is torn down.
        similarAdapter.unregister(mActivity)
        UMengHelper.releaseShare(mActivity)
    }

    override fun initView() {
        // 礼券全部设置
        val list = arrayListOf<CouponEntity>()
        couponAdapter.setNewData(list)
        // The screenshot strip scrolls horizontally with 3 spacing, and nested scrolling is off so
        // it does not take scroll from the parent.
        rv_jt.apply {
            adapter = imageAdapter
            isNestedScrollingEnabled = false
            layoutManager = LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false)
            addItemDecoration(SpacesItemDecoration(3, 0))
        }


        // Download editions are a vertical list; taps on a row's download button reach
        // DownloadListChildClickListener.
        rv_download.layoutManager = LinearLayoutManager(mActivity)
        rv_download.adapter = downloadListAdapter

        rv_like.apply {
            layoutManager = LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false)
            isNestedScrollingEnabled = false
            addItemDecoration(SpacesItemDecoration(14, 0))
        }

        // Each view gets its own adapter, keeping the rows already loaded.
        similarAdapter = GameHorAdapter().apply { setNewData(similarAdapter.data) }
        similarAdapter.apply {
            onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
                override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                    // position indexes data directly, so the click opens the detail screen of that
                    // similar game.
                    GameDetailActivity.start(mActivity, data[position].id, data[position].catid)
                }
            }
            // Binding to rv_like also sets the RecyclerView's adapter. getViewByPosition in
            // onEventBus relies on this binding to find row views.
            bindToRecyclerView(rv_like)
        }
        similarAdapter.register(mActivity)
    }

    override fun initData() {
        // Runs after initView, so the adapters, list views and ViewStubs used by bindGameInfo
        // already exist.
        bindGameInfo()
    }

    private fun downloadGame(entity: GameInfo.TitleUrlEntity) {
        // Nothing happens unless checkCanDownload, imported here as isValidUrl, accepts the
        // edition's url.
        if (entity.url.isValidUrl(mActivity)) {
            PermissionUtils.permission(Manifest.permission_group.STORAGE).setPermissionCallback(object : PermissionUtils.PermissionCallback {
                // The permission dialog appears only when some permission was denied permanently;
                // a plain denial does nothing.
                override fun onDenied(deniedForeverList: MutableList<String>?, deniedList: MutableList<String>?) {
                    if (!deniedForeverList.isNullOrEmpty()) {
                        DialogUtils.showPermissionDialog(mActivity)
                    }
                }

                override fun onGranted(grantedList: MutableList<String>?) {
                    // The download manager screen is opened before the task is added, both with
                    // and without the confirm dialog.
                    DownloadManagerActivity.start(mActivity)
                    // When the download confirm (Wi-Fi only) setting is on and the app is in the
                    // foreground, the task is only added after confirmation. The confirmation
                    // clears the setting, so the dialog appears once.
                    if (SLApp.appCache.isDownloadConfirmEnabled() && !isAppInBackground(mActivity)) {
                        DialogUtils.showDownloadConfirmDialog(mActivity, callback = {
                            SLApp.appCache.setOnlyWifiDownload(false)
                            com.lorvivik.mwzs.ui.download.DownloadManager.getInstance().addTask(entity.toDBTaskEntity(gameInfo.id, gameInfo.catid, gameInfo.thumb, gameInfo.package_name, entity.game_type
                                    ?: ""))
                        })
                    } else {
                        // The task records the game's id, catid, thumb and package name; a null
                        // game_type is stored as an empty string.
                        com.lorvivik.mwzs.ui.download.DownloadManager.getInstance().addTask(entity.toDBTaskEntity(gameInfo.id, gameInfo.catid, gameInfo.thumb, gameInfo.package_name, entity.game_type
                                ?: ""))
                    }
                }
            }).request()
        }
    }

    private fun bindGameInfo() {
        // Resource entries change the description title and show the report section, whose title
        // opens showIllegalDialog.
        if (gameInfo.isMopanRes) {
            tv_game_desc.text = "资源介绍"
            tv_illegal_feedback_title.visibility = View.VISIBLE
            tv_illegal_feedback_content.visibility = View.VISIBLE
            tv_illegal_feedback_title.setOnClickListener { showIllegalDialog() }
        }
        // The list is set only when at least one edition exists; otherwise the download list keeps
        // no data. Original editions come first, then mod editions.
        if (!(gameInfo.original_edition.isNullOrEmpty() && gameInfo.mod_edition.isNullOrEmpty())) {
            val list = arrayListOf<GameInfo.TitleUrlEntity>()
            if (!gameInfo.original_edition.isNullOrEmpty()) {
                list.addAll(gameInfo.original_edition)
            }
            if (!gameInfo.mod_edition.isNullOrEmpty()) {
                // Each mod edition is tagged with game_type "1" before it joins the list, and
                // downloadGame passes that type into the task. Original editions keep their own
                // type.
                gameInfo.mod_edition.forEach { entity ->
                    entity.game_type = "1"
                }
                list.addAll(gameInfo.mod_edition)
            }
            downloadListAdapter.setNewData(list)
        }

        expand_text_view.setTextFromHtml(formatHtml(gameInfo.content))

        // 年龄
        tv_age.text = gameInfo.right_age_tips

        // 版本
        tv_version.text = gameInfo.version

        // 更新时间
        tv_update_time.text = gameInfo.updatetime

        // 大小
        tv_size.text = gameInfo.filesize

        // 要求
        tv_system_version.text = gameInfo.system_version

        // 发行商
        tv_publisher_name.text = "厂商"

        // An empty author name falls back to "互联网".
        tv_vendor.text = if (gameInfo.authorName.isNotEmpty()) gameInfo.authorName else "互联网"

        // 如果截图图片为空则隐藏
        if (gameInfo.jietu_list.isEmpty()) {
            rv_jt.visibility = View.GONE
        }

        // 视频封面按原顺序插在截图之前
        val thumbs = gameInfo.jietu_list.toMutableList()
        // For example, with videos [v1, v2] and screenshots [j1], reversing and inserting each at
        // 0 gives [v1, v2, j1]. The video thumbs keep their order ahead of the images, which
        // ThumbClickListener relies on.
        if (gameInfo.video_list.size > 0) {
            gameInfo.video_list.reversed().forEach {
                // Each video thumb carries the whole video list, so a click can open the video at
                // the clicked position.
                thumbs.add(0, GameInfo.Thumb(it.cover_pic, "", true, gameInfo.video_list))
            }
        }
        bindThumbs(thumbs)

        // 游戏特色
        if (gameInfo.game_feature.stripHtml().isNotEmptyText()) {
            // Each optional section is inflated from its ViewStub only when its HTML still has
            // text after stripHtml. A stub can be inflated once, and the local view shadows the
            // fragment's view for the lookups below.
            val viewStub: ViewStub = view!!.findViewById(R.id.vs_game_feature)
            val view = viewStub.inflate()
            val tvTitle: MediumBoldTextView = view.findViewById(R.id.title)
            // isMod is checked before isBT, so a game flagged as both gets the MOD title.
            tvTitle.text = if (gameInfo.isMod) "MOD游戏特色" else if (gameInfo.isBT) "BT游戏特色" else "游戏特色"
            val tvContent: ExpandableTextView = view.findViewById(R.id.expand_text_view)
            tvContent.setTextFromHtml(formatHtml(gameInfo.game_feature), true)
        }

        // 充返利
        if (gameInfo.rebateContent.stripHtml().isNotEmptyText()) {
            // The rebate section also shows a contact button that fetches customer service details
            // through KfClickListener.
            val viewStub: ViewStub = view!!.findViewById(R.id.vs_pay_welfare)
            val view = viewStub.inflate()
            val rebateContent = formatHtml(gameInfo.rebateContent)
            val tvContent: ExpandableTextView = view.findViewById(R.id.expand_text_view)
            tvContent.setTextFromHtml(rebateContent, true)

            val tvConnectKF: RTextView = view.findViewById(R.id.tv_connect_kf)
            tvConnectKF.visibility = View.VISIBLE
            view.findViewById<RTextView>(R.id.tv_connect_kf).setOnClickListener(KfClickListener(gameInfo, this))
        }

        // 更新说明
        if (gameInfo.updated_instruction.stripHtml().isNotEmptyText()) {
            val viewStub: ViewStub = view!!.findViewById(R.id.vs_update_desc)
            val view = viewStub.inflate()
            val tvContent: ExpandableTextView = view.findViewById(R.id.expand_text_view)
            tvContent.setTextFromHtml(formatHtml(gameInfo.updated_instruction))

            val tvTitle: MediumBoldTextView = view.findViewById(R.id.title)
            tvTitle.text = "更新内容"
        }

        // VIP 价格表
        if (gameInfo.vip_price.stripHtml().isNotEmptyText()) {
            val viewStub: ViewStub = view!!.findViewById(R.id.vs_vip)
            val view = viewStub.inflate()
            val tvContent: ExpandableTextView = view.findViewById(R.id.expand_text_view)
            tvContent.setTextFromHtml(formatHtml(gameInfo.vip_price))

            val tvTitle: MediumBoldTextView = view.findViewById(R.id.title)
            tvTitle.text = "VIP价格表"
        }
        // The similar list replaces the adapter data, and its heading is hidden when the list is
        // empty.
        similarAdapter.setNewData(gameInfo.similar_list)
        tv_like.visibility = if (gameInfo.similar_list.isEmpty()) View.GONE else View.VISIBLE
    }

    // Each tap logs the analytics event, then requests customer service info and opens a QQ chat
    // with the qq value returned.
    class KfClickListener(private val info: GameInfo, val fragment: GameInfoFragment) : View.OnClickListener {
        override fun onClick(v: View) {
            UMengHelper.onEvent(fragment.mActivity, "game_flsq_2")
            fragment.request<KFEntity> {
                onSuccess {
                    AppUtils.startQQChat(fragment.mActivity, it.qq)
                }
                api { RetrofitHelper.getInstance().getSdkApi().getKFInfo() }
            }
        }
    }

    // Each row shows an edition title, and its download button is registered for child clicks.
    class DownloadListAdapter(layoutResId: Int) : BaseSingleItemAdapter<GameInfo.TitleUrlEntity>(layoutResId) {
        override fun convert(helper: BaseViewHolder, item: GameInfo.TitleUrlEntity) {
            helper.setText(com.lorvivik.mwgame.R.id.tv_game_name, item.title)
                    .addOnClickListener(com.lorvivik.mwgame.R.id.tv_download)
        }
    }

    // The row is read from the adapter given at construction, which is the same adapter that
    // dispatches the click.
    class DownloadListChildClickListener(private val adapter: DownloadListAdapter, private val fragment: GameInfoFragment) : BaseQuickAdapter.OnItemChildClickListener {
        override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
            when (view.id) {
                com.lorvivik.mwgame.R.id.tv_download -> fragment.downloadGame(this.adapter.data[position])
            }
        }
    }

    class CouponAdapter(layoutResId: Int) : BaseSingleItemAdapter<CouponEntity>(layoutResId) {
        override fun convert(helper: BaseViewHolder, item: CouponEntity) {
        }
    }

    // An inner class, so it can read the fragment's imageWidth, imageHeight and mActivity.
    inner class DetailImageAdapter : BaseSingleItemAdapter<GameInfo.Thumb>(R.layout.item_game_detail_img) {

        override fun convert(helper: BaseViewHolder, item: GameInfo.Thumb) {
            val imageView = helper.getView<ImageView>(R.id.image)
            // The play icon shows only for video thumbs.
            helper.setGone(R.id.iv_video, item.isVideo())
            // Once bindThumbs has measured the first image, every row uses that size and loads
            // with a placeholder color.
            if (imageWidth != null && imageHeight != null) {
                val layoutParams = imageView.layoutParams
                layoutParams.width = imageWidth!!
                layoutParams.height = imageHeight!!
                imageView.layoutParams = layoutParams
                imageView.loadUrlPlaceHolder(item.url, R.color.image_placeholder, false)

            } else {
                // With no shared size, each row after the first measures its own bitmap; position
                // 0 gets no load in this branch.
                if (helper.adapterPosition > 0) {
                    Glide.with(mContext)
                            .asBitmap()
                            .load(item.url)
                            .into(object : CustomTarget<Bitmap>() {
                                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                                    val layoutParams = imageView.layoutParams
                                    // Portrait bitmaps get 244dp height and others 160dp. For
                                    // example, with a 1080x1920 bitmap, height 732px and minWidth
                                    // 300px, scale is 732/1920 = 0.38125 and width is 411, which
                                    // is above the minimum and is kept.
                                    val height: Int = DensityUtils.dp2px(mContext, if (resource.height > resource.width) 244f else 160f)
                                    val scale = height * 0.1 / (resource.height * 0.1)
                                    val width = (resource.width * scale).toInt()
                                    val minWidth = DensityUtils.dp2px(mActivity, 100f)
                                    layoutParams.width = if (width > minWidth) width else minWidth
                                    layoutParams.height = height

                                    Logger2.info(TAG, "imageViewHeight:" + imageView.height + ",scale:" + scale + ";toInt:" + width)
                                    imageView.layoutParams = layoutParams
                                    imageView.setImageBitmap(resource)

                                }

                                // A failed row gets a fixed 100dp by 200dp box with the error
                                // shape.
                                override fun onLoadFailed(errorDrawable: Drawable?) {
                                    Logger2.info(TAG, "onLoadFailed")
                                    val layoutParams = imageView.layoutParams
                                    layoutParams.width = DensityUtils.dp2px(mActivity, 100f)
                                    layoutParams.height = DensityUtils.dp2px(mActivity, 200f)
                                    imageView.layoutParams = layoutParams
                                    imageView.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.shape_game_detail_img_error))
                                }

                                override fun onLoadCleared(placeholder: Drawable?) {
                                }
                            })
                }
            }
        }

    }

    // The host receives the set of game ids the user has reserved each time the list loads.
    interface YyGameIdsListener {
        fun onYyGameIds(ids: HashSet<String>)
    }

    class ThumbClickListener(val fragment: GameInfoFragment, private val thumbs: List<GameInfo.Thumb>) : BaseQuickAdapter.OnItemClickListener {
        override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {

            // 判断点击的是否为视频，是的话,直接跳转播放
            if (fragment.imageAdapter.data[position].isVideo()) {
                fragment.imageAdapter.data[position].video_list?.let {
                    // Videos that must open outside the app first ask for confirmation; the OK
                    // button opens the browser through VideoJumpClickListener.
                    if (it[position].isToOutWeb()) {
                        CommonDialog.create(fragment.mActivity)
                                .withTitle("跳转提示")
                                .withMessage("视频需跳转第三方浏览器进行播放，请确认是否跳转？")
                                .withOkClickListener(VideoJumpClickListener(it, this, position))
                                .show()
                    } else {
                        VideoPlayActivity.start(fragment.mActivity, it[position].url, it[position].cover_pic)
                    }
                }
            } else {
                // Counts the video thumbs while collecting only the image urls for preview.
                var videoPosition = 0
                val arrayListOf = arrayListOf<ImagePreviewInfo>()
                thumbs.forEach { item ->
                    if (!item.isVideo()) {
                        arrayListOf.add(ImagePreviewInfo(url = item.url))
                    } else {
                        videoPosition++
                    }
                }
                // 大图预览只包含图片, 位置需减去视频数量
                ImagePreviewActivity.start(fragment.mActivity, position - videoPosition, arrayListOf)
            }

        }

    }

    // Opens the url of the video at the stored position in the default browser.
    class VideoJumpClickListener(private val videoList: List<GameInfo.Video>, private val listener: ThumbClickListener, private val position: Int) : View.OnClickListener {
        override fun onClick(view: View?) {
            AppUtils.openBrowser(listener.fragment.mActivity, videoList[position].url)
        }
    }

    private fun bindThumbs(thumbs: List<GameInfo.Thumb>) {
        // Only the first thumb is loaded to size the whole strip. The adapter gets its data after
        // that load succeeds or fails, so rows are not bound before the size is known when it
        // loads.
        if (!thumbs.isNullOrEmpty()) {
            Glide.with(mActivity)
                    .asBitmap().load(thumbs[0].url).into(object : CustomTarget<Bitmap>() {
                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                            val height: Int = DensityUtils.dp2px(mActivity, if (resource.height > resource.width) 244f else 160f)
                            // Same rule as the adapter: the scale is height/bitmap height. For
                            // example, a 1920x1080 landscape bitmap with 160dp = 480px gives
                            // 480/1080*1920 = 853px width.
                            val scaledWidth = (height * 0.1 / (resource.height * 0.1) * resource.width).toInt()
                            val minWidth = DensityUtils.dp2px(mActivity, 100f)
                            imageWidth = if (scaledWidth > minWidth) scaledWidth else minWidth
                            imageHeight = height
                            Logger2.info(TAG, "imageView,height:" + resource.height + ",width:" + resource.width)
                            imageAdapter.setNewData(thumbs)
                        }

                        override fun onLoadFailed(errorDrawable: Drawable?) {
                            super.onLoadFailed(errorDrawable)
                            // On failure the sizes stay null, so DetailImageAdapter measures rows
                            // itself.
                            imageAdapter.setNewData(thumbs)
                        }

                        override fun onLoadCleared(placeholder: Drawable?) {

                        }
                    })
        }

        // Set even when thumbs is empty, so the listener always holds the list that was last
        // bound.
        imageAdapter.onItemClickListener = ThumbClickListener(this, thumbs)
    }

    companion object {
        private const val TAG = "GameInfoFragment"
        private const val KEY_GAME_INFO = "key_game_info"

        /**
         * The only shown way to supply KEY_GAME_INFO, which the lazy gameInfo reads.
         */
        fun newInstance(gameInfo: GameInfo): GameInfoFragment {
            val fragment = GameInfoFragment()
            val bundle = Bundle()
            bundle.putSerializable(KEY_GAME_INFO, gameInfo)
            fragment.arguments = bundle
            return fragment
        }
    }

    private fun showIllegalDialog() {
        // The dialog is 80% of the width, and its OK button dismisses it.
        FlexDialog.FlexDialogBuilder(mActivity).withLayoutRes(R.layout.dialog_game_detail_illegal).withWidthRatio(0.8f).withInflateListener(object : FlexDialog.DialogInflateListener {
            override fun onInflate(dialog: DialogInterface, view: View) {
                view.findViewById<RTextView>(R.id.tv_ok).setOnClickListener(CloseDialogClickListener(dialog))

            }
        }).show()
    }

    // For example, "<p>a</p><p>b</p>" becomes "a</br><br>b</br>", and "<tr><td>x</td></tr>"
    // becomes "x<br/>". Paragraph tags turn into line breaks, and table rows turn into lines with
    // the cell markup removed.
    private fun formatHtml(s: String): String {
        val buffer = StringBuilder(s)
        // A leading "<p>" is removed, so the text does not start with an empty line.
        if (buffer.startsWith("<p>")) {
            buffer.replace(0, 3, "")
        }
        // Likewise, a leading "<br>" is removed.
        if (buffer.startsWith("<br>")) {
            buffer.replace(0, 4, "")
        }
        // Every "<p" is replaced, including inside longer tag names, and "p>" is replaced even
        // when it follows other letters.
        return buffer.toString().replace("<p", "<br").replace("p>", "br>")
                .replace("<table>", "").replace("</table>", "")
                .replace("<tr>", "").replace("</tr>", "<br/>")
                .replace("<td>", "").replace("</td>", "")

    }

    // Dismisses the dialog it was built with, whatever view was clicked.
    class CloseDialogClickListener(private val dialog: DialogInterface) : View.OnClickListener {
        override fun onClick(v: View) {
            dialog.dismiss()
        }

    }

}
