package expungecontract;

/** The presenter of the phone step of deleting the account: sends and checks the SMS code. The presenter and its fragment reach each other through their concrete classes. */
public interface PhonePresenter {
}
