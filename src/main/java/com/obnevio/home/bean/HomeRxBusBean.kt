/*
 * Carries one home-screen event: a type code, an optional intent and a notebook guid.
 */
package com.obnevio.home.bean

import android.content.Intent

class HomeRxBusBean {

    companion object{
        const val TYPE_NOTEBOOK_ITEM_CLICK =0
    }

    var type:Int = 0

    var intent:Intent?=null

    var notebookGuid:String = ""
}
