/*
 * Shows the string list passed in the "list" extra as a vertical RecyclerView through
 * LabelListAdapter. The toolbar's home button closes the screen.
 */
package com.telterix.activity

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.view.MenuItem
import com.telterix.R
import com.telterix.adapter.LabelListAdapter
import kotlinx.android.synthetic.main.activity_label_list.*

/**
 * description：标签列表界面
 */
class LabelListActivity : AppCompatActivity() {

    private lateinit var adapter: LabelListAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_label_list)
        initViews()
    }

    private fun initViews() {
        //设置 toolbar 标题与返回键
        tool_labelList.title = ""
        setSupportActionBar(tool_labelList)

        // This is null when no "list" extra was sent, and it is handed to the adapter unchanged.
        val labels = intent.getStringArrayListExtra("list")

        rv_labelList.layoutManager = LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false)
        adapter = LabelListAdapter(this, labels)
        rv_labelList.adapter = adapter
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only home finishes the activity, but true is returned for every item.
        if (android.R.id.home == item.itemId)
            finish()
        return true
    }
}
