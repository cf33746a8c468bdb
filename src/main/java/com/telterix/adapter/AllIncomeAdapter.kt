package com.telterix.adapter

import android.content.Context
import com.telterix.bean.BenefitDTO

/**
 * 收益记录
 */
class AllIncomeAdapter(mContext: Context, al: ArrayList<BenefitDTO>) : BillListAdapter<BenefitDTO>(mContext, al, { it.amount }, { it.title }, { it.time })
