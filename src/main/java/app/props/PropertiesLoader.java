package app.props;

/**
 * Reads the referral code file in a background thread, then clears the loading flag and wakes
 * any thread waiting in {@link BuildProperties#getReferralCode()}.
 */
class PropertiesLoader extends Thread {
    final BuildProperties buildProps;

    PropertiesLoader(BuildProperties buildProperties) {
        super();
        buildProps = buildProperties;
    }

    @Override
    public void run() {
        try {
            // Runs on this thread, so readReferralFile may overwrite referralCode while the
            // constructor's thread continues.
            buildProps.fileReferralRead = buildProps.readReferralFile();
        } finally {
            // The finally block clears the flag even if the read throws, so waiters in
            // getReferralCode are never left blocked.
            synchronized (buildProps.lock) {
                buildProps.loading = false;
                buildProps.lock.notifyAll();
            }
        }
    }
}
