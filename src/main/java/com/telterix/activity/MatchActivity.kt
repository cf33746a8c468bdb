/*
 * Shows one purchase or supply entry passed in the intent and, below it, a paged list of matching
 * entries of the other kind, ten per request. The "pos" extra picks the mode: 0 reads a
 * PurchasingDTO and fills buyList through BuyAdapter from purchasingMatch, 1 reads a SupplyDTO and
 * fills sellList through SellAdapter from supplyMatch. The fields pageIndex, pageCount and pending
 * are shared by both modes: scrolling to the bottom asks for the next page, and pull-to-refresh
 * resets them and replaces the list. Tapping a row opens its detail screen, and its call button
 * fetches a phone number and opens the dialer. Every request is bound to ON_DESTROY.
 */
package com.telterix.activity

import android.arch.lifecycle.Lifecycle
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.view.MenuItem
import android.view.View
import com.bumptech.glide.Glide
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent
import io.reactivex.disposables.Disposable
import com.telterix.R
import com.telterix.adapter.BuyAdapter
import com.telterix.adapter.SellAdapter
import com.telterix.api.HandleResponseUtils
import com.telterix.api.HttpResult
import com.telterix.api.RetrofitUtil
import com.telterix.bean.MobileDTO
import com.telterix.bean.PurchasingDTO
import com.telterix.bean.SupplyDTO
import com.telterix.utils.RxSchedulers
import com.telterix.utils.SharedPreferencesUtils
import com.telterix.views.MyItemDecoration
import com.telterix.views.ScrollBottomScrollView
import kotlinx.android.synthetic.main.activity_match.*

class MatchActivity : AppCompatActivity(), SwipeRefreshLayout.OnRefreshListener {
    // Last page number requested or reported by the server. The load methods raise it before
    // sending, so the request asks for pageIndex + 1; a success overwrites it with the server's
    // value and a failure lowers it again.
    private var pageIndex = 0
    // Total pages from the last successful reply; it is 0 until a reply arrives and again after
    // onRefresh.
    private var pageCount = 0
    private var pending: Disposable? = null          // the page request under way, if any

    // Screen mode from the intent. Any value other than 0 or 1 matches no branch, so nothing is
    // shown or loaded, and header taps, refresh and bottom scrolls do nothing.
    private var pos = 0
    // SupplyDTO matches shown in mode 0, filled in place and redrawn with notifyDataSetChanged.
    private val buyList = ArrayList<SupplyDTO>()
    // PurchasingDTO matches shown in mode 1, kept the same way as buyList.
    private val sellList = ArrayList<PurchasingDTO>()
    private lateinit var buyAdapter: BuyAdapter
    private lateinit var sellAdapter: SellAdapter

    // Only the DTO for the current mode is ever set; every read sits in a when(pos) branch, since
    // reading the unset one throws UninitializedPropertyAccessException.
    private lateinit var purchasingDTO: PurchasingDTO
    private lateinit var supplyDTO: SupplyDTO

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_match)
        init()
    }

    private fun init() {
        tool_match.title = ""
        setSupportActionBar(tool_match)
        swipe_match.setOnRefreshListener(this)
        swipe_match.setColorSchemeColors(ContextCompat.getColor(this, R.color.colorPrimary))
        // A missing extra gives mode 0.
        pos = intent.getIntExtra("pos", 0)
        when (pos) {
            0 -> {
                // The cast throws if the "dto" extra is missing or is not a PurchasingDTO.
                purchasingDTO = intent.getSerializableExtra("dto") as PurchasingDTO
                // A null or empty cover shows default_empty; only a non-empty string is passed to
                // Glide.
                if (purchasingDTO.cover != null) {
                    if (purchasingDTO.cover.length > 0) {
                        Glide.with(this)
                                .load(purchasingDTO.cover)
                                .into(img_icon)
                    } else {
                        img_icon.setImageResource(R.mipmap.default_empty)
                    }
                } else {
                    img_icon.setImageResource(R.mipmap.default_empty)
                }
                tv_title.text = purchasingDTO.title
                tv_time.text = purchasingDTO.dhint
                tv_spec.text = purchasingDTO.sFruitNorms
                // Purchase entries never show the generation label; in mode 1 it follows the
                // express flag.
                tv_generation.visibility=View.GONE
                // A missing quantity or price is shown as "?".
                var num = if (purchasingDTO.quantity1 == null) "?" else purchasingDTO.quantity1.toString()
                var price = if (purchasingDTO.price1 == null) "?" else purchasingDTO.price1.toString()
                // Province, city and district are joined with no separator; a null province
                // becomes the national label and a null city or district adds nothing. With
                // province "A", city null and district "C" the result is "AC".
                var area: String = (if (purchasingDTO.province == null) getString(R.string.citySelect_national) else purchasingDTO.province) + (if (purchasingDTO.city == null) "" else purchasingDTO.city) + (if (purchasingDTO.district == null) "" else purchasingDTO.district)
                // The argument is quantity plus unit, a full-width comma, then the area, e.g.
                // "?kg，AC" when quantity1 is null.
                tv_num.text = getString(R.string.sending_num, "$num${purchasingDTO.quantityUnit}，$area")
                tv_price.text = price
                tv_priceUnit.text = getString(R.string.sending_unit, purchasingDTO.priceUnit)
                tv_remind.text = getString(R.string.match_sell)
                // Vertical scrolling is turned off so the enclosing scroll_match does the
                // scrolling, and its bottom event is what drives paging.
                rv_match.layoutManager = object : LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false) {
                    override fun canScrollVertically(): Boolean {
                        return false
                    }
                }
                rv_match.addItemDecoration(MyItemDecoration())
                buyAdapter = BuyAdapter(this, buyList, onItemClick, onCallClick)
                rv_match.adapter = buyAdapter
                // First request; pageIndex goes from 0 to 1.
                loadPurchaseMatches(purchasingDTO.id)
            }
            1 -> {
                // Same cast rule as in mode 0, for a SupplyDTO.
                supplyDTO = intent.getSerializableExtra("dto") as SupplyDTO
                if (supplyDTO.cover != null) {
                    if (supplyDTO.cover.length > 0) {
                        Glide.with(this)
                                .load(supplyDTO.cover)
                                .into(img_icon)
                    } else {
                        img_icon.setImageResource(R.mipmap.default_empty)
                    }
                } else {
                    img_icon.setImageResource(R.mipmap.default_empty)
                }
                tv_title.text = supplyDTO.title
                tv_time.text = supplyDTO.dhint
                tv_spec.text = supplyDTO.sFruitNorms
                if (supplyDTO.express) {
                    tv_generation.visibility=View.VISIBLE
                } else {
                    tv_generation.visibility=View.GONE
                }
                var num = if (supplyDTO.quantity1 == null) "?" else supplyDTO.quantity1.toString()
                var price = if (supplyDTO.price1 == null) "?" else supplyDTO.price1.toString()
                var area: String = (if (supplyDTO.province == null) getString(R.string.citySelect_national) else supplyDTO.province) + (if (supplyDTO.city == null) "" else supplyDTO.city) + (if (supplyDTO.district == null) "" else supplyDTO.district)
                tv_num.text = getString(R.string.sending_num, "$num${supplyDTO.quantityUnit}，$area")
                tv_price.text = price
                tv_priceUnit.text = getString(R.string.sending_unit, supplyDTO.priceUnit)
                tv_remind.text = getString(R.string.match_buy)
                rv_match.layoutManager = object : LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false) {
                    override fun canScrollVertically(): Boolean {
                        return false
                    }
                }
                rv_match.addItemDecoration(MyItemDecoration())
                sellAdapter = SellAdapter(this, sellList, onItemClick, onCallClick)
                rv_match.adapter = sellAdapter
                loadSupplyMatches(supplyDTO.id)
            }
        }
        // Opens the detail of the header entry. A PurchasingDTO goes to one of the Sell detail
        // screens and a SupplyDTO to BuyDetailActivity, the same screens onItemClick uses for rows
        // of those types.
        ll_top.setOnClickListener {
            when (pos) {
                0 -> {
                    // An entry without pictures opens the plain detail screen, otherwise the
                    // screen with pictures.
                    if (purchasingDTO.pictures.isEmpty()) {
                        var intent = Intent(this, SellDetailActivity::class.java)
                        intent.putExtra("id", purchasingDTO.id)
                        startActivity(intent)
                    } else {
                        var intent = Intent(this, SellDetailPicActivity::class.java)
                        intent.putExtra("id", purchasingDTO.id)
                        startActivity(intent)
                    }
                }
                1 -> {
                    var intent = Intent(this, BuyDetailActivity::class.java)
                    intent.putExtra("id", supplyDTO.id)
                    startActivity(intent)
                }
            }
        }
        // Loads the next page when scrolled to the bottom, unless all pages are loaded
        scroll_match.registerOnScrollViewScrollToBottom(object : ScrollBottomScrollView.OnScrollBottomListener {
            override fun srollToBottom() {
                // pageCount is 0 before any reply arrives and after an empty first page. pageIndex
                // equals pageCount once the last page has arrived. In either case scrolling to the
                // bottom requests nothing, and so does a page request still under way.
                if (pageCount == 0 || pageIndex == pageCount || pending != null) {
                    return
                }
                when (pos) {
                    // The load method raises pageIndex itself, so this asks for the page after the
                    // last one loaded.
                    0 -> loadPurchaseMatches(purchasingDTO.id)
                    1 -> loadSupplyMatches(supplyDTO.id)
                }
            }
        })
    }

    // Resetting both counters makes the next request ask for page 1. Passing clean tells the
    // callback to drop the items already shown. A page request still under way is dropped.
    override fun onRefresh() {
        // Clearing pending matters because a disposed request delivers no reply, so neither
        // callback would clear it and the scroll guard would block every later page.
        pending?.dispose()
        pending = null
        pageIndex = 0
        pageCount = 0
        when (pos) {
            0 -> loadPurchaseMatches(purchasingDTO.id, true)
            1 -> loadSupplyMatches(supplyDTO.id, true)
        }
    }

    // The token comes from shared preferences, with an empty default. The page number is raised
    // before sending: after a refresh it asks for page 1, and after a reply with pageIndex 2 and
    // pageCount 5 the next scroll asks for page 3.
    private fun loadPurchaseMatches(id: Int, clean: Boolean = false) {
        RetrofitUtil.getInstance().api.purchasingMatch(
                SharedPreferencesUtils.getParam(this, SharedPreferencesUtils.token, "") as String,
                id, ++pageIndex, 10)
                .compose(RxSchedulers.switchThread())
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                .subscribe(object : HandleResponseUtils<HttpResult<List<SupplyDTO>>>(this) {
                    // Keeping the disposable lets the scroll guard skip duplicate requests and
                    // lets onRefresh cancel this one.
                    override fun onSubscribe(d: Disposable) {
                        pending = d
                    }

                    // The page was not loaded: the next scroll asks for it again.
                    override fun failCallback(s: String?) {
                        pending = null
                        super.failCallback(s)
                        // Undoes the raise made before sending. If page 3 failed, pageIndex
                        // returns to 2 and the next scroll asks for page 3 again.
                        pageIndex--
                        swipe_match.isRefreshing = false
                    }

                    override fun successCallback(result: HttpResult<List<SupplyDTO>>) {
                        pending = null
                        // The server's numbers replace the local ones, so pageIndex == pageCount
                        // marks the last page for both the scroll guard and the adapter.
                        pageIndex = result.pageIndex
                        pageCount = result.pageCount
                        // The refresh spinner is stopped here and in failCallback.
                        if (swipe_match.isRefreshing) {
                            swipe_match.isRefreshing = false
                        }
                        // clean is true only for a refresh. Clearing here, not in onRefresh, keeps
                        // the old rows on screen until the new first page arrives; a failed
                        // refresh leaves them in place.
                        if (clean) {
                            buyList.clear()
                        }
                        // An empty first result comes back as pageIndex 1 with pageCount 0; the
                        // no-data text replaces the list and the match hint, and no rows are
                        // added.
                        if (pageIndex == 1 && pageCount == 0) {
                            tv_noData.visibility = View.VISIBLE
                            rv_match.visibility = View.GONE
                            ll_remind.visibility = View.GONE
                            return
                        }
                        tv_noData.visibility = View.GONE
                        rv_match.visibility = View.VISIBLE
                        ll_remind.visibility = View.VISIBLE
                        buyList.addAll(result.data)
                        buyAdapter.run {
                            // Only the last page marks the end: pageIndex 3 of 3 gives true, and 2
                            // of 3 gives false.
                            if (pageCount != 0 && pageCount == pageIndex) {
                                setLoadEnd(true)
                            } else {
                                setLoadEnd(false)
                            }
                        }
                        buyAdapter.notifyDataSetChanged()
                    }
                })
    }

    // Mode-1 counterpart of loadPurchaseMatches, using the same paging fields with supplyMatch,
    // sellList and sellAdapter.
    private fun loadSupplyMatches(id: Int, clean: Boolean = false) {
        RetrofitUtil.getInstance().api.supplyMatch(
                SharedPreferencesUtils.getParam(this, SharedPreferencesUtils.token, "") as String,
                id, ++pageIndex, 10)
                .compose(RxSchedulers.switchThread())
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                .subscribe(object : HandleResponseUtils<HttpResult<List<PurchasingDTO>>>(this) {
                    override fun onSubscribe(d: Disposable) {
                        pending = d
                    }

                    // The page was not loaded: the next scroll asks for it again.
                    override fun failCallback(s: String?) {
                        pending = null
                        super.failCallback(s)
                        pageIndex--
                        swipe_match.isRefreshing = false
                    }

                    override fun successCallback(result: HttpResult<List<PurchasingDTO>>) {
                        pending = null
                        pageIndex = result.pageIndex
                        pageCount = result.pageCount
                        if (swipe_match.isRefreshing) {
                            swipe_match.isRefreshing = false
                        }
                        if (clean) {
                            sellList.clear()
                        }
                        if (pageIndex == 1 && pageCount == 0) {
                            tv_noData.visibility = View.VISIBLE
                            rv_match.visibility = View.GONE
                            ll_remind.visibility = View.GONE
                            return
                        }
                        tv_noData.visibility = View.GONE
                        rv_match.visibility = View.VISIBLE
                        ll_remind.visibility = View.VISIBLE
                        sellList.addAll(result.data)
                        sellAdapter.run {
                            if (pageCount != 0 && pageCount == pageIndex) {
                                setLoadEnd(true)
                            } else {
                                setLoadEnd(false)
                            }
                        }
                        sellAdapter.notifyDataSetChanged()
                    }
                })
    }

    // Used in mode 0 with the id of a SupplyDTO row. It fetches that entry's number and opens the
    // dialer with it filled in; ACTION_DIAL does not place the call itself.
    private fun dialSupplyPhone(id: Int) {
        RetrofitUtil.getInstance().api.supplyPhone(
                SharedPreferencesUtils.getParam(this, SharedPreferencesUtils.token, "") as String,
                id)
                .compose(RxSchedulers.switchThread())
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                .subscribe(object : HandleResponseUtils<MobileDTO>(this) {
                    override fun successCallback(result: MobileDTO) {
                        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + result.mobile))
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        startActivity(intent)
                    }
                })
    }

    // Used in mode 1 with the id of a PurchasingDTO row, otherwise the same as dialSupplyPhone.
    private fun dialPurchasePhone(id: Int) {
        RetrofitUtil.getInstance().api.purchasePhone(
                SharedPreferencesUtils.getParam(this, SharedPreferencesUtils.token, "") as String,
                id)
                .compose(RxSchedulers.switchThread())
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                .subscribe(object : HandleResponseUtils<MobileDTO>(this) {
                    override fun successCallback(result: MobileDTO) {
                        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + result.mobile))
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        startActivity(intent)
                    }
                })
    }

    // Branches on the screen mode; the position selects the list entry
    private val onItemClick: (Int) -> Unit = { position ->
        when (pos) {
            // Mode 0 rows are SupplyDTO and open in BuyDetailActivity by id.
            0 -> {
                var intent = Intent(this, BuyDetailActivity::class.java)
                intent.putExtra("id", buyList[position].id)
                startActivity(intent)
            }
            1 -> {
                // Mode 1 rows are PurchasingDTO, so the screen is chosen by their pictures, as for
                // the header in mode 0.
                if (sellList[position].pictures.isEmpty()) {
                    var intent = Intent(this, SellDetailActivity::class.java)
                    intent.putExtra("id", sellList[position].id)
                    startActivity(intent)
                } else {
                    var intent = Intent(this, SellDetailPicActivity::class.java)
                    intent.putExtra("id", sellList[position].id)
                    startActivity(intent)
                }
            }
        }
    }

    // Both click lambdas are property initialisers, so they already exist when onCreate hands them
    // to the adapters. The id sent is that of the tapped match row, not of the header entry.
    private val onCallClick: (Int) -> Unit = { position ->
        when (pos) {
            0 -> dialSupplyPhone(buyList[position].id)
            1 -> dialPurchasePhone(sellList[position].id)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar's home arrow closes the screen; the method returns true for every item,
            // so no menu selection is passed on.
            android.R.id.home -> finish()
        }
        return true
    }
}
