/*
 * Wraps one token. The constructor reads the token's certificates once and makes a CardSigner for
 * each one, in the same order, all sharing that token. getCardSigners returns the live list rather
 * than a copy.
 */
package zalmeno.crypto.gui.model;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import it.actalis.ellips.capi.core.CapiException;
import it.actalis.ellips.capi.core.TokenSpi;
import zalmeno.crypto.gui.model.signer.CardCertificate;
import zalmeno.crypto.gui.model.signer.CardSigner;
import zalmeno.crypto.gui.model.signer.ValidatedCertificate;

/** A card: one signer per certificate it shows. */
public class CardHandler {
	private final List<CardSigner> cardSigners = new ArrayList<>();

	public CardHandler(TokenSpi token) throws CapiException {
		for (X509Certificate cert : token.getCertificates()) {
			cardSigners.add(new CardSigner(token, new ValidatedCertificate(new CardCertificate(cert))));
		}
	}

	public List<CardSigner> getCardSigners() {
		return cardSigners;
	}
}
