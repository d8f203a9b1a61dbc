/*
 * Mutable boolean holder that lets code pass an on/off flag by reference and change it later.
 */
package app.signature;

public class FlagHolder {

    private boolean enabled = false;

    public FlagHolder(final boolean initial) {
        enabled = initial;
    }

    public boolean isEnabled() {
        return(enabled);
    }

    public void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }
}
