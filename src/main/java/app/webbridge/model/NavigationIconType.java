package app.webbridge.model;

/**
 * The navigation icon a page asks for; receiving it shows the close button.
 */
public class NavigationIconType {
    public String type;
}
