/*
 * Maps each commerce channel to the service code string it reports; WEB has none (null).
 */
package app.billing2;

public enum  CommerceService {
    WEB(null),
    GOOGLE("ANDROID"),
    AMAZON("AMAZON");

    private String commerceService;

    CommerceService(String val) {
        this.commerceService = val;
    }

    public String getCommerceService() {
        return commerceService;
    }
}
