/*
 * Shows a full-screen splash with a "breathing" background and a fading-in icon and slogan, then
 * decides where to go from a token kept in SharedPreferences. When the background animation ends
 * and 400 ms have passed, a network check gates checkToken. An empty token goes straight to
 * refreshToken; otherwise verifyToken asks the server and may clear the stored values and fall
 * back to refreshToken. Every successful path starts MainActivity or GuideActivity and finishes
 * this activity. Both requests are bound to ON_DESTROY, so their callbacks stop once the activity
 * is destroyed.
 */
package com.telterix.activity

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.arch.lifecycle.Lifecycle
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AppCompatActivity
import android.view.WindowManager
import android.widget.Toast
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent
import com.telterix.R
import com.telterix.api.HandleResponseUtils
import com.telterix.api.RetrofitUtil
import com.telterix.bean.TokenDTO
import com.telterix.bean.TokenExistDTO
import com.telterix.utils.NetworkUtils
import com.telterix.utils.RxSchedulers
import com.telterix.utils.SharedPreferencesUtils
import kotlinx.android.synthetic.main.activity_welcome.*

/**
 * 启动页
 */
class WelcomeActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Hides the status bar for the splash; set before setContentView so the layout is inflated
        // into the full-screen window.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_welcome)
        startAnimations()
    }

    private fun startAnimations() {
        //背景图呼吸
        val bgAlpha = ObjectAnimator.ofFloat(img_bg, "alpha", 0.9f, 1f)
        // Over 1500 ms the background grows by 10% on each axis while its alpha rises from 0.9 to
        // 1, all three played together by the set below.
        val bgScaleX = ObjectAnimator.ofFloat(img_bg, "scaleX", 1f, 1.1f)
        val bgScaleY = ObjectAnimator.ofFloat(img_bg, "scaleY", 1f, 1.1f)
        val bgAnimator = AnimatorSet()
        bgAnimator.play(bgAlpha).with(bgScaleX).with(bgScaleY)
        bgAnimator.duration = 1500
        bgAnimator.start()
        //图标和标语渐显
        val iconFadeIn = ObjectAnimator.ofFloat(img_icon, "alpha", 0f, 1f)
        val sloganFadeIn = ObjectAnimator.ofFloat(img_slogan, "alpha", 0f, 1f)
        sloganFadeIn.duration = 1200
        iconFadeIn.duration = 1200
        sloganFadeIn.start()
        iconFadeIn.start()
        // The listener is attached after start() but while the set is still running, so
        // onAnimationEnd still fires; navigation hangs on this set, about 1500 + 400 ms after
        // launch.
        bgAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animator: Animator?) {}

            /**
             * 动画结束
             */
            override fun onAnimationEnd(animator: Animator?) {
                Handler().postDelayed({
                    if (NetworkUtils.isConnected(this@WelcomeActivity)) {
                        this@WelcomeActivity.checkToken()
                    } else {
                        // Without a connection there is no retry, so the user stays on the splash
                        // screen.
                        Toast.makeText(this@WelcomeActivity, getString(R.string.connectError), Toast.LENGTH_SHORT).show()
                    }
                }, 400)
            }

            override fun onAnimationCancel(animator: Animator?) {}

            override fun onAnimationStart(animator: Animator?) {

            }
        })
    }


    private fun checkToken() {
        val token = SharedPreferencesUtils.getParam(this@WelcomeActivity, SharedPreferencesUtils.token, "") as String
        // An empty value means no token was saved yet or it was cleared by verifyToken, so a new
        // one is requested instead of verified.
        if (token == "") {
            this@WelcomeActivity.refreshToken()
        } else {
            verifyToken(token)
        }
    }

    private fun verifyToken(token: String) {
        RetrofitUtil.getInstance().api
            .tokenExist(token)
            .compose(RxSchedulers.applySchedulers())
            .bindUntilEvent(this@WelcomeActivity, Lifecycle.Event.ON_DESTROY)
            .subscribe(object : HandleResponseUtils<TokenExistDTO>(this@WelcomeActivity) {
                override fun successCallback(result: TokenExistDTO) {
                    // A userId of -1 (the default) means no user is stored. Then only token
                    // existence matters: a known token opens MainActivity, and an unknown one is
                    // cleared and replaced.
                    if (SharedPreferencesUtils.getParam(this@WelcomeActivity, SharedPreferencesUtils.userId, -1) == -1) {
                        if (result.isExist) {
                            this@WelcomeActivity.startActivity(Intent(this@WelcomeActivity, MainActivity::class.java))
                            this@WelcomeActivity.finish()
                        } else {
                            SharedPreferencesUtils.setParam(this@WelcomeActivity, SharedPreferencesUtils.token, "")
                            this@WelcomeActivity.refreshToken()
                        }
                    } else if(result.isExist && result.isAuthorized){
                        // When the getuiClick flag is set, MainActivity is opened with "pos" = 1
                        // and the flag is reset to false, so this happens only on the next launch
                        // after it was set.
                        if ((SharedPreferencesUtils.getParam(this@WelcomeActivity, SharedPreferencesUtils.getuiClick,false) as Boolean)) {
                            val mainIntent = Intent(this@WelcomeActivity, MainActivity::class.java)
                            mainIntent.putExtra("pos", 1)
                            this@WelcomeActivity.startActivity(mainIntent)
                            SharedPreferencesUtils.setParam(this@WelcomeActivity, SharedPreferencesUtils.getuiClick,false)
                        } else {
                            this@WelcomeActivity.startActivity(Intent(this@WelcomeActivity, MainActivity::class.java))
                        }
                        this@WelcomeActivity.finish()
                    } else{
                        SharedPreferencesUtils.setParam(this@WelcomeActivity, SharedPreferencesUtils.token, "")
                        SharedPreferencesUtils.setParam(this@WelcomeActivity, SharedPreferencesUtils.userId, -1)
                        SharedPreferencesUtils.setParam(this@WelcomeActivity, SharedPreferencesUtils.mid, "")
                        this@WelcomeActivity.refreshToken()
                    }
                }



            })
    }



    private fun refreshToken() {
        RetrofitUtil.getInstance().api
                .refreshToken(14)
                .compose(RxSchedulers.applySchedulers())
                .bindUntilEvent(this@WelcomeActivity, Lifecycle.Event.ON_DESTROY)
                .subscribe(object : HandleResponseUtils<TokenDTO>(this@WelcomeActivity) {
                    override fun successCallback(result: TokenDTO) {
                        // The refresh_token from the response becomes the stored token that
                        // checkToken reads on the next launch.
                        SharedPreferencesUtils.setParam(this@WelcomeActivity, SharedPreferencesUtils.token, result.refresh_token)
                        // firstOpen defaults to false, so the first launch goes to GuideActivity
                        // and sets the flag to true; every later refresh goes to MainActivity.
                        if (SharedPreferencesUtils.getParam(this@WelcomeActivity, SharedPreferencesUtils.firstOpen, false) as Boolean) {
                            this@WelcomeActivity.startActivity(Intent(this@WelcomeActivity, MainActivity::class.java))
                        } else {
                            this@WelcomeActivity.startActivity(Intent(this@WelcomeActivity, GuideActivity::class.java))
                            SharedPreferencesUtils.setParam(this@WelcomeActivity, SharedPreferencesUtils.firstOpen, true)
                        }
                        this@WelcomeActivity.finish()
                    }
                })
    }
}
