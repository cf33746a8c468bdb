/*
 * load() is reached from both onViewCreated and setUserVisibleHint because either may happen
 * first. Whichever call finds both a view and a true visibility hint runs initView, and the loaded
 * flag stops the other from running it a second time.
 */
package com.telterix.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * Inflates getLayout() and runs initView once per view, when the fragment is visible.
 */
abstract class LazyLoadFragment : Fragment() {
    private var loaded = false

    abstract fun getLayout(): Int

    abstract fun initView(view: View?)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The flag is reset for each new view, so a view created again after the old one was
        // destroyed gets its own initView call.
        loaded = false
        return inflater.inflate(getLayout(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        load()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        load()
    }

    private fun load() {
        if (!loaded && userVisibleHint && view != null) {
            loaded = true
            initView(view)
        }
    }
}
