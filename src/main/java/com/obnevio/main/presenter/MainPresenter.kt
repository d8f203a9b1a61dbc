package com.obnevio.main.presenter

import androidx.lifecycle.ViewModel

/**
 * The main shell's view model, kept across configuration changes.
 */
class MainPresenter : ViewModel()
