/*
 * ViewModel factory that returns a new MainPresenter for every requested class through an
 * unchecked cast.
 */
package com.obnevio.main.presenter

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class MainPresenterFactory : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return MainPresenter() as T
    }

}
