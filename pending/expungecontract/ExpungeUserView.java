package expungecontract;

/**
 * The screen of one step of deleting the account: it shows the account's bindings and confirms the expunge. The presenter reaches the screen's own methods through its class.
 */
public interface ExpungeUserView {
}
