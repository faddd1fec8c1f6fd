package be.norvivo.eventapp;

public class EnvironmentConstants {

    public static final String WEB_URL = "https://frontend.example/";
    /**
     * SendTokenTask fills the two %s placeholders with the device id and the encoded token.
     */
    public static final String API_PUSH_NOTIFICATION = "https://backend.example/api/register?deviceType=android&id=%s&token=%s";

}
