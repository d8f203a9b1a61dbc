package expungecontract;

/**
 * The presenter of one step of deleting the account: it re-authenticates with the password before an expunge. The screen calls it through its class.
 */
public interface PasswordPresenter {
}
