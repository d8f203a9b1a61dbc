// Stand-in for ThirtyInch (net.grandcentrix.thirtyinch, not served by the registries here): the marker of a view
// that a TiPresenter attaches to.
package net.grandcentrix.thirtyinch;

public interface TiView {
}
