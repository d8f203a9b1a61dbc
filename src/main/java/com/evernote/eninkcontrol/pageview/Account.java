package com.evernote.eninkcontrol.pageview;

import java.util.HashSet;
import java.util.Set;

/**
 * The page controllers of this process whose listeners are registered: a controller adds itself
 * on registerListeners and removes itself on unregisterListeners.
 */
final class Account {
    static final Account instance = new Account();

    final Set<PageController> listeners = new HashSet<>();

    private Account() {
    }
}
