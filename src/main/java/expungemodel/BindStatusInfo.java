package expungemodel;

/** The service's answer to a binding-status check, parsed from its JSON; no field of it is read. */
public class BindStatusInfo {
}
