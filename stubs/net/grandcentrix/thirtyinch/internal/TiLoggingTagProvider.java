// Stand-in for ThirtyInch (not served here): the tag the delegate logs under.
package net.grandcentrix.thirtyinch.internal;

public interface TiLoggingTagProvider {
    String getLoggingTag();
}
