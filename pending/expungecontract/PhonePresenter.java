package expungecontract;

/**
 * The presenter of one step of deleting the account: it sends and checks the SMS code of the bound phone before an expunge. The screen calls it through its class.
 */
public interface PhonePresenter {
}
