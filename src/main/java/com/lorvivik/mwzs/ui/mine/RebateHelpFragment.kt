/*
 * Shows the rebate FAQ as a single unpaged list: refresh and load-more are off, and loadPageData
 * ignores the page and fetches the whole question list. Each row numbers its title and renders its
 * content HTML after paragraph tags are turned into line breaks.
 */
package com.lorvivik.mwzs.ui.mine

import android.text.Html
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lorvivik.mwzs.R
import com.lorvivik.mwzs.network.RetrofitHelper
import com.lorvivik.mwzs.entity.DataResp
import com.lorvivik.mwzs.entity.ListPagerEntity
import com.lorvivik.mwzs.entity.RebateHelpEntity
import com.lorvivik.mwzs.ui.base.adapter.BaseSingleItemAdapter
import com.lorvivik.mwzs.ui.base.mvp.list.BaseListFragment
import io.reactivex.Observable

/**
 * ui-返利常见问题
 */
class RebateHelpFragment : BaseListFragment<RebateHelpEntity>() {




    override fun createAdapter(): BaseQuickAdapter<RebateHelpEntity, BaseViewHolder> {
        return object : BaseSingleItemAdapter<RebateHelpEntity>(R.layout.item_rebate_help) {
            override fun convert(helper: BaseViewHolder, item: RebateHelpEntity) {
                // Numbering starts at 1 from layoutPosition, so position 0 with name X shows
                // "1.X".
                helper.setText(R.id.tv_title, "${helper.layoutPosition + 1}.${item.name}")
                        .setText(R.id.tv_content, Html.fromHtml(replaceParagraphTags(item.content)))
            }
        }
    }

    override fun isRefreshEnabled() = false

    override fun isLoadMoreEnabled() = false

    /**
     * "<p>" becomes "<br>" and "</p>" becomes "</br>", so "<p>a</p>" yields "<br>a</br>" and
     * paragraphs render as line breaks.
     */
    private fun replaceParagraphTags(html: String): String {
        return html.replace("<p", "<br")
                .replace("p>", "br>")
                .replace("<p", "<p style=\"margin:0 auto;\"")
    }


    override fun loadPageData(page: Int): Observable<DataResp<ListPagerEntity<RebateHelpEntity>>> {
        return RetrofitHelper.getInstance().userApi.getQuestionList()
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }
}
