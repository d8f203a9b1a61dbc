package expungecontract;

/**
 * The presenter of one step of deleting the account: it checks the account name before an expunge. The screen calls it through its class.
 */
public interface AccountPresenter {
}
