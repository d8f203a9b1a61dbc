// Stand-in for the QQ open SDK's UI listener (not served): hears what a QQ dialog ends with.
package ui;

public interface UiListener {
    void onResult(Object result);
}
