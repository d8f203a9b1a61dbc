/*
 * Carries the name of one shown markup screen; toString returns that name unchanged.
 */
package tracking;

/**
 * A markup screen being shown.
 */
public class ScreenEvent {
    private final String name;

    public ScreenEvent(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
