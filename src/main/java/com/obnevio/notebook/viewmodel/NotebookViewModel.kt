package com.obnevio.notebook.viewmodel

import androidx.lifecycle.ViewModel

/**
 * The notebook screen's view model; NotebookActivity creates it for its lifecycle and holds no
 * state in it yet.
 */
class NotebookViewModel : ViewModel()
