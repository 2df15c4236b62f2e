package zalmeno.crypto.gui.model.signer;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

/** A certificate of a card. */
public class CardCertificate {
	private final X509Certificate certificate;

	public CardCertificate(X509Certificate certificate) {
		this.certificate = certificate;
	}

	public X509Certificate getX509Certificate() {
		return certificate;
	}

	/** True when in its validity period and its key usage, if any, allows key encipherment. */
	public boolean isCompliant() {
		try {
			// Checked against the current time; an expired or not-yet-valid certificate fails.
			certificate.checkValidity();
		} catch (CertificateException e) {
			return false;
		}
		boolean[] keyUsage = certificate.getKeyUsage();
		// Key usage bit 2 is keyEncipherment; a certificate with no key usage extension is not
		// restricted.
		return keyUsage == null || keyUsage[2];
	}
}
