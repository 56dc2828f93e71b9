package com.dev.core.ui

/**
 * A web screen pushed for "open in tab" links and new windows.
 */
class TabFragment : BaseWebViewFragment() {
    companion object {
        /** isAdTraffic is true for the agent lists, which load with the fake iOS user agent. */
        fun instance(url: String, isTab: Boolean, isAdTraffic: Boolean): BaseCoreFragment<*> =
            TabFragment().apply {
                this.isTab = isTab
                isFakeIos = isAdTraffic
                loadUrl(url)
            }
    }
}
