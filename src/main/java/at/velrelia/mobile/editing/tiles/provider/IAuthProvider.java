package at.velrelia.mobile.editing.tiles.provider;

import org.apache.http.HttpRequest;
import org.apache.http.client.HttpClient;

/**
 * Attaches credentials to a request before the client sends it; false means they could not be
 * applied.
 */
public interface IAuthProvider
{

    /**
     * applies the auth provider auth credentials to the HttpRequest
     * 
     * @param request
     *            the request for which credentials should be set
     * @param client
     * @return whether auth was successful or not
     */
    public abstract boolean applyAuth (HttpRequest request, HttpClient client);


}
