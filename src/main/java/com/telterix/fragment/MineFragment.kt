/*
 * Shows the signed-in user's profile tab and routes taps on its rows to other screens. On every
 * resume it reads the stored user id. When the id is -1 it shows a signed-out layout. Otherwise it
 * fetches the user record with the stored token and fills in the avatar, nickname, level badge,
 * tier label colours, verification tags and masked phone. onClick reads the userId that onResume
 * set, so it always acts on the login state from the last resume. The user field is filled only by
 * the fetch callback and is what enables the settings row.
 */
package com.telterix.fragment

import android.arch.lifecycle.Lifecycle
import android.content.Intent
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent
import com.telterix.R
import com.telterix.activity.BindInviteActivity
import com.telterix.activity.EditInfoActivity
import com.telterix.activity.JoinActivity
import com.telterix.activity.LoginActivity
import com.telterix.activity.MainActivity
import com.telterix.activity.MyBankCardActivity
import com.telterix.activity.MyCertifiedActivity
import com.telterix.activity.MyCollectActivity
import com.telterix.activity.MyGoodsActivity
import com.telterix.activity.MyOfferActivity
import com.telterix.activity.MyPurchaseActivity
import com.telterix.activity.MyWalletActivity
import com.telterix.activity.PointsMallActivity
import com.telterix.activity.SettingActivity
import com.telterix.api.HandleResponseUtils
import com.telterix.api.RetrofitUtil
import com.telterix.bean.UserDTO
import com.telterix.utils.RxSchedulers
import com.telterix.utils.SharedPreferencesUtils
import com.telterix.utils.TextFormatter
import kotlinx.android.synthetic.main.fragment_mine.view.*

class MineFragment : LazyLoadFragment(), View.OnClickListener {


    // The host activity is cast lazily, at first use after the fragment is attached. A host that
    // is not a MainActivity makes the `as` cast throw ClassCastException.
    private val ac: MainActivity by lazy { activity as MainActivity }
    // -1 marks the signed-out state. It is also the default passed when reading preferences, so a
    // missing stored id counts as signed out.
    private var userId: Int = -1
    // Stays null until a user fetch succeeds. The settings branch of onClick checks it.
    private var user: UserDTO? = null

    override fun getLayout(): Int {
        return R.layout.fragment_mine
    }

    // Registers this fragment as the listener for sixteen views. Each id except tv_login needs a
    // matching branch in onClick. tv_login only gets clicks while visible, which is the signed-out
    // state, and there the login guard handles it.
    override fun initView(view: View?) {
        // The `!!` throws if the base class passes a null view. The later lines reuse the same
        // smart-cast view.
        view!!.findViewById<LinearLayout>(R.id.ll_setting).setOnClickListener(this)
        view.findViewById<ImageView>(R.id.img_icon).setOnClickListener(this)
        view.findViewById<LinearLayout>(R.id.ll_info).setOnClickListener(this)
        view.findViewById<TextView>(R.id.tv_login).setOnClickListener(this)
        view.findViewById<LinearLayout>(R.id.ll_wallet).setOnClickListener(this)
        view.findViewById<LinearLayout>(R.id.ll_bankCard).setOnClickListener(this)
        view.findViewById<LinearLayout>(R.id.ll_certified).setOnClickListener(this)
        view.findViewById<LinearLayout>(R.id.ll_pointsMall).setOnClickListener(this)
        view.findViewById<LinearLayout>(R.id.ll_align_gold).setOnClickListener(this)
        view.findViewById<LinearLayout>(R.id.ll_align_platinum).setOnClickListener(this)
        view.findViewById<LinearLayout>(R.id.ll_align_diamond).setOnClickListener(this)
        view.findViewById<LinearLayout>(R.id.ll_collect).setOnClickListener(this)
        view.findViewById<LinearLayout>(R.id.ll_goods).setOnClickListener(this)
        view.findViewById<LinearLayout>(R.id.ll_purchase).setOnClickListener(this)
        view.findViewById<LinearLayout>(R.id.ll_offer).setOnClickListener(this)
        view.findViewById<LinearLayout>(R.id.ll_invite).setOnClickListener(this)
    }

    // Runs on every return to this tab, so a login or logout done in another screen shows up here
    // without a restart.
    override fun onResume() {
        super.onResume()
        // The stored value is cast with `as Int`, which relies on the preference having been saved
        // as an Int.
        userId = SharedPreferencesUtils.getParam(ac, SharedPreferencesUtils.userId, -1) as Int
        // Signed out: reset the avatar, show the login prompt, hide the info block and grey all
        // three tier labels.
        if (userId == -1) {//未登录状态
            view!!.img_icon.setImageResource(R.mipmap.default_head)
            view!!.tv_login.visibility = View.VISIBLE
            view!!.ll_info.visibility = View.GONE
            view!!.tv_align_gold.setTextColor(ContextCompat.getColor(ac, R.color.color_word2))
            view!!.tv_align_platinum.setTextColor(ContextCompat.getColor(ac, R.color.color_word2))
            view!!.tv_align_diamond.setTextColor(ContextCompat.getColor(ac, R.color.color_word2))
        } else {
            // Signed in: the info block is shown before the data arrives. userInfo then fills it
            // asynchronously.
            view!!.tv_login.visibility = View.GONE
            view!!.ll_info.visibility = View.VISIBLE
            userInfo()
        }
    }

    override fun onClick(v: View?) {
        // Any tap while signed out, on whatever row, opens the login screen instead of the
        // requested one.
        if (userId == -1) {
            startActivity(Intent(activity, LoginActivity::class.java))
            return
        }
        when (v?.id) {
            R.id.ll_setting -> {
                // Taps on settings do nothing until a fetch has stored the user. The phone extra
                // falls back to a localized placeholder when mobile is null.
                if (user == null) return
                val i = Intent(activity, SettingActivity::class.java)
                i.putExtra("phone", user?.mobile ?: getString(R.string.mine_unknown))
                startActivity(i)
            }
            // The avatar and the info row both open profile editing.
            R.id.ll_info,
            R.id.img_icon ->
                startActivity(Intent(activity, EditInfoActivity::class.java))
            R.id.ll_wallet ->
                startActivity(Intent(activity, MyWalletActivity::class.java))
            R.id.ll_bankCard ->
                startActivity(Intent(activity, MyBankCardActivity::class.java))
            R.id.ll_certified -> startActivity(Intent(activity, MyCertifiedActivity::class.java))
            R.id.ll_collect -> startActivity(Intent(activity, MyCollectActivity::class.java))
            R.id.ll_goods -> startActivity(Intent(activity, MyGoodsActivity::class.java))
            R.id.ll_purchase -> startActivity(Intent(activity, MyPurchaseActivity::class.java))
            R.id.ll_offer -> startActivity(Intent(activity, MyOfferActivity::class.java))
            R.id.ll_pointsMall -> startActivity(Intent(activity, PointsMallActivity::class.java))
            // The level extras 1, 2 and 3 use the same numbering as result.level in
            // successCallback: 1 is gold, 2 platinum, 3 diamond.
            R.id.ll_align_gold -> {
                val i = Intent(ac, JoinActivity::class.java)
                i.putExtra("level", 1)
                startActivity(i)
            }
            R.id.ll_align_platinum -> {
                val i = Intent(ac, JoinActivity::class.java)
                i.putExtra("level", 2)
                startActivity(i)
            }
            R.id.ll_align_diamond -> {
                val i = Intent(ac, JoinActivity::class.java)
                i.putExtra("level", 3)
                startActivity(i)
            }
            // BindInviteActivity receives a fixed "pos" of 1.
            R.id.ll_invite -> {
                val i = Intent(activity, BindInviteActivity::class.java)
                i.putExtra("pos", 1)
                startActivity(i)
            }
            else -> {
            }
        }
    }

    // Reads the token from preferences, with an empty string when none is stored, and requests the
    // user record. switchThread moves the work through the app's scheduler pairing. bindUntilEvent
    // disposes the subscription at ON_DESTROY, so a response arriving after destruction is not
    // delivered.
    private fun userInfo() {
        RetrofitUtil.getInstance()
            .api
            .user(
                SharedPreferencesUtils.getParam(
                    ac,
                    SharedPreferencesUtils.token,
                    ""
                ) as String
            )
            .compose(RxSchedulers.switchThread())
            .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
            .subscribe(object : HandleResponseUtils<UserDTO>(ac) {
                // Caches the result for the settings branch. Glide loads the portrait with a
                // request tied to this fragment's lifecycle.
                override fun successCallback(result: UserDTO) {
                    this@MineFragment.user = result
                    Glide.with(this@MineFragment).load(result.portrait).into(view!!.img_icon)
                    view!!.tv_nickName.text = result.nickname

                    // The level selects the badge and puts exactly one tier label in colorPrimary
                    // while the other two use color_word2. For example, level 2 gives a purple
                    // badge and a highlighted platinum label. Any value outside 1–3, such as 0,
                    // hides the badge and greys all three labels.
                    when (result.level) {
                        1 -> {
                            view!!.img_vip.visibility = View.VISIBLE
                            view!!.img_vip.setImageResource(R.mipmap.align_label_red)
                            view!!.tv_align_gold.setTextColor(
                                ContextCompat.getColor(
                                    ac,
                                    R.color.colorPrimary
                                )
                            )
                            view!!.tv_align_platinum.setTextColor(
                                ContextCompat.getColor(
                                    ac,
                                    R.color.color_word2
                                )
                            )
                            view!!.tv_align_diamond.setTextColor(
                                ContextCompat.getColor(
                                    ac,
                                    R.color.color_word2
                                )
                            )
                        }
                        2 -> {
                            view!!.img_vip.visibility = View.VISIBLE
                            view!!.img_vip.setImageResource(R.mipmap.align_label_purple)
                            view!!.tv_align_gold.setTextColor(
                                ContextCompat.getColor(
                                    ac,
                                    R.color.color_word2
                                )
                            )
                            view!!.tv_align_platinum.setTextColor(
                                ContextCompat.getColor(
                                    ac,
                                    R.color.colorPrimary
                                )
                            )
                            view!!.tv_align_diamond.setTextColor(
                                ContextCompat.getColor(
                                    ac,
                                    R.color.color_word2
                                )
                            )
                        }
                        3 -> {
                            view!!.img_vip.visibility = View.VISIBLE
                            view!!.img_vip.setImageResource(R.mipmap.align_label_blue)
                            view!!.tv_align_gold.setTextColor(
                                ContextCompat.getColor(
                                    ac,
                                    R.color.color_word2
                                )
                            )
                            view!!.tv_align_platinum.setTextColor(
                                ContextCompat.getColor(
                                    ac,
                                    R.color.color_word2
                                )
                            )
                            view!!.tv_align_diamond.setTextColor(
                                ContextCompat.getColor(
                                    ac,
                                    R.color.colorPrimary
                                )
                            )
                        }
                        else -> {
                            // The badge is hidden, not just left unchanged, so a badge from an
                            // earlier, higher level does not linger after a resume.
                            view!!.img_vip.visibility = View.GONE
                            view!!.tv_align_gold.setTextColor(
                                ContextCompat.getColor(
                                    ac,
                                    R.color.color_word2
                                )
                            )
                            view!!.tv_align_platinum.setTextColor(
                                ContextCompat.getColor(
                                    ac,
                                    R.color.color_word2
                                )
                            )
                            view!!.tv_align_diamond.setTextColor(
                                ContextCompat.getColor(
                                    ac,
                                    R.color.color_word2
                                )
                            )
                        }
                    }

                    // The real-name tag follows the certification flag. It is set on both branches
                    // so that the result of a previous fetch is overwritten.
                    if (result.certification)
                        view!!.tv_realName.visibility = View.VISIBLE
                    else
                        view!!.tv_realName.visibility = View.GONE

                    // Same pattern for the enterprise tag, driven by the corporate flag.
                    if (result.corporate)
                        view!!.tv_enterprise.visibility = View.VISIBLE
                    else
                        view!!.tv_enterprise.visibility = View.GONE

                    // The phone is shown only in masked form. The unmasked mobile reaches
                    // SettingActivity through the cached user in onClick.
                    view!!.tv_phone.text = TextFormatter.maskPhoneNumber(result.mobile)
                }
            })
    }
}
