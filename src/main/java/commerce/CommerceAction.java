package commerce;

/** The action (a purchase, a refund) of an e-commerce tracking event (TrackingEvent.EcommerceLogEvent). */
public class CommerceAction {
}
