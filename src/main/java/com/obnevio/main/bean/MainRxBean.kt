package com.obnevio.main.bean

/**
 * Event that the main tabs post on the bus: 2 asks the first tab's list to scroll to the top, 3 tells that the
 * search tab is opening.
 */
class MainRxBean {
    var code: Int = 0
}
