/*
 * Wraps a CardCertificate and derives a display name from its subject.
 */
package zalmeno.crypto.gui.model.signer;

import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;

/** A card certificate as offered to the user. */
public class ValidatedCertificate {
	private final CardCertificate cert;

	public ValidatedCertificate(CardCertificate cert) {
		this.cert = cert;
	}

	public CardCertificate getCert() {
		return cert;
	}

	/** The subject's CN, else the whole subject. */
	public String getCertName() {
		// The subject is re-parsed with Bouncy Castle so its RDNs can be searched by attribute
		// type. For example, "CN=Test User, O=Org" gives "Test User".
		X500Name subject = X500Name.getInstance(cert.getX509Certificate().getSubjectX500Principal().getEncoded());
		RDN[] cns = subject.getRDNs(BCStyle.CN);
		if (cns.length > 0) {
			// Only the first CN is used, and only the first value of that RDN.
			return IETFUtils.valueToString(cns[0].getFirst().getValue());
		}
		return subject.toString();
	}
}
