package com.telterix.adapter

import android.content.Context
import com.telterix.bean.AccountBillDTO

/**
 * 账户流水
 */
class MyWalletAdapter(mContext: Context, al: ArrayList<AccountBillDTO>) : BillListAdapter<AccountBillDTO>(mContext, al, { it.amount }, { it.title }, { it.time })
