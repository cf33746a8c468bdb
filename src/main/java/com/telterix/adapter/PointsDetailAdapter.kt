package com.telterix.adapter

import android.content.Context
import com.telterix.bean.BonusDTO

/**
 * 积分明细
 */
class PointsDetailAdapter(mContext: Context, al: ArrayList<BonusDTO>) : BillListAdapter<BonusDTO>(mContext, al, { it.bonus }, { it.title }, { it.time })
