package com.u888.attachmentpicker.ui.viewmodel

import com.u888.attachmentpicker.ui.base.BaseViewModel

/**
 * The view model of screens that have no logic of their own.
 */
class EmptyViewModel : BaseViewModel()
