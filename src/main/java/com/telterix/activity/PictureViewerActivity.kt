/*
 * Shows the picture strings passed in the "pic" extra as full-screen, swipeable pages, one
 * PictureViewerFragment per entry, starting at the "picIndex" page. The pics list and the
 * fragments SparseArray are kept in step by position. currentIndex follows the selected page, so
 * the delete button removes the picture being viewed. After each delete the shorter list is handed
 * back to the caller as the result, and the screen closes once no picture is left.
 */
package com.telterix.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.util.SparseArray
import android.view.MenuItem
import android.view.View
import android.view.WindowManager

import com.telterix.R
import com.telterix.adapter.ViewPagerAdapter
import com.telterix.fragment.PictureViewerFragment

import kotlinx.android.synthetic.main.activity_picture_viewer.*

class PictureViewerActivity : AppCompatActivity() {

    private lateinit var viewPagerAdapter: ViewPagerAdapter

    private var pics = arrayListOf<String>()
    private var currentIndex = 0

    private val fragments = SparseArray<Fragment>()

    // A "canDelete" extra of 1 hides the delete icon. 0, which is also the default when the extra
    // is absent, leaves it visible.
    private var canDelete = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_picture_viewer)
        init()
    }

    private fun init() {
        tool_pictureViewer.title = ""
        setSupportActionBar(tool_pictureViewer)

        canDelete = intent.getIntExtra("canDelete", 0)

        if (canDelete == 1) {
            img_delete.visibility = View.INVISIBLE
        }

        pics = getIntent().getStringArrayListExtra("pic")
        currentIndex = getIntent().getIntExtra("picIndex", 0)
        // The counter is shown 1-based: index 2 with 5 pictures reads "3/5".
        tv_title.text = String.format(currentIndex.plus(1).toString() + "/" + pics.size)
        for (i in pics.indices) {
            val bundle = Bundle()
            bundle.putString("img", pics[i])
            val pictureViewerFragment = PictureViewerFragment()
            pictureViewerFragment.arguments = bundle
            fragments.put(i, pictureViewerFragment)
        }
        viewPagerAdapter = ViewPagerAdapter(supportFragmentManager, fragments)
        vp_pictureViewer.adapter = viewPagerAdapter
        vp_pictureViewer.currentItem = currentIndex

        vp_pictureViewer.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            @SuppressLint("SetTextI18n")
            override fun onPageSelected(position: Int) {
                tv_title.text = (position.plus(1).toString() + "/" + pics.size)
                // The delete handler removes by this index, so it must track the page on screen
                // rather than the starting index.
                currentIndex = position
            }

        })

        img_delete.setOnClickListener {
            // Both collections are trimmed at the same position so that page n still matches
            // pics[n].
            pics.removeAt(currentIndex)
            fragments.removeAt(currentIndex)
            viewPagerAdapter.notifyDataSetChanged()
            // hand the remaining pictures back to the caller
            intent.putStringArrayListExtra("pic", pics)

            // The result code is 9, and the launching intent is reused as the data. It is set
            // again after every delete, so the caller always receives the latest list.
            setResult(9, intent)

            tv_title.text = String.format(currentIndex.plus(1).toString() + "/" + pics.size)
            // When the last picture is deleted, the title briefly reads "1/0" before the activity
            // finishes.
            if (pics.size == 0) {
                finish()
            }
        }

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        if (android.R.id.home == item.itemId) {
            finish()
        }

        // True is returned for every item, so no menu click is passed on; only the home button
        // does anything.
        return true
    }

}
