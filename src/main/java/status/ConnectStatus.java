package status;

/** Names of the results DriveHelper's connection gives (1 success, 3 failed sign-in), for its logs. */
public final class ConnectStatus {

    private ConnectStatus() {
    }

    public static String nameOf(int status) {
        switch (status) {
            case 1:
                return "SUCCESS";
            case 3:
                return "ERROR_FAILED_AUTH";
            default:
                return String.valueOf(status);
        }
    }
}
