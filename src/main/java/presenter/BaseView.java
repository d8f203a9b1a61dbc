package presenter;

/**
 * A view a presenter attaches to.
 */
public interface BaseView extends net.grandcentrix.thirtyinch.TiView {
}
