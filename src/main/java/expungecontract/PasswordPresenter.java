package expungecontract;

/** The presenter of the password step of deleting the account. The presenter and its fragment reach each other through their concrete classes. */
public interface PasswordPresenter {
}
