package com.obnevio.mindmap

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.evernote.android.ce.event.OpenNodeLinkEvent
import com.evernote.note.composer.richtext.jsexec.NoteEditorBridge
import kotlinx.coroutines.launch

/**
 * 用于视图相关数据的缓存
 */
class MindMapViewModel : ViewModel() {

    /**
     * CE的两种模式
     */
    val modes = arrayOf(MindMapMode.OUTLINE, MindMapMode.MINDMAP)

    /**
     * 当前CE模式
     */
    val modeLiveData: MutableLiveData<MindMapMode> by lazy {
        // Starts in mind-map mode until the bridge reports a mode.
        MutableLiveData(MindMapMode.MINDMAP)
    }

    /**
     * 打开节点链接事件
     */
    val linkLiveData: MutableLiveData<Pair<OpenNodeLinkEvent, Map<String, Boolean>>> by lazy {
        MutableLiveData()
    }

    /**
     * 通过协程改变[NoteEditorBridge]中的模式
     */
    fun toggleMode(e: NoteEditorBridge) {
        //取到当前所处的模式
        val curMode = modeLiveData.value
        //挑选出一个非当前模式的
        val targetMode = modes.filter { it != curMode }.first()
        viewModelScope.launch {
            // The mode is changed in the bridge, not here. The LiveData follows later through
            // selectModeByValue.
            toggleModel(e, targetMode)
        }
    }

    /**
     * 通过桥的模式选择ViewModel中的模式
     */
    fun selectModeByValue(mode: String) {
        // Matching ignores case, and a value that matches no mode counts as outline, as the
        // mode-changed handler saves it.
        this.modeLiveData.value = this.modes.firstOrNull { it.value.equals(mode, true) } ?: MindMapMode.OUTLINE
    }
}
