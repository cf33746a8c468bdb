/*
 * Lists districts in the shared single-choice region list, by name and selection flag.
 */
package com.telterix.adapter

import android.content.Context
import com.telterix.bean.District

class AreaAdapter(mContext: Context, al: ArrayList<District>, onItemClick: (Int) -> Unit) : RegionAdapter<District>(mContext, al, { it.name }, { it.isSelect }, onItemClick)
