/*
 * Republishes ApiConstants.WHATSAPP_UPLOAD under the network package as WHATSAPP_ENDPOINT.
 */
package network;

public class ApiEndpoints {
    public static final String WHATSAPP_ENDPOINT = app.config.ApiConstants.WHATSAPP_UPLOAD;
}
