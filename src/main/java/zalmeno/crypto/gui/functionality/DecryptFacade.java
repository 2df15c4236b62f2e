/*
 * Reads files as DER ContentInfo structures that must carry CMS EnvelopedData. It either groups
 * them by their recipients or decrypts them with the private keys of a token. decrypt keeps every
 * per-file failure inside that file's Status instead of throwing. It counts only the files
 * actually written when it sets the overall level. buildSoftToken opens a token on a PKCS#12 file
 * with a PIN, in the form that a DecryptRequest carries.
 */
package zalmeno.crypto.gui.functionality;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cms.CMSEnvelopedData;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.KeyAgreeRecipientInformation;
import org.bouncycastle.cms.PKIXRecipientId;
import org.bouncycastle.cms.RecipientId;
import org.bouncycastle.cms.RecipientInformation;
import org.bouncycastle.cms.jcajce.JceKeyAgreeEnvelopedRecipient;
import org.bouncycastle.cms.jcajce.JceKeyTransEnvelopedRecipient;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Hex;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import it.actalis.ellips.capi.core.CapiException;
import it.actalis.ellips.capi.core.TokenSpi;
import zalmeno.crypto.gui.facade.Status;
import zalmeno.crypto.gui.facade.StatusLevel;
import zalmeno.crypto.gui.model.DecryptRequest;
import zalmeno.crypto.gui.model.FileToEncrypt;
import zalmeno.crypto.gui.model.OperationResult;

/**
 * Decryption of CMS EnvelopedData files (DER). Error codes of a file: 3001 no envelope, 3002 no
 * key of the token for it, 3003 output not written.
 */
public class DecryptFacade {
	private static final Logger logger = LoggerFactory.getLogger(DecryptFacade.class);
	/**
	 * This one provider instance is handed straight to each recipient through setProvider, so
	 * decryption does not depend on a provider being registered globally.
	 */
	private static final Provider provider = new BouncyCastleProvider();

	/**
	 * Groups the files by their recipients, in the order of the files. The key names each
	 * recipient by issuer and serial ("CN=Alice CA, serial 1a2b"), several joined by "; ".
	 */
	public static HashMap<String, List<FileToEncrypt>> makeCertificateMap(List<FileToEncrypt> files)
			throws IOException, CMSException {
		// A LinkedHashMap keeps keys in the order their first file appears. For files a (Alice), b
		// (Bob) and c (Alice), the result is {Alice: [a, c], Bob: [b]}.
		HashMap<String, List<FileToEncrypt>> map = new LinkedHashMap<>();
		for (FileToEncrypt file : files) {
			List<String> names = new ArrayList<>();
			// Any file that is not an envelope makes the whole call throw, so no partial map is
			// returned.
			for (RecipientInformation recipient : readEnvelope(file).getRecipientInfos()) {
				names.add(recipientName(recipient.getRID()));
			}
			map.computeIfAbsent(String.join("; ", names), key -> new ArrayList<>()).add(file);
		}
		return map;
	}

	/** A token on the PKCS#12 file with its session opened with the PIN. */
	public static TokenSpi buildSoftToken(String path, String pin) throws CapiException, IOException {
		// Null checks come first, with code 1001, before any file access.
		if (path == null || pin == null) {
			throw new CapiException(1001, "Key file or PIN missing");
		}
		File file = new File(path);
		// The path must name an existing regular file; a folder or a missing path throws
		// FileNotFoundException.
		if (!file.isFile()) {
			throw new FileNotFoundException(path);
		}
		TokenSpi token = new TokenSpi(file);
		token.openSession(false, pin);
		return token;
	}

	/**
	 * Decrypts each file of the request with the token's key into the destination folder, or beside
	 * the file when it is null, without its .p7e ending; each file gets its status.
	 */
	public static OperationResult<File> decrypt(DecryptRequest request) throws CapiException {
		// The token's certificates are read once and reused for every file.
		List<X509Certificate> certs = request.getToken().getCertificates();
		List<File> written = new ArrayList<>();
		for (FileToEncrypt file : request.getFiles()) {
			// The status is stored on the file itself, and written collects only the outputs that
			// were actually saved.
			file.setEncrytpResult(decryptFile(file, request.getToken(), certs, request.getDestinationFolder(), written));
		}
		int total = request.getFiles().size();
		// All written gives SUCCESS, none gives ERROR, and some gives WARNING. For example, 2 of 3
		// gives WARNING, "2 of 3 files decrypted". An empty list gives 0 == 0 and so SUCCESS.
		StatusLevel level = written.size() == total ? StatusLevel.SUCCESS
				: written.isEmpty() ? StatusLevel.ERROR : StatusLevel.WARNING;
		Status status = new Status(level, 0, written.size() + " of " + total + " files decrypted");
		return new OperationResult<>(status, request.getDestinationFolder(), written);
	}

	private static Status decryptFile(FileToEncrypt file, TokenSpi token, List<X509Certificate> certs, File folder,
			List<File> written) {
		CMSEnvelopedData envelope;
		try {
			// Any failure to read or parse the file, or a wrong content type, becomes error 3001.
			envelope = readEnvelope(file);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			return new Status(StatusLevel.ERROR, 3001, "The file is not an encrypted envelope");
		}
		byte[] content = null;
		// Every recipient is tried against every token certificate. Once content is set, later
		// pairs are skipped, so the first pair that decrypts wins.
		for (RecipientInformation recipient : envelope.getRecipientInfos()) {
			for (X509Certificate cert : certs) {
				// A certificate whose private key the token cannot return gives null and is passed
				// over.
				PrivateKey key = token.getPrivateKey(cert);
				try {
					// A failure on one pair is logged and the next pair is tried.
					if (content == null && key != null && recipient.getRID().match(new JcaX509CertificateHolder(cert))) {
						// Key-agreement recipients need the KeyAgree recipient class; every other
						// recipient type is opened as key transport.
						content = recipient.getContent(recipient instanceof KeyAgreeRecipientInformation
								? new JceKeyAgreeEnvelopedRecipient(key).setProvider(provider)
								: new JceKeyTransEnvelopedRecipient(key).setProvider(provider));
					}
				} catch (Exception e) {
					logger.error(e.getMessage(), e);
				}
			}
		}
		// No recipient matched a certificate with a usable key, or every matching attempt threw.
		if (content == null) {
			return new Status(StatusLevel.ERROR, 3002, "No key of the token can open the file");
		}
		String name = file.getName();
		// The check ignores case, so "Report.P7E" becomes "Report". Names without the ending are
		// kept unchanged.
		if (name.toLowerCase().endsWith(".p7e")) {
			name = name.substring(0, name.length() - 4);
		}
		// A null folder means the output goes in the input file's own folder.
		File out = new File(folder != null ? folder : file.getAbsoluteFile().getParentFile(), name);
		try {
			// Files.write creates the file or truncates an existing one.
			Files.write(out.toPath(), content);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			return new Status(StatusLevel.ERROR, 3003, "The decrypted file cannot be written");
		}
		written.add(out);
		return new Status(StatusLevel.SUCCESS, 0, "Decrypted");
	}

	private static CMSEnvelopedData readEnvelope(File file) throws IOException, CMSException {
		// The whole file is read into memory and parsed as one ASN.1 object.
		ContentInfo info = ContentInfo.getInstance(ASN1Primitive.fromByteArray(Files.readAllBytes(file.toPath())));
		// The content type is checked so that signed or other CMS data is rejected before being
		// cast to an envelope.
		if (!CMSObjectIdentifiers.envelopedData.equals(info.getContentType())) {
			throw new CMSException("Not an enveloped data: " + file);
		}
		return new CMSEnvelopedData(info);
	}

	private static String recipientName(RecipientId rid) {
		// Issuer and serial are preferred. The serial is written in hex, so 6699 becomes "1a2b".
		if (rid instanceof PKIXRecipientId id && id.getIssuer() != null) {
			return id.getIssuer() + ", serial " + id.getSerialNumber().toString(16);
		}
		// Used when there is no issuer. The bytes 0x0a 0xff give "key id 0aff".
		if (rid instanceof PKIXRecipientId id && id.getSubjectKeyIdentifier() != null) {
			return "key id " + Hex.toHexString(id.getSubjectKeyIdentifier());
		}
		// Neither form is present, so only the numeric recipient type is shown.
		return "recipient of type " + rid.getType();
	}
}
