package zalmeno.crypto.gui.model.signer;

import it.actalis.ellips.capi.core.TokenSpi;

/** A certificate of a card with the token that holds its key; equal when the certificates are. */
public class CardSigner {
	private final TokenSpi token;
	private final ValidatedCertificate validatedCertificate;

	public CardSigner(TokenSpi token, ValidatedCertificate validatedCertificate) {
		this.token = token;
		this.validatedCertificate = validatedCertificate;
	}

	public TokenSpi getToken() {
		return token;
	}

	public ValidatedCertificate getValidatedCertificate() {
		return validatedCertificate;
	}

	@Override
	public boolean equals(Object obj) {
		// The token is ignored: signers on different tokens with the same certificate are equal.
		return obj instanceof CardSigner other && validatedCertificate.getCert().getX509Certificate()
				.equals(other.validatedCertificate.getCert().getX509Certificate());
	}

	@Override
	public int hashCode() {
		// Consistent with equals, since both depend only on the certificate.
		return validatedCertificate.getCert().getX509Certificate().hashCode();
	}
}
