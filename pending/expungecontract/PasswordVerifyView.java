package expungecontract;

/**
 * The screen of one step of deleting the account: it asks for the password before an expunge. The presenter reaches the screen's own methods through its class.
 */
public interface PasswordVerifyView {
}
