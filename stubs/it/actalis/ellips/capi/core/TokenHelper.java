// Stand-in for the CAPI crypto library: the card reader, one card per *.p12 file in a folder.
package it.actalis.ellips.capi.core;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The cards are the *.p12 files of the folder named by the system property capi.cards.
 */
public class TokenHelper {

	/** One token per card present, none when capi.cards is unset. */
	public static List<TokenSpi> getTokens() {
		List<TokenSpi> tokens = new ArrayList<>();
		String folder = System.getProperty("capi.cards");
		if (folder == null) {
			return tokens;
		}
		File[] files = new File(folder).listFiles((dir, name) -> name.toLowerCase().endsWith(".p12"));
		if (files != null) {
			Arrays.sort(files);
			for (File file : files) {
				tokens.add(new TokenSpi(file));
			}
		}
		return tokens;
	}

	/** Closes the token's session. */
	public static void destroy(TokenSpi token) {
		token.closeSession();
	}
}
