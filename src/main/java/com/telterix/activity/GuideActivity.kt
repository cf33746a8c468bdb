/*
 * Shows a full-screen three-page introduction in a ViewPager and then hands off to MainActivity.
 * onCreate sets the window flags and the layout, then initViews builds one GuideFragment per page
 * and binds the pages through ViewPageFragmentAdapter. Each fragment learns its index from the
 * "pos" argument. A page-change listener keeps the three indicator dots and the skip/go buttons in
 * step with the selected page. Both buttons start MainActivity and finish this activity.
 */
package com.telterix.activity

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.telterix.R
import com.telterix.adapter.ViewPageFragmentAdapter
import com.telterix.fragment.GuideFragment

class GuideActivity : AppCompatActivity(){

    private lateinit var viewPageFragmentAdapter: ViewPageFragmentAdapter
    /**
     * 装着引导页面和数据
     */
    private lateinit var al: ArrayList<Fragment>

    /**
     * 引导小黑点的ImageView数组
     */
    private lateinit var points: ArrayList<ImageView>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Hides the status bar for the guide; the flag is set before the layout is inflated.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_guide)
        initViews()
    }

    /**
     * 初始化
     */
    private fun initViews() {
        al = ArrayList()
        // 初始化引导页的3个页面
        for (i in 0..2){
            val bundle = Bundle()
            bundle.putInt("pos", i)
            val guideFragment = GuideFragment()
            guideFragment.arguments = bundle
            al.add(guideFragment)
        }

        // Order matters here: entry i of this list is the dot highlighted when page i is selected.
        points = ArrayList()
        points.add(findViewById(R.id.img_point1))
        points.add(findViewById(R.id.img_point2))
        points.add(findViewById(R.id.img_point3))

        viewPageFragmentAdapter = ViewPageFragmentAdapter(supportFragmentManager, al)
        findViewById<ViewPager>(R.id.vp_guide).adapter = viewPageFragmentAdapter
        findViewById<ViewPager>(R.id.vp_guide).setOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // Example for position 1: dot 1 gets the selected drawable, while dots 0 and 2 get
                // the default one.
                points.forEachIndexed { index, imageView ->
                    if (index == position){
                        imageView.setImageResource(R.drawable.guide_point_select)
                    }else{
                        imageView.setImageResource(R.drawable.guide_point_default)
                    }
                    // Page 2 is the last page, so it swaps the skip link for the go button; every
                    // other page shows skip and hides go.
                    if (position == 2){
                        findViewById<TextView>(R.id.tv_skip).visibility = View.GONE
                        findViewById<TextView>(R.id.tv_go).visibility = View.VISIBLE
                    }else{
                        findViewById<TextView>(R.id.tv_skip).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_go).visibility = View.GONE
                    }
                }
            }
        })

        // 跳过
        findViewById<TextView>(R.id.tv_skip).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                // Finishing after starting MainActivity drops the guide from the back stack, so
                // back does not return here; the go button below does the same.
                startActivity(Intent(this@GuideActivity, MainActivity::class.java))
                finish()
            }
        })
        // 立即体验
        findViewById<TextView>(R.id.tv_go).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                startActivity(Intent(this@GuideActivity, MainActivity::class.java))
                finish()
            }
        })
    }




}
