package commerce;

/** A product line of an e-commerce tracking event (TrackingEvent.EcommerceLogEvent); the app reads none of it. */
public class CommerceEntry {
}
