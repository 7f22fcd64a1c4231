/*
 * Binds rows of the update list on top of DownloadAdapter. A row shows the version change, update
 * notes that can be expanded and a MOD description. Before an update download starts, an installed
 * mod game is checked and may need uninstalling first. The expanded state lives in each item's
 * showMoreUpdateContent field. bindView reads that field, and buildKey flips it and updates views
 * already on screen. Only logo clicks are handled here, and they open the detail page.
 */
package com.lorvivik.mwzs.ui.mine.update

import android.app.Activity
import android.text.Html
import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.BaseViewHolder
import com.lorvivik.mwzs.R
import com.lorvivik.mwzs.common.loadUrlWithBorder
import com.lorvivik.mwzs.common.parseToInt
import com.lorvivik.mwzs.entity.GameItemEntity
import com.lorvivik.mwzs.ui.download.game.DownloadAdapter
import com.lorvivik.mwzs.ui.game.detail.GameDetailActivity
import com.lorvivik.mwzs.ui.witget.DownloadButton
import com.lorvivik.mwzs.utils.AppUtils
import com.lorvivik.mwzs.utils.DialogUtils
import com.lorvivik.mwzs.utils.SpanUtils
import java.util.regex.Pattern

open class UpdateAdapter : DownloadAdapter<GameItemEntity>(R.layout.item_update) {

    private var editable = false

    override fun isCheckInstalled(): Boolean = editable

    private val actionText = "更新"

    override fun getDownloadLabel(): String = actionText

    override fun clickDownload(btnDownload: DownloadButton, item: GameItemEntity, position: Int) {
        //检测已安装的mod游戏签名是否与本平台一致
        if (item.isMod) {
            // The download is blocked only when all three hold: the package is installed, its
            // signature differs from the fixed string, and the item is marked isMoWanSign. The
            // cast assumes mContext is an Activity.
            if (AppUtils.isAppInstalled(mContext, item.package_name) && "b9503acb863ea23d3fd1d2207e97e488" != AppUtils.getAppSignature(mContext, item.package_name) && item.isMoWanSign) {
                //需要先卸载已安装游戏
                DialogUtils.showDialogGameUninstallFirst(
                    mContext as Activity, item.package_name)
                return

            }
        }
        super.clickDownload(btnDownload, item, position)

    }

    /**
     * 是否包含中国字符
     *
     * @param str
     * @return
     */
    private fun containsChinese(str: String): Boolean {
        // The range U+4E00 to U+9FA5 covers the common CJK ideographs. find() succeeds on the
        // first one, so text such as "修复 bugs" matches and "Bug fixes" does not.
        val p = Pattern.compile("[\u4E00-\u9FA5]")
        val m = p.matcher(str)
        return m.find()
    }

    override fun bindView(helper: BaseViewHolder, item: GameItemEntity) {
        super.bindView(helper, item)
        val versionBuilder = SpanUtils.newBuilder("v${item.oldVersion}")
        versionBuilder.run {
            if (item.oldVersionCode < item.version_code.parseToInt()) {
                setStrikethrough()
            }
            append("  ->  ")
            // Unlike the ignored list, the MOD text also needs isMoWanSign. Without it, the new
            // version is printed even when it is not higher.
            if (item.oldVersionCode >= item.version_code.parseToInt() && item.isMoWanSign) {
                append("更新至MOD版")
            } else {
                append("v${item.version}")
            }
        }

        val containChinese = containsChinese(item.updated_instruction)

        // setGone shows a view when the flag is true and hides it with GONE otherwise. The notes
        // title and body appear only for notes that contain Chinese, and tv_mod_desc follows the
        // same test as the MOD text.
        helper.run {
            setText(com.lorvivik.mwgame.R.id.tv_name, item.title)
                    .setText(com.lorvivik.mwgame.R.id.tv_size, item.filesize)
                    .setGone(R.id.ll_update_content, item.showMoreUpdateContent)
                    .setGone(R.id.tv_update_title, containChinese)
                    .setGone(R.id.tv_update_content, containChinese)
                    .setGone(R.id.tv_mod_desc, item.oldVersionCode >= item.version_code.parseToInt() && item.isMoWanSign)
                    .setText(com.lorvivik.mwgame.R.id.tv_version, versionBuilder.build())
                    .addOnClickListener(R.id.tv_ignore)
                    .addOnClickListener(com.lorvivik.mwgame.R.id.iv_logo)

            if (containChinese) {
                // The notes are rendered as HTML, and only when they are visible.
                setText(R.id.tv_update_content, Html.fromHtml(item.updated_instruction))
            }

            val ivLogo = getView<ImageView>(com.lorvivik.mwgame.R.id.iv_logo)
            ivLogo.loadUrlWithBorder(item.thumb, R.drawable.placeholder_game_icon)

            // The arrow follows the item's expanded flag, so recycled rows show the right state.
            getView<ImageView>(R.id.iv_more_update_content).setImageResource(if (item.showMoreUpdateContent) R.drawable.ic_update_more_up else R.drawable.ic_update_more_down)
        }
    }

    /**
     * Toggles one row in place without rebinding. If the row's views are not on screen, the
     * lookups return null and the flag takes effect at the next bind.
     */
    fun buildKey(position: Int) {
        data[position].showMoreUpdateContent = !data[position].showMoreUpdateContent

        (getViewByPosition(position, R.id.iv_more_update_content) as? ImageView)?.setImageResource(if (data[position].showMoreUpdateContent) R.drawable.ic_update_more_up else R.drawable.ic_update_more_down)

        getViewByPosition(position, R.id.ll_update_content)?.visibility = if (data[position].showMoreUpdateContent) View.VISIBLE else View.GONE
    }

    override fun onChildClick(view: View, position: Int) {
        when (view.id) {
            com.lorvivik.mwgame.R.id.iv_logo -> {
                GameDetailActivity.start(mContext, data[position].id, data[position].catid)
            }
        }
    }

}
