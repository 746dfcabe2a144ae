package Security;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * USER and PASSWORD are kept Base64-encoded in the settings file; decode gives the plain value.
 */
public class SecurePassword {

	public static String decode(String encoded) {
		return new String(Base64.getDecoder().decode(encoded.trim()), StandardCharsets.UTF_8);
	}
}
