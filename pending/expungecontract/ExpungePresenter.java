package expungecontract;

/**
 * The presenter of one step of deleting the account: it checks the account's bindings and expunges it. The screen calls it through its class.
 */
public interface ExpungePresenter {
}
