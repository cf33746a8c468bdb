/*
 * Shows a paged list of the user's SupplyDTO items in a RecyclerView and keeps it in step with
 * changes made in EditGoodsActivity. initView builds the adapter over the shared supplyList, picks
 * listType from the pos argument and requests the first page. After that, the scroll listener asks
 * myGoods for later pages until the server's page count is reached. Each response is appended to
 * the list, and the view switches between the no-data text and the list. The tapped row's index is
 * kept in clickPos so onActivityResult can replace or remove that entry.
 */
package com.telterix.fragment

import android.arch.lifecycle.Lifecycle
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent
import com.telterix.R
import com.telterix.activity.EditGoodsActivity
import com.telterix.activity.MyGoodsActivity
import com.telterix.adapter.MyGoodsAdapter
import com.telterix.api.HandleResponseUtils
import com.telterix.api.HttpResult
import com.telterix.api.RetrofitUtil
import com.telterix.bean.SupplyDTO
import com.telterix.listeners.LoadMoreScrollListener
import com.telterix.utils.RxSchedulers
import com.telterix.utils.SharedPreferencesUtils
import com.telterix.views.MyItemDecoration
import kotlinx.android.synthetic.main.fragment_my_goods.view.*

class MyGoodsFragment : LazyLoadFragment() {

    // Index passed in the "pos" argument, 0 when absent; it chooses listType and is handed to both
    // the adapter and the editor.
    private val pos by lazy { arguments?.getInt("pos", 0) ?: 0 }

    // The cast throws ClassCastException if the fragment is hosted by any other activity.
    private val ac by lazy { activity as MyGoodsActivity }

    private lateinit var mMyGoodsAdapter: MyGoodsAdapter

    // Backing list shared by reference with the adapter, so every change here is followed by
    // notifyDataSetChanged.
    private val supplyList = arrayListOf<SupplyDTO>()

    private var listType = 0

    // Total pages reported by the server; it stays 0 until a successful response, which keeps the
    // scroll listener from loading more.
    private var pageCount = 0

    // Last page requested or confirmed; myGoods pre-increments it, so the first request asks for
    // page 1.
    private var pageIndex = 0

    override fun getLayout(): Int {
        return R.layout.fragment_my_goods
    }

    override fun initView(view: View?) = with(view!!) {
        rv_myGoods.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        mMyGoodsAdapter = MyGoodsAdapter(ac, pos, supplyList, onItemClick)
        rv_myGoods.addItemDecoration(MyItemDecoration())
        rv_myGoods.adapter = mMyGoodsAdapter
        rv_myGoods.setOnScrollListener(object: LoadMoreScrollListener() {
            override fun getData() {
                // Loads more only once pageCount is known and the current page is below it; with
                // pageCount 3, pages 2 and 3 are fetched, then scrolling stops requesting.
                if (pageCount != 0 && pageCount != pageIndex) {
                    myGoods()
                }
            }
        })
        // pos 0 asks for listType 1 and pos 1 for listType 0; any other pos keeps the default 0.
        when(pos) {
            0 -> listType = 1
            1 -> listType = 0
        }
        myGoods()
    }

    private fun myGoods() {
        // Sends the stored token (empty-string default), listType, the next page and a page size
        // of 10; the request is disposed when the activity is destroyed.
        RetrofitUtil.getInstance().api.myGoods(SharedPreferencesUtils.getParam(ac, SharedPreferencesUtils.getToken(), "") as String, listType, ++pageIndex, 10)
                .compose(RxSchedulers.applySchedulers())
                .bindUntilEvent(ac, Lifecycle.Event.ON_DESTROY)
                .subscribe(object: HandleResponseUtils<HttpResult<List<SupplyDTO>>>(ac) {
                    // The page was not loaded: the next scroll asks for it again.
                    override fun failCallback(s: String?) {
                        super.failCallback(s)
                        pageIndex--
                    }

                    override fun successCallback(result: HttpResult<List<SupplyDTO>>) {
                        // The server's values replace the local counters, so pageIndex follows the
                        // page actually returned.
                        pageIndex = result.pageIndex
                        pageCount = result.pageCount
                        if (pageIndex == 1 && pageCount == 0) {
                            view!!.tv_noData.visibility = View.VISIBLE
                            view!!.rv_myGoods.visibility = View.GONE
                        } else {
                            view!!.tv_noData.visibility = View.GONE
                            view!!.rv_myGoods.visibility = View.VISIBLE
                            supplyList.addAll(result.data)
                            // Tells the adapter the end is reached on the last page, for example
                            // pageIndex 3 of pageCount 3.
                            if (pageCount != 0 && pageCount == pageIndex) {
                                mMyGoodsAdapter.setLoadEnd(true)
                            } else {
                                mMyGoodsAdapter.setLoadEnd(false)
                            }
                            mMyGoodsAdapter.notifyDataSetChanged()
                        }
                    }
                })
    }

    private var clickPos = -1

    // Opens the editor for the tapped row with request code 0 and records its index for
    // onActivityResult.
    private val onItemClick = { position:Int ->
        val intent = Intent(ac, EditGoodsActivity::class.java)
        intent.putExtra("pos", pos)
        intent.putExtra("id", supplyList[position].id)
        startActivityForResult(intent, 0)
        clickPos = position
    }

    // Acts on resultCode only, against the row at clickPos: 1 replaces it with the returned
    // "supply" extra, while 2, 3 and 4 remove it and show the no-data text once the list is empty.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (resultCode) {
            1  -> {
                val supply = data?.getSerializableExtra("supply") as SupplyDTO?
                if (supply != null) {
                    supplyList[clickPos] = supply
                    mMyGoodsAdapter.notifyDataSetChanged()
                }
            }
            2  -> {
                supplyList.removeAt(clickPos)
                mMyGoodsAdapter.notifyDataSetChanged()
                if (supplyList.isEmpty()) {
                    view!!.tv_noData.visibility = View.VISIBLE
                    view!!.rv_myGoods.visibility = View.GONE
                } else {
                    view!!.tv_noData.visibility = View.GONE
                    view!!.rv_myGoods.visibility = View.VISIBLE
                }
            }
            3  -> {
                supplyList.removeAt(clickPos)
                mMyGoodsAdapter.notifyDataSetChanged()
                if (supplyList.isEmpty()) {
                    view!!.tv_noData.visibility = View.VISIBLE
                    view!!.rv_myGoods.visibility = View.GONE
                } else {
                    view!!.tv_noData.visibility = View.GONE
                    view!!.rv_myGoods.visibility = View.VISIBLE
                }
            }
            4 -> {
                supplyList.removeAt(clickPos)
                mMyGoodsAdapter.notifyDataSetChanged()
                // Only this branch resets clickPos after the removal.
                clickPos = -1
                if (supplyList.isEmpty()) {
                    view!!.tv_noData.visibility = View.VISIBLE
                    view!!.rv_myGoods.visibility = View.GONE
                } else {
                    view!!.tv_noData.visibility = View.GONE
                    view!!.rv_myGoods.visibility = View.VISIBLE
                }
            }
        }
    }

}
