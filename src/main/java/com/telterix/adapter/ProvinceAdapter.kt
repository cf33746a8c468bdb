/*
 * Lists provinces in the shared single-choice region list, by name and selection flag.
 */
package com.telterix.adapter

import android.content.Context
import com.telterix.bean.Province

class ProvinceAdapter(mContext: Context, al: ArrayList<Province>, onItemClick: (Int) -> Unit) : RegionAdapter<Province>(mContext, al, { it.name }, { it.isSelect }, onItemClick)
