/*
 * Lists cities in the shared single-choice region list, by name and selection flag.
 */
package com.telterix.adapter

import android.content.Context
import com.telterix.bean.City

class CityAdapter(mContext: Context, al: ArrayList<City>, onItemClick: (Int) -> Unit) : RegionAdapter<City>(mContext, al, { it.name }, { it.isSelect }, onItemClick)
