package app.pelvelio;

/**
 * Base of the builders of indexable things (DigitalDocument): each is made for one type name.
 */
public abstract class BaseBuilder<T extends BaseBuilder<?>> {
    protected final String type;

    protected BaseBuilder(String type) {
        this.type = type;
    }
}
