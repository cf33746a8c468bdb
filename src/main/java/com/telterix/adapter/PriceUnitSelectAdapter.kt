package com.telterix.adapter

import android.content.Context

/**
 * 价格单位：与搜索历史同样的文字列表
 */
class PriceUnitSelectAdapter(mContext: Context, al: ArrayList<String>, onItemClick: (Int) -> Unit) : HistoryListAdapter(mContext, al, onItemClick)
