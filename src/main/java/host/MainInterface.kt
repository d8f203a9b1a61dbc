package host

import com.evernote.ui.EvernoteFragment
import com.obnevio.discoveryinxiang.EverHubFragment
import com.obnevio.home.fragment.HomeFragment
import com.obnevio.mine.fragment.MineFragment
import com.obnevio.search.fragment.SearchFragment
import com.obnevio.shortcut.ShortcutListFragment

/**
 * The main shell as its bottom tabs see it: the fragment of each tab, and the one to show.
 */
interface MainInterface {

    fun getHomeFragment(): HomeFragment

    fun createSearchFragment(): SearchFragment

    fun createEverHubHomeFragment(): EverHubFragment

    fun createShortcutListFragment(): ShortcutListFragment

    fun createMineFragment(): MineFragment

    fun showFragment(fragment: EvernoteFragment?)
}
