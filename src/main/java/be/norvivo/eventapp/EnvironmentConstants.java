package be.norvivo.eventapp;

public class EnvironmentConstants {

    public static final String WEB_URL = "https://frontend.example/";
    /**
     * The two %s placeholders are not filled in here; SendTokenTask appends the encoded token to
     * the end of this string.
     */
    public static final String API_PUSH_NOTIFICATION = "https://backend.example/api/register?deviceType=android&id=%s&token=%s";

}
