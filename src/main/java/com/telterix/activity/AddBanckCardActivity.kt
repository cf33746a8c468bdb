/*
 * Binds a bank card to the user's account through a form that adapts to what the server already
 * knows. userInfo decides the mode: with a stored holder name and ID number, ll_hasName is shown
 * and those inputs are skipped; otherwise ll_writeInfo asks for them. Text watchers on all five
 * inputs call checkInfo to enable submit. Leaving the card-number field asks the server for the
 * card's bank, and ll_cardType becomes visible only when that check passes. The code button sends
 * an SMS and starts a 60-second countdown. Submit calls validSms, then authentication, then opens
 * CertifiedSuccessActivity.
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
import com.telterix.bean.UserDTO
import com.telterix.bean.VerifyDTO
import com.telterix.utils.RxSchedulers
import com.telterix.utils.SharedPreferencesUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_add_banck_card.*
import java.util.concurrent.TimeUnit

/**
 * 添加银行卡界面
 */
class AddBanckCardActivity : AppCompatActivity(), TextWatcher, View.OnClickListener {


    override fun afterTextChanged(s: Editable?) {

    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    /**
     * All five inputs share this watcher, so the identity check against edit_cardNumber's Editable
     * is how the changed field is told apart; any field change re-evaluates the submit button.
     */
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // An edited card number needs a new check before submit.
        if (s === edit_cardNumber.text) {
            ll_cardType.visibility = View.GONE
            v_cardLine.visibility = View.GONE
        }
        checkInfo()
    }

    /**
     * Two rule sets, chosen by ll_hasName. The verified form needs a card number, an 11-digit
     * phone and a code. The other form also needs a name and an 18-character ID. In both,
     * tv_getCode must not show the plain register_getCode label, which holds only while a
     * countdown runs. For example, a verified user with card "6222", an 11-digit phone and code
     * "1234" gets an enabled submit while the button counts down. Card validity is not checked
     * here; onClick checks it instead.
     */
    private fun checkInfo() {

        if (ll_hasName.visibility == View.VISIBLE) {
            if (edit_cardNumber.text.isNotEmpty() &&
                    edit_phone.text.length == 11 && edit_code.text.isNotEmpty() &&
                    tv_getCode.text != getString(R.string.register_getCode)) {

                tv_submit.isEnabled = true
                tv_submit.setBackgroundResource(R.drawable.login_btn_bg)
            } else {
                tv_submit.isEnabled = false
                tv_submit.setBackgroundResource(R.drawable.find_password_btn_default_bg)
            }
        } else {
            if (edit_name.text.isNotEmpty() && edit_card.text.length == 18 &&
                    edit_cardNumber.text.isNotEmpty() && edit_phone.text.length == 11 &&
                    edit_code.text.isNotEmpty() && tv_getCode.text != getString(R.string.register_getCode)) {

                tv_submit.isEnabled = true
                tv_submit.setBackgroundResource(R.drawable.login_btn_bg)
            } else {
                tv_submit.isEnabled = false
                tv_submit.setBackgroundResource(R.drawable.find_password_btn_default_bg)
            }
        }


    }

    /**
     * Countdown stream built once by initCountDown, and its subscription, which onDestroy
     * disposes.
     */
    private var mObservable: Observable<Long>?= null
    private var mDisposable: Disposable?= null
    /**
     * Per-tick handler that writes the remaining seconds into tv_getCode.
     */
    private var mConsumer: Consumer<Long>?= null
    /**
     * Countdown length in seconds, also the first value shown.
     */
    private val MAX_COUNT_TIME: Long = 60

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_banck_card)

        init()
    }
    /**
     * Hint from the latest card-type response, kept until the next successful response and shown
     * on submit when the card row is hidden; null before any check.
     */
    private var cardMsg: String?= null

    private fun init() {
        tool_addBankCard.title = ""
        setSupportActionBar(tool_addBankCard)

        userInfo()
        tv_getCode.setOnClickListener(this)
        tv_submit.setOnClickListener(this)

        edit_name.addTextChangedListener(this)
        edit_card.addTextChangedListener(this)
        edit_cardNumber.addTextChangedListener(this)
        edit_phone.addTextChangedListener(this)
        edit_code.addTextChangedListener(this)

        // The card check runs only when focus leaves a non-empty card field, so typing alone never
        // calls the server.
        edit_cardNumber.setOnFocusChangeListener{ _, hasFocus ->
            if (!hasFocus) {
                if (edit_cardNumber.text.isNotEmpty()) {
                    bankCardType(edit_cardNumber.text.toString())
                }
            }
        }

        // Only builds the countdown; nothing runs until onClick subscribes.
        initCountDown()
    }


    override fun onClick(view: View?) {

            when(view?.id) {
                R.id.tv_getCode -> {
                    // The code is requested only for an 11-digit phone; any other length shows an
                    // error and starts no countdown.
                    if (edit_phone.text.length == 11) {
                        sms()
                        edit_code.setText("")
                        // The countdown starts right away, without waiting for the SMS reply.
                        // doOnSubscribe disables tv_getCode, so a second subscription can't start
                        // before this one completes.
                        mDisposable = mObservable?.subscribe(mConsumer)
                    } else {
                        Toast.makeText(this, R.string.register_errorPhone, Toast.LENGTH_SHORT).show()
                    }
                }

                R.id.tv_submit -> {
                    // A visible card row means the last card check passed. Otherwise submit shows
                    // the stored hint, or does nothing if there is none.
                    if (ll_cardType.visibility == View.VISIBLE) {
                        // 验证码
                        validSms()
                    } else {
                        if (!cardMsg.isNullOrEmpty()) {
                            Toast.makeText(this, cardMsg, Toast.LENGTH_SHORT).show()
                        }
                    }
                }

            }

    }

    private fun initCountDown() {
        // Emits 60 ticks one second apart, mapped to a remaining count: the first tick, one second
        // after subscribing, shows 59, and each later tick is one lower, down to 0, ending with completion.
        mObservable = Observable.interval(1, TimeUnit.SECONDS)
                .take(MAX_COUNT_TIME)
                .map {it -> MAX_COUNT_TIME - it - 1}
                .subscribeOn(Schedulers.io())
                .doOnSubscribe{
                    // 准备发送数据之前，修改UI
                    tv_getCode.isEnabled = false
                    // Runs on the subscribing thread, the main thread from onClick, and shows 60
                    // at once, a second before the first tick.
                    tv_getCode.text = getString(R.string.register_getCode_again, MAX_COUNT_TIME.toString())
                    tv_getCode.setBackgroundResource(R.drawable.find_password_btn_default_bg)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete{
                    // 数据发送完成，修改UI
                    tv_getCode.isEnabled = true
                    // Restoring the plain label makes checkInfo fail its last condition, so the
                    // code expires with the countdown.
                    tv_getCode.text = getString(R.string.register_getCode)
                    tv_getCode.setBackgroundResource(R.drawable.find_password_btn_bg)
                    tv_submit.isEnabled = false
                    tv_submit.setBackgroundResource(R.drawable.find_password_btn_default_bg)
                    // Clearing the code fires onTextChanged, which re-runs checkInfo with submit
                    // now disabled.
                    edit_code.setText("")
                }

        // For a tick value of 42, the label is register_getCode_again formatted with "42".
        mConsumer = Consumer { t -> tv_getCode.text = getString(R.string.register_getCode_again, t.toString()) }
    }

    private fun userInfo() {
        // The token is read from SharedPreferences with an empty-string default, and each request
        // reads it again.
        RetrofitUtil.getInstance().api.user(SharedPreferencesUtils.getParam(this, SharedPreferencesUtils.token, "") as String).compose(RxSchedulers.applySchedulers())
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                .subscribe(object : HandleResponseUtils<UserDTO>(this) {
                    override fun successCallback(result: UserDTO) {
                        handleResult(result)
                    }

                    fun handleResult(result: UserDTO) {
                        // Both the holder name and the ID number must be non-null and non-empty to
                        // choose the verified form. That form shows them read-only and relabels
                        // submit.
                        if (result.identityCertificationHolder != null && result.identityCertificationHolder.isNotEmpty() &&
                                result.identityCertificationCitizenIdNumber != null && result.identityCertificationCitizenIdNumber.isNotEmpty()) {
                            ll_hasName.visibility = View.VISIBLE
                            tv_name.text = result.identityCertificationHolder
                            tv_card.text = result.identityCertificationCitizenIdNumber

                            tv_submit.text = getString(R.string.addBankCard_submit)
                        } else {
                            ll_writeInfo.visibility = View.VISIBLE
                        }

                    }
                })
    }

    /**
     * 查询卡类型
     */
    private fun bankCardType(cardNumber: String) {
        RetrofitUtil.getInstance().api.bankCardType(SharedPreferencesUtils.getParam(this@AddBanckCardActivity, SharedPreferencesUtils.token, "") as String,
                cardNumber).compose(RxSchedulers.applySchedulers())
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                .subscribe(object : HandleResponseUtils<BankCardCheck>(this) {
                    override fun successCallback(result: BankCardCheck) {
                        handleResult(result)
                    }

                    fun handleResult(result: BankCardCheck) {
                        // A validated card shows its bank name and unlocks the submit path.
                        // Otherwise the row is hidden and the server hint is toasted. The hint is
                        // stored in both cases.
                        if (result.isValidated) {
                            ll_cardType.visibility = View.VISIBLE
                            v_cardLine.visibility = View.VISIBLE
                            tv_cardType.text = result.bankName
                        } else {
                            ll_cardType.visibility = View.GONE
                            v_cardLine.visibility = View.GONE
                            Toast.makeText(this@AddBanckCardActivity, result.hint, Toast.LENGTH_SHORT).show()
                        }
                        cardMsg = result.hint
                    }

                    // On a failed request the row is hidden, so submit is blocked, but cardMsg
                    // keeps its earlier value.
                    override fun failCallback(error: String?) {
                        super.failCallback(error)
                        ll_cardType.visibility = View.GONE
                        v_cardLine.visibility = View.GONE
                    }
                })
    }

    /**
     * 获取手机验证码
     */
    private fun sms() {
        // Sends the phone number as it stands at the time of the click; a later edit to the phone
        // field does not change where the code was sent.
        RetrofitUtil.getInstance().api.sms(SharedPreferencesUtils.getParam(this, SharedPreferencesUtils.token, "") as String, edit_phone.text.toString()).compose(RxSchedulers.applySchedulers())
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                .subscribe(object : HandleStateResponseUtils(this) {
                    override fun successCallback() {
                        Toast.makeText(this@AddBanckCardActivity, R.string.register_sms_success, Toast.LENGTH_SHORT).show()
                    }
                })
    }

    /**
     * 验证验证码
     */
    private fun validSms() {
        RetrofitUtil.getInstance().api.validSms(SharedPreferencesUtils.getParam(this, SharedPreferencesUtils.token, "") as String, edit_phone.text.toString(),
                edit_code.text.toString()).compose(RxSchedulers.applySchedulers())
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                .subscribe(object : HandleResponseUtils<VerifyDTO>(this) {
                    override fun successCallback(result: VerifyDTO) {
                        handleResult(result)
                    }

                    fun handleResult(result: VerifyDTO) {
                        // Only a positive verify result goes on to bind the card; a wrong code
                        // just toasts and leaves the form as it is.
                        if (result.verify) {
                            // 2、绑卡
                            authentication()
                        } else {
                            Toast.makeText(this@AddBanckCardActivity, R.string.register_code_fail, Toast.LENGTH_SHORT).show()
                        }
                    }
                })
    }

    /**
     * 绑卡
     */
    private fun authentication() {
        // The card number, phone and token are always sent. Name and ID are null on the verified
        // form and taken from the inputs otherwise.
        RetrofitUtil.getInstance().api.authentication(SharedPreferencesUtils.getParam(this, SharedPreferencesUtils.token, "") as String,
                edit_cardNumber.text.toString(), if (ll_hasName.visibility == View.VISIBLE) {null} else {edit_name.text.toString()},
                if (ll_hasName.visibility == View.VISIBLE) {null} else {edit_card.text.toString()},
                edit_phone.text.toString()).compose(RxSchedulers.applySchedulers())
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                .subscribe(object : HandleStateResponseUtils(this) {
                    override fun successCallback() {
                        var intent = Intent(this@AddBanckCardActivity, CertifiedSuccessActivity::class.java)
                        intent.putExtra("pos", 2)
                        startActivity(intent)
                        // The success screen replaces this one, so Back does not return to the
                        // form.
                        finish()
                    }

                })
    }

    override fun onDestroy() {
        super.onDestroy()
        // The countdown is not bound to the activity's life, so it is disposed by hand.
        mDisposable?.dispose()
    }

    /**
     * Only the toolbar's home button is handled, by closing the screen, yet true is returned for
     * every item.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId) {

            android.R.id.home -> {
                finish()
            }

        }
        return true
    }

}
