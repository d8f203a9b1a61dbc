// Stand-in for ThirtyInch (not served here): keeps presenters by id while their fragment is recreated.
package net.grandcentrix.thirtyinch.internal;

import net.grandcentrix.thirtyinch.TiPresenter;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class PresenterSavior {
    private static final PresenterSavior INSTANCE = new PresenterSavior();

    private final Map<String, TiPresenter<?>> presenters = new HashMap<>();

    public static PresenterSavior getInstance() {
        return INSTANCE;
    }

    public synchronized String save(TiPresenter<?> presenter) {
        for (Map.Entry<String, TiPresenter<?>> entry : presenters.entrySet()) {
            if (entry.getValue() == presenter) {
                return entry.getKey();
            }
        }
        String id = presenter.getClass().getSimpleName() + ":" + UUID.randomUUID();
        presenters.put(id, presenter);
        return id;
    }

    public synchronized TiPresenter<?> recover(String id) {
        return id == null ? null : presenters.get(id);
    }

    public synchronized void free(String id) {
        if (id != null) {
            presenters.remove(id);
        }
    }
}
