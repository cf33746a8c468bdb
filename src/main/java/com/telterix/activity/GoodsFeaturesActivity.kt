/*
 * Edits a product feature text passed in under the "features" extra. A live counter shows the
 * length against a limit of 1000 and turns red above it. Next returns the text on the same intent
 * with result code 7, but only while it is within the limit.
 */
package com.telterix.activity

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import android.widget.Toast
import com.telterix.R
import kotlinx.android.synthetic.main.activity_goods_features.*

//仅仅用于输入商品特征
class GoodsFeaturesActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_goods_features)
        initViews()
    }
     private fun initViews(){
         tool_goodsFeatures.title=""
         setSupportActionBar(tool_goodsFeatures)
         val features= intent.getStringExtra("features")
         edit_content.setText(features)
         //将光标移到最后
         edit_content.setSelection(edit_content.length())
         // The counter is set once here because the watcher below fires only on later changes.
         tv_num.text=edit_content.length().toString()+"/1000"
         //监听文本变化展示字数
         edit_content.addTextChangedListener(object : TextWatcher{
             override fun afterTextChanged(s: Editable) {

             }

             override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

             }

             override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                 val size= s.length
                 tv_num.text="$size/1000"
                 // For example, 1000 characters keeps the normal colour and 1001 turns it red;
                 // typing past the limit is allowed, and only Next refuses it.
                 if(size<=1000){
                     tv_num.setTextColor(ContextCompat.getColor(this@GoodsFeaturesActivity,R.color.color_word3))
                 }else{
                     tv_num.setTextColor(ContextCompat.getColor(this@GoodsFeaturesActivity,R.color.color_red))
                 }
             }

         })
         //下一步
         tv_next.setOnClickListener {
             if(edit_content.length()<=1000){
                 // The incoming intent is reused as the result data, so the "features" extra is
                 // overwritten with the edited text.
                 intent.putExtra("features",edit_content.text.toString())
                 setResult(7,intent)
                 finish()
             }else{
                 Toast.makeText(this@GoodsFeaturesActivity,R.string.goodsFeatures_tooLong,Toast.LENGTH_SHORT).show()
             }



         }
    }
    // Up finishes without calling setResult, so the caller gets the default cancelled result and
    // the edits are dropped.
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if(android.R.id.home==item.itemId){
            finish()
        }
        return true
    }
}
