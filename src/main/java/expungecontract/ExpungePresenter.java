package expungecontract;

/** The presenter of the last step of deleting the account: the user's info and bindings. The presenter and its fragment reach each other through their concrete classes. */
public interface ExpungePresenter {
}
