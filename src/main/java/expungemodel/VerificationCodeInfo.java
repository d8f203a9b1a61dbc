package expungemodel;

/** The service's answer to a request for an SMS code, parsed from its JSON; no field of it is read. */
public class VerificationCodeInfo {
}
