/*
 * Lets the user pick a sub-type of the fruit held by the hosting BuyPostTypeActivity and hands the
 * choice back to the caller. The choice can come from server-loaded groups, from a saved history
 * of names, or from a typed name. Each path puts "fruitId", "name" and "fruit" extras on the
 * activity's intent, sets result code 1 and finishes the activity. initView builds both lists and
 * loads the history JSON, then calls fruitType to fill the groups. onStop writes alHistory back so
 * that the next initView can show it.
 */
package com.telterix.fragment

import android.arch.lifecycle.Lifecycle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent
import com.telterix.R
import com.telterix.activity.BuyPostTypeActivity
import com.telterix.adapter.HistoryListAdapter
import com.telterix.adapter.TypeSelectListAdapter
import com.telterix.api.HandleResponseUtils
import com.telterix.api.RetrofitUtil
import com.telterix.bean.FruitDTO
import com.telterix.bean.FruitSortDTO
import com.telterix.bean.FruitTypeDTO
import com.telterix.utils.RxSchedulers
import com.telterix.utils.SharedPreferencesUtils

class BuyPostTypeSelectFragment : LazyLoadFragment() {
    /**
     * Cast lazily on first use, so the fragment works only inside BuyPostTypeActivity; the
     * handlers use ac.fruit with !!, so they need a non-null fruit.
     */
    private val ac: BuyPostTypeActivity by lazy { activity as BuyPostTypeActivity }
    /**
     * Filled only by fruitType's callback; when hottings is non-empty, index 0 is the "used" group
     * and index 1 the "all" group.
     */
    private val fruitSortList = arrayListOf<FruitSortDTO>()
    private lateinit var mTypeSelectAdapter: TypeSelectListAdapter
    /**
     * Starts with the saved history names, gets each confirmed typed name, and is saved whole as
     * JSON in onStop.
     */
    private val alHistory = arrayListOf<String>()
    private lateinit var gson: Gson
    override fun getLayout(): Int {
        return R.layout.fragment_buy_post_type_select
    }

    /**
     * The lambda gets the clicked index in alHistory and builds a copy of ac.fruit with only the
     * name replaced; the returned label joins both names, e.g. parent "A" and history entry "B"
     * give "A - B".
     */
    private val onHistoryItemClick: (Int) -> Unit = {
        val fruit = FruitDTO()
        fruit.name = alHistory[it]
        fruit.initial = ac.fruit!!.initial
        fruit.id = ac.fruit!!.id
        fruit.parent = ac.fruit!!.parent
        fruit.level = ac.fruit!!.level
        fruit.specification = ac.fruit!!.specification
        fruit.service = ac.fruit!!.service
        val name = "${ac.fruit?.name} - ${alHistory[it]}"
        ac.intent.putExtra("fruitId", ac.fruit?.id)
        ac.intent.putExtra("name", name)
        ac.intent.putExtra("fruit", fruit)
        ac.setResult(1, ac.intent)
        ac.finish()
    }

    /**
     * The first group is the "used" list when hottings is non-empty, otherwise the "all" list.
     * Entries of the "used" list keep only their own name and take every other field from the
     * activity's fruit. Entries of the "all" list are returned unchanged.
     */
    private val onItemClick: (Int, Int) -> Unit = { position, pos ->
        if (fruitSortList[position].tag == getString(R.string.buyPostFruit_used)) {
            val fruit = FruitDTO()
            fruit.name = fruitSortList[position].fruits[pos].name
            fruit.initial = ac.fruit!!.initial
            fruit.id = ac.fruit!!.id
            fruit.parent = ac.fruit!!.parent
            fruit.level = ac.fruit!!.level
            fruit.specification = ac.fruit!!.specification
            fruit.service = ac.fruit!!.service
            val name = "${ac.fruit?.name} - ${fruit.name}"
            ac.intent.putExtra("fruitId", ac.fruit?.id)
            ac.intent.putExtra("name", name)
            ac.intent.putExtra("fruit", fruit)
            ac.setResult(1, ac.intent)
            ac.finish()
        } else {
            // The "all" group also holds the item added in fruitType, so picking it returns a copy
            // of the activity's own fruit under the "all types" name.
            ac.intent.putExtra("fruitId", ac.fruit?.id)
            ac.intent.putExtra("name", "${ac.fruit?.name} - ${fruitSortList[position].fruits[pos].name}")
            ac.intent.putExtra("fruit", fruitSortList[position].fruits[pos])
            ac.setResult(1, ac.intent)
            ac.finish()
        }
    }


    override fun initView(view: View?) {
        val rvTypeSelect = view!!.findViewById<RecyclerView>(R.id.rv_typeSelect)
        // Scrolling is turned off, so the list does not scroll itself.
        rvTypeSelect.layoutManager = object : LinearLayoutManager(ac, VERTICAL, false) {
            override fun canScrollVertically(): Boolean {
                //Similarly you can customize "canScrollHorizontally()" for managing horizontal scroll
                return false
            }
        }
        mTypeSelectAdapter = TypeSelectListAdapter(ac, fruitSortList, onItemClick)
        rvTypeSelect.adapter = mTypeSelectAdapter
        // pos 0 selects the buying title and 1 the selling title; any other value keeps the title
        // from the layout.
        if (ac.pos == 0) view.findViewById<TextView>(R.id.tv_title).text = getString(R.string.buying_title)
        else if (ac.pos == 1) view.findViewById<TextView>(R.id.tv_title).text = getString(R.string.selling_title)
        gson = GsonBuilder().create()
        // The saved history is a JSON array of strings; the default "" means nothing is saved yet,
        // and then the history list is hidden.
        val historyJson = SharedPreferencesUtils.getParam(ac, SharedPreferencesUtils.getTypeSelect(), "") as String
        val rvHistory = view.findViewById<RecyclerView>(R.id.rv_history)
        if (historyJson.isEmpty()) {
            rvHistory.visibility = View.GONE
        } else {
            rvHistory.visibility = View.VISIBLE
            // A TypeToken is needed so Gson can parse the JSON into List<String> rather than a raw
            // list.
            alHistory.addAll(gson.fromJson<List<String>>(historyJson, object : TypeToken<List<String>>() {}.type))
            // Three columns, with scrolling off in both directions.
            rvHistory.layoutManager = object : GridLayoutManager(ac, 3) {
                override fun canScrollHorizontally(): Boolean {
                    return false
                }

                override fun canScrollVertically(): Boolean {
                    return false
                }
            }
            rvHistory.adapter = HistoryListAdapter(ac, alHistory, onHistoryItemClick)
        }
        view.findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            val other = view.findViewById<EditText>(R.id.edit_other)
            // Only a zero-length text is rejected; a text of spaces passes and is returned as the
            // name.
            if (other.text.toString().isEmpty()) {
                Toast.makeText(ac, getString(R.string.please_input_fruitName), Toast.LENGTH_SHORT).show()
            } else {
                val fruit = FruitDTO()
                fruit.name = other.text.toString()
                fruit.initial = ac.fruit!!.initial
                fruit.id = ac.fruit!!.id
                fruit.parent = ac.fruit!!.parent
                fruit.level = ac.fruit!!.level
                fruit.specification = ac.fruit!!.specification
                fruit.service = ac.fruit!!.service
                val name = "${ac.fruit?.name} - ${other.text}"
                ac.intent.putExtra("fruitId", ac.fruit?.id)
                ac.intent.putExtra("name", name)
                ac.intent.putExtra("fruit", fruit)
                // Added before finish so onStop saves it; a name that is already in the list is
                // added again.
                alHistory.add(other.text.toString())
                ac.setResult(1, ac.intent)
                ac.finish()
            }
        }
        view.findViewById<ImageView>(R.id.img_back).setOnClickListener { ac.backFruit() }
        view.findViewById<EditText>(R.id.edit_other).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
        // Called after mTypeSelectAdapter is assigned, because the success callback calls
        // notifyDataSetChanged on that lateinit adapter.
        fruitType()
    }

    private fun fruitType() {
        // Sends the stored token (default "") and the activity fruit's id; bindUntilEvent disposes
        // the request when the fragment reaches ON_DESTROY.
        RetrofitUtil.getInstance().api
                .fruitType(SharedPreferencesUtils.getParam(ac, SharedPreferencesUtils.getToken(), "") as String?, ac.fruit!!.id)
                .compose(RxSchedulers.switchThread())
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                .subscribe(object : HandleResponseUtils<FruitTypeDTO>(ac) {
                    override fun successCallback(result: FruitTypeDTO) {
                        // This item copies every field of ac.fruit and takes the "all types" label
                        // as its name.
                        val item = FruitDTO()
                        item.name = getString(R.string.buyPostDetail_allType)
                        item.initial = ac.fruit!!.initial
                        item.id = ac.fruit!!.id
                        item.parent = ac.fruit!!.parent
                        item.level = ac.fruit!!.level
                        item.specification = ac.fruit!!.specification
                        item.service = ac.fruit!!.service
                        // Inserting it at index 0 puts the item first in the "all" group.
                        result.getDtos().add(0, item)
                        // Because "all" is added first and "used" is then inserted at index 0,
                        // "used" comes first when present: two hottings and five dtos give
                        // [used(2), all(6)].
                        fruitSortList.add(FruitSortDTO(getString(R.string.buyPostType_all), result.dtos))
                        if (result.hottings.isNotEmpty())
                            fruitSortList.add(0, FruitSortDTO(getString(R.string.buyPostFruit_used), result.hottings))
                        mTypeSelectAdapter.notifyDataSetChanged()
                    }

                })
    }

    override fun onStop() {
        super.onStop()
        // An empty list never overwrites the stored value, so saved history is only replaced,
        // never cleared here.
        if (alHistory.isNotEmpty()) {
            SharedPreferencesUtils.setParam(ac, SharedPreferencesUtils.getTypeSelect(), gson.toJson(alHistory))
        }
    }

}
