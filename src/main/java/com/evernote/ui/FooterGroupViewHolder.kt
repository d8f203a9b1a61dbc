/*
 * Group view holder that exposes its root view as a public property.
 */
package com.evernote.ui

import android.view.View
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder

class FooterGroupViewHolder(val view: View) : GroupViewHolder(view)
