/*
 * Stand-in for the one-click phone sign-in SDK (a carrier sign-in service, not served by any
 * registry): the delegate of a custom layout on the sign-in page.
 */
package com.mobile.auth.gatewayauth.ui

import android.view.View

abstract class AbstractPnsViewDelegate {

    lateinit var rootView: View

    fun findViewById(id: Int): View = rootView.findViewById(id)

    abstract fun onViewCreated(view: View)
}
