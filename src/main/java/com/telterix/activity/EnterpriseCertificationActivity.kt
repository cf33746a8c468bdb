/*
 * Runs a two-page enterprise certification flow inside one container, where both pages stay added
 * and only one is shown at a time. The first page calls goSecond with its input, and the activity
 * keeps those values in public fields for the second page to read. switchFragment hides the
 * current page and adds or shows the target, and currentFragment always tracks the visible one.
 * The first page's values, the identity and the visible page are restored after recreation. Up and
 * back return from the second page to the first; otherwise they leave the activity.
 */
package com.telterix.activity

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v7.app.AppCompatActivity
import android.view.KeyEvent
import android.view.MenuItem
import android.view.WindowManager
import com.telterix.R
import com.telterix.fragment.EnterpriseFirstFragment
import com.telterix.fragment.EnterpriseSecondFragment
import kotlinx.android.synthetic.main.activity_enterprise_certification.*

class EnterpriseCertificationActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The soft keyboard stays hidden when the activity opens, even if a page has an input
        // field that takes focus.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        setContentView(R.layout.activity_enterprise_certification)
        init(savedInstanceState)
    }
    private fun init(savedInstanceState: Bundle?){
        tool_enterPriseCertification.title=""
        setSupportActionBar(tool_enterPriseCertification)
        // mfManager must be set here, before goSecond or switchFragment runs, because both use it.
        mfManager=supportFragmentManager
        if(savedInstanceState==null){
            first=EnterpriseFirstFragment()
            // first is set here, or taken up on a recreation, and never cleared, so the first!! in
            // backFirst always holds.
            currentFragment=first!!
            mfManager.beginTransaction()
                    .add(R.id.frame_enterPriseCertification,currentFragment)
                    .commit()
        }else{
            // Recreated: the restored pages are taken up again, and the one not hidden is current.
            for(f in mfManager.fragments){
                if(f is EnterpriseFirstFragment) first=f else if(f is EnterpriseSecondFragment) second=f
            }
            // The visible page becomes current; for example, if the user was on the second page,
            // second is not hidden and is chosen, otherwise first is chosen.
            currentFragment=if(second?.isHidden==false) second!! else first!!
            // The array indices match the order written in onSaveInstanceState, so qiName is at 0
            // and pic2 is at 4; either picture may be stored as null.
            val data=savedInstanceState.getStringArray("first")!!
            qiName=data[0]
            legalPerson=data[1]
            code=data[2]
            pic1=data[3]
            pic2=data[4]
            identity=savedInstanceState.getInt("identity")
        }
    }
    // The first page's input, which the second page submits, outlives a recreation.
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putStringArray("first", arrayOf(qiName,legalPerson,code,pic1,pic2))
        outState.putInt("identity",identity)
    }
    private lateinit var mfManager:FragmentManager
    private lateinit var currentFragment:Fragment
    private var first:EnterpriseFirstFragment?=null
    private var second:EnterpriseSecondFragment?=null


    //-------为第二页提供的数据----
    var qiName=""
    var legalPerson=""
    var code=""
    var identity=0
    var pic1:String?=null
    var pic2:String?=null

    //去第二页
    fun goSecond(qiName:String,legalPerson:String,code:String,identity:Int,pic1:String?,pic2:String?){
        // The second page is created only once and then reused, so its state is kept when the user
        // goes back and forth.
        if(second==null){
            second= EnterpriseSecondFragment()
        }
        switchFragment(currentFragment,second!!)

        this.qiName=qiName
        this.legalPerson=legalPerson
        this.code=code
        this.identity=identity
        this.pic1=pic1
        this.pic2=pic2
    }
    //返回第一页
    private fun backFirst(){
        switchFragment(currentFragment,first!!)
    }
    // from is always passed as currentFragment. For example, the first visit to the second page
    // hides first and adds second, and a later backFirst hides second and shows first, which is
    // already added.
    private fun switchFragment(from: Fragment, to: Fragment) {
        if (currentFragment != to) {
            currentFragment = to
            if (!to.isAdded) {
                // 隐藏当前的Fragment，add下一个到Activity中
                mfManager.beginTransaction().hide(from).add(R.id.frame_enterPriseCertification, to)
                        .commit()
            } else {
                // 隐藏当前的Fragment，显示下一个
                mfManager.beginTransaction().hide(from).show(to).commit()
            }
        }
    }
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if(android.R.id.home==item.itemId){
            // The up arrow returns from the second page to the first and finishes the activity
            // from the first page; any item returns true.
            if(currentFragment==second){
                backFirst()
            }else{
                finish()
            }
        }
        return true
    }
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if(keyCode==KeyEvent.KEYCODE_BACK){
            // Back is consumed only on the second page; on the first page the default handling
            // closes the activity.
            if(currentFragment==second){
                backFirst()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }
}
