/*
 * Subclasses implement only the no-argument successCallback. The inherited overload taking Void is
 * stubbed out, because a reply with no body has nothing to pass.
 */
package com.telterix.api

import android.content.Context
import com.telterix.utils.Constants
import retrofit2.Response

/**
 * For calls without a body: 200 is success, every other code is handled as HandleResponseUtils does.
 */
abstract class HandleStateResponseUtils(mContext: Context) : HandleResponseUtils<Void>(mContext) {
    override fun onNext(tResponse: Response<Void>) {
        if (tResponse.code() == Constants.HTTP_OK) successCallback() else super.onNext(tResponse)
    }

    override fun successCallback(result: Void) {}

    abstract fun successCallback()
}
