/*
 * Runs a real-name verification form that collects a name, an ID number, a bank card, a phone
 * number and an SMS code. All five text fields share one watcher, and it enables Submit only when
 * every field is filled in and a code has been requested. When focus leaves the card field, the
 * card is checked, and Submit works only after that check succeeds. Submit first validates the SMS
 * code and, only if that passes, sends the authentication request. On success it opens
 * CertifiedSuccessActivity and finishes. A single countdown observable is built once and
 * subscribed again on every code request, and each network call is tied to ON_DESTROY.
 */
package com.telterix.activity

import android.arch.lifecycle.Lifecycle
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent
import com.telterix.R
import com.telterix.api.HandleResponseUtils
import com.telterix.api.HandleStateResponseUtils
import com.telterix.api.RetrofitUtil
import com.telterix.bean.BankCardCheck
import com.telterix.bean.VerifyDTO
import com.telterix.utils.RxSchedulers
import com.telterix.utils.SharedPreferencesUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_verified.*
import java.util.concurrent.TimeUnit

/**
 * 完善资料，实名认证界面：验证姓名等身份信息，填写银行卡号和当前手机号
 */
class VerifiedActivity : AppCompatActivity(), TextWatcher, View.OnClickListener {

    /**
     * Built once by initCountDown. Each code request subscribes to it again, so every subscription
     * starts a fresh 60-second run.
     */
    private var countDownObservable: Observable<Long>? = null
    /**
     * Holds only the most recent countdown subscription, and onDestroy disposes of it.
     */
    private var countDownDisposable: Disposable? = null
    private var countDownConsumer: Consumer<Long>? = null
    /**
     * Hint from the latest successful card check. Submit shows it when the card row is hidden. It
     * stays null until a check returns, and a failed check leaves the old value in place.
     */
    private var cardMessage: String? = null
    private val countDownSeconds = 60L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_verified)
        initViews()
    }

    private fun initViews() {
        tool_verified.title = ""
        setSupportActionBar(tool_verified)
        tv_getCode.setOnClickListener(this)
        tv_submit.setOnClickListener(this)

        edit_name.addTextChangedListener(this)
        edit_identity.addTextChangedListener(this)
        edit_bankCard.addTextChangedListener(this)
        edit_phone.addTextChangedListener(this)
        edit_code.addTextChangedListener(this)

        //银行卡验证
        edit_bankCard.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus && edit_bankCard.text.isNotEmpty()) {
                // Checked only when focus leaves a non-empty field; an edit hides the card-type
                // row until focus moves away again.
                queryBankCardType(edit_bankCard.text.toString())
            }
        }
        // Prepares the countdown and its consumer before any click on tv_getCode can subscribe to
        // them.
        initCountDown()
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    /**
     * Every field reports here, so every keystroke in any of them re-evaluates Submit.
     */
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // An edited card number needs a new check before submit.
        if (s === edit_bankCard.text) {
            ll_cardType.visibility = View.GONE
            v_cardLine.visibility = View.GONE
        }
        updateSubmitState()
    }

    override fun afterTextChanged(s: Editable?) {

    }

    /**
     * 根据输入状态更新Submit按钮状态
     */
    private fun updateSubmitState() {
        // The last condition holds only while a countdown is running, because the label differs
        // from register_getCode only then. doOnComplete puts that label back, so Submit turns off
        // again after 60 seconds until a new code is requested.
        if (edit_name.text.isNotEmpty()
                && edit_identity.text.length == 18
                && edit_bankCard.text.isNotEmpty()
                && edit_phone.text.length == 11
                && edit_code.text.isNotEmpty()
                && tv_getCode.text != getString(R.string.register_getCode)) {
            tv_submit.isEnabled = true
            tv_submit.setBackgroundResource(R.drawable.login_btn_bg)
        } else {
            tv_submit.isEnabled = false
            tv_submit.setBackgroundResource(R.drawable.find_password_btn_default_bg)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_getCode -> {
                // Checks only the length of the phone number, not its digits. The SMS request and
                // the countdown both start here, and the countdown does not wait for the SMS call
                // to succeed.
                if (edit_phone.text.length == 11) {
                    sendSms()
                    edit_code.setText("")
                    countDownDisposable = countDownObservable?.subscribe(countDownConsumer)
                } else {
                    Toast.makeText(this@VerifiedActivity,
                            R.string.register_errorPhone, Toast.LENGTH_SHORT).show()
                }
            }
            R.id.tv_submit -> {
                // The card row is visible only if the last check validated the card and the number
                // has not been edited since. Otherwise the last hint, if there is one, is shown
                // instead.
                if (ll_cardType.visibility == View.VISIBLE) {
                    validateSms()
                } else {
                    if (!cardMessage.isNullOrEmpty()) {
                        Toast.makeText(this@VerifiedActivity, cardMessage, Toast.LENGTH_SHORT).show()
                    }
                }
            }
            else -> {
            }
        }
    }

    /**
     * 初始化定时任务
     */
    private fun initCountDown() {
        // Emits 0..59 once a second and maps them to 59 down to 0, then completes.
        countDownObservable = Observable.interval(1, TimeUnit.SECONDS).take(countDownSeconds)
                .map { t -> countDownSeconds - t - 1 }.subscribeOn(Schedulers.io())
                .doOnSubscribe(Consumer<Disposable> {
                    // doOnSubscribe sits below subscribeOn, so it runs on the thread that
                    // subscribes, here the click thread. It shows the full 60 straight away,
                    // because the first interval tick arrives only after one second: tick 0 maps
                    // to 60 − 0 − 1 = 59.
                    tv_getCode.isEnabled = false
                    tv_getCode.text = getString(R.string.register_getCode_again, countDownSeconds.toString())
                    tv_getCode.setBackgroundResource(R.drawable.find_password_btn_default_bg)
                }).observeOn(AndroidSchedulers.mainThread()).doOnComplete {
                    // Runs on the main thread after the value 0 has been shown. Restoring the
                    // label also makes updateSubmitState fail, so Submit is turned off here and
                    // the stale code is cleared.
                    tv_getCode.isEnabled = true
                    tv_getCode.text = getString(R.string.register_getCode)
                    tv_getCode.setBackgroundResource(R.drawable.find_password_btn_bg)
                    tv_submit.isEnabled = false
                    tv_submit.setBackgroundResource(R.drawable.find_password_btn_default_bg)
                    edit_code.setText("")
                }
        // Each tick writes the remaining seconds into the label. It does not re-run
        // updateSubmitState, so Submit keeps whatever state the last keystroke gave it.
        countDownConsumer = Consumer { t -> tv_getCode.text = getString(R.string.register_getCode_again, t.toString()) }
    }

    /**
     * 查询银行类型
     */
    private fun queryBankCardType(cardNumber: String) {
        // The token comes from preferences with an empty default and is cast to String. Each
        // request in this screen sends it the same way.
        RetrofitUtil.getInstance().api.bankCardType(SharedPreferencesUtils
                .getParam(this, SharedPreferencesUtils.TOKEN, "") as String, cardNumber)
                .compose(RxSchedulers.applySchedulers())
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                .subscribe(object : HandleResponseUtils<BankCardCheck>(this) {
                    override fun successCallback(result: BankCardCheck) {
                        // Showing the row is what lets Submit go ahead. An invalid card hides the
                        // row and shows the server hint as a toast.
                        if (result.isValidated) {
                            ll_cardType.visibility = View.VISIBLE
                            v_cardLine.visibility = View.VISIBLE
                            tv_cardType.text = result.bankName
                        } else {
                            ll_cardType.visibility = View.GONE
                            v_cardLine.visibility = View.GONE
                            Toast.makeText(this@VerifiedActivity, result.hint, Toast.LENGTH_SHORT).show()
                        }
                        cardMessage = result.hint
                    }

                    // The base handler deals with the message. Hiding the row keeps Submit blocked
                    // until a later check succeeds.
                    override fun failCallback(msg: String?) {
                        super.failCallback(msg)
                        ll_cardType.visibility = View.GONE
                        v_cardLine.visibility = View.GONE
                    }
                })
    }

    private fun sendSms() {
        RetrofitUtil.getInstance().api.sms(SharedPreferencesUtils
                .getParam(this, SharedPreferencesUtils.TOKEN, "") as String, edit_phone.text.toString())
                .compose(RxSchedulers.applySchedulers())
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                .subscribe(object : HandleStateResponseUtils(this) {
                    override fun successCallback() {
                        Toast.makeText(this@VerifiedActivity,
                                R.string.register_sms_success, Toast.LENGTH_SHORT).show()
                    }
                })
    }

    /**
     * The first of two chained calls: authenticate runs only when the server returns verify = true
     * for this phone and code.
     */
    private fun validateSms() {
        RetrofitUtil.getInstance().api.validSms(SharedPreferencesUtils
                .getParam(this, SharedPreferencesUtils.TOKEN, "") as String,
                edit_phone.text.toString(), edit_code.text.toString())
                .compose(RxSchedulers.applySchedulers())
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                .subscribe(object : HandleResponseUtils<VerifyDTO>(this) {
                    override fun successCallback(result: VerifyDTO) {
                        if (result.verify) {
                            authenticate()
                        } else {
                            Toast.makeText(this@VerifiedActivity, R.string.register_code_fail, Toast.LENGTH_SHORT).show()
                        }
                    }
                })
    }

    /**
     * 实名认证
     */
    private fun authenticate() {
        // The SMS code is not sent here, because validateSms has already checked it. The identity
        // fields are read from the inputs as they stand at this moment.
        RetrofitUtil.getInstance().api.authentication(
                SharedPreferencesUtils.getParam(this, SharedPreferencesUtils.TOKEN, "") as String,
                edit_bankCard.text.toString(),
                edit_name.text.toString(),
                edit_identity.text.toString(),
                edit_phone.text.toString()
        )
                .compose(RxSchedulers.applySchedulers())
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                .subscribe(object : HandleStateResponseUtils(this) {
                    override fun successCallback() {
                        val intent = Intent(this@VerifiedActivity, CertifiedSuccessActivity::class.java)
                        // Passes 0 under "pos" to CertifiedSuccessActivity. finish() then removes
                        // this form from the back stack.
                        intent.putExtra("pos", 0)
                        startActivity(intent)
                        finish()
                    }
                })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops an active countdown. The network calls are released separately through
        // bindUntilEvent.
        countDownDisposable?.dispose()
    }

    /**
     * The home button closes the screen. Every item is reported as handled.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (android.R.id.home == item.itemId) {
            finish()
        }
        return true
    }

}
