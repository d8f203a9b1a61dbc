package expungecontract;

/** The presenter of the account step of deleting the account: checks the entered account name. The presenter and its fragment reach each other through their concrete classes. */
public interface AccountPresenter {
}
