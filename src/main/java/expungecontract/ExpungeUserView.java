package expungecontract;

/** The view of the last step of deleting the account. The presenter and its fragment reach each other through their concrete classes. */
public interface ExpungeUserView {
}
