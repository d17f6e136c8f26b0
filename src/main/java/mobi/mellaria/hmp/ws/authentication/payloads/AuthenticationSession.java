package mobi.mellaria.hmp.ws.authentication.payloads;

/**
 * All four fields are strings, authorizationLength included, so parse it before any numeric use.
 */
public class AuthenticationSession {
	public String authorizationLength;
	public String authorizationToken;
	public String deviceId;
	public String userId;
}
