// Stand-in for ThirtyInch's Removable (not served by the registries here): undoes one registration.
package net.grandcentrix.thirtyinch;

public interface Removable {

    void remove();
}
