package sync;

/**
 * The part of an account's sync state that the device-limit choice screen reads: how many devices
 * the account uses now, and whether the service asks the client to show the choice screen.
 */
public class PickerRunnable {

    private final int currentDevicesUsed;
    private final boolean showChoiceScreen;

    public PickerRunnable(int currentDevicesUsed, boolean showChoiceScreen) {
        this.currentDevicesUsed = currentDevicesUsed;
        this.showChoiceScreen = showChoiceScreen;
    }

    public int getCurrentDevicesUsed() {
        return currentDevicesUsed;
    }

    public boolean isShowChoiceScreen() {
        return showChoiceScreen;
    }
}
