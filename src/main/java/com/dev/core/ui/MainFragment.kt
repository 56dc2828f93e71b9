package com.dev.core.ui

/**
 * The root web tab of MainAppActivity.
 */
class MainFragment : BaseWebViewFragment()
