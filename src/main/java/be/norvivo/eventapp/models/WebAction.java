package be.norvivo.eventapp.models;

/**
 * An action that the web page sends through the bridge as JSON, such as {"method":"inapp","url":"..."}.
 */
public class WebAction {

    private String method;
    /**
     * Percent-encoded for inapp: the activity decodes it before opening it.
     */
    private String url;

    public String getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }
}
