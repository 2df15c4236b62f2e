/*
 * Calls DecryptFacade directly. buildSoftToken opens a PKCS#12 file with a PIN, decrypt takes a
 * DecryptRequest of files, a destination folder and a token, and makeCertificateMap groups files
 * by recipient certificate. The tests check the overall result and each file's result, the error
 * codes of failed token builds, and translated error texts.
 */
package zalmeno.crypto.gui.functionality;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static zalmeno.crypto.gui.Fixtures.ALICE;
import static zalmeno.crypto.gui.Fixtures.BOB;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import it.actalis.ellips.capi.core.CapiException;
import it.actalis.ellips.capi.core.msg.LanguagesCode;
import zalmeno.crypto.gui.Fixtures;
import zalmeno.crypto.gui.facade.StatusLevel;
import zalmeno.crypto.gui.model.DecryptRequest;
import zalmeno.crypto.gui.model.FileToEncrypt;
import zalmeno.crypto.gui.model.OperationResult;
import zalmeno.crypto.gui.service.i18n.I18N;
import zalmeno.crypto.gui.utils.ErrorCodeUtils;

/**
 * Decrypting with a PKCS#12 file, as the operation panel calls the facade (the native file dialog is not
 * driven).
 */
class DecryptFacadeTest {
	@TempDir
	File dir;

	/**
	 * Each call rewrites alice.p12 in dir with the given PIN, so the token always holds ALICE's
	 * key. folder may be null.
	 */
	private OperationResult<File> decrypt(File folder, String pin, File... files) throws Exception {
		DecryptRequest request = new DecryptRequest();
		request.setDestinationFolder(folder);
		request.setFiles(List.of(files).stream().map(f -> new FileToEncrypt(f.getPath())).toList());
		request.setToken(DecryptFacade.buildSoftToken(ALICE.p12(dir, "alice.p12", pin).getPath(), pin));
		return DecryptFacade.decrypt(request);
	}

	private int code(String path, String pin) {
		// Returns the error code of the CapiException the facade throws, and fails the test if
		// none is thrown.
		return assertThrows(CapiException.class, () -> DecryptFacade.buildSoftToken(path, pin)).getErrorCode();
	}

	@Test
	void pkcs12FileDecryptsWithItsPinAndRefusesTheRest() throws Exception {
		File out = new File(dir, "out");
		out.mkdir();
		// The output goes into out, named without ".p7e". processedFiles reports that output path.
		OperationResult<File> result = decrypt(out, "secret", ALICE.envelope(dir, "a.txt.p7e", "text A"));
		assertEquals(StatusLevel.SUCCESS, result.getStatus().getLevel());
		assertEquals(List.of(new File(out, "a.txt")), result.getProcessedFiles());
		assertEquals("text A", Files.readString(new File(out, "a.txt").toPath()));

		// The decrypt helper wrote this file with PIN "secret". Each failure below must carry its
		// own error code.
		String p12 = new File(dir, "alice.p12").getPath();
		assertEquals(2001, code(p12, "wrong"));
		assertEquals(1001, code(null, "secret"));
		assertEquals(10033, code(Fixtures.write(dir, "x.p12", new byte[] { 1, 2 }).getPath(), "secret"));
		// A missing file throws FileNotFoundException rather than a CapiException.
		assertThrows(FileNotFoundException.class, () -> DecryptFacade.buildSoftToken(dir + "/none.p12", "secret"));
	}

	@Test
	void filesTheTokenCannotOpenFailOnTheirOwn() throws Exception {
		File alices = ALICE.envelope(dir, "a.txt.p7e", "text A");
		File bobs = BOB.envelope(dir, "b.txt.p7e", "text B");
		File garbage = Fixtures.write(dir, "c.p7e", new byte[] { 1, 2, 3 });
		// The array keeps the request's objects so their per-file results can be read after
		// decrypt.
		FileToEncrypt[] files = new FileToEncrypt[3];
		DecryptRequest request = new DecryptRequest();
		request.setFiles(List.of(files[0] = new FileToEncrypt(alices.getPath()), files[1] = new FileToEncrypt(bobs.getPath()),
				files[2] = new FileToEncrypt(garbage.getPath())));
		// No destination folder is set, so a.txt is written next to its envelope in dir.
		request.setToken(DecryptFacade.buildSoftToken(ALICE.p12(dir, "alice.p12", "pin").getPath(), "pin"));

		OperationResult<File> result = DecryptFacade.decrypt(request);
		// One success and two errors give WARNING overall, and processedFiles lists only the
		// success.
		assertEquals(StatusLevel.WARNING, result.getStatus().getLevel());
		assertEquals(List.of(new File(dir, "a.txt")), result.getProcessedFiles());
		assertEquals(StatusLevel.SUCCESS, files[0].getEncrytpResult().getLevel());
		assertEquals(StatusLevel.ERROR, files[1].getEncrytpResult().getLevel());
		I18N texts = I18N.getInstance("zalmeno/crypto/gui/i18n/i18n");
		// BOB's file gets error_3002 and the garbage file error_3001. One is translated with IT
		// and the other with EN, and both must equal the default bundle text.
		assertEquals(texts.get("error_3002"), ErrorCodeUtils.translate(files[1].getEncrytpResult(), LanguagesCode.IT));
		assertEquals(texts.get("error_3001"), ErrorCodeUtils.translate(files[2].getEncrytpResult(), LanguagesCode.EN));

		// With every file failing, the result is ERROR: here BOB's file with no folder, or ALICE's
		// file with a destination folder that does not exist.
		assertEquals(StatusLevel.ERROR, decrypt(null, "pin", bobs).getStatus().getLevel());
		assertEquals(StatusLevel.ERROR, decrypt(new File(dir, "missing"), "pin", alices).getStatus().getLevel());
	}

	@Test
	void filesAreGroupedByTheirRecipientsInTheirOrder() throws Exception {
		List<FileToEncrypt> files = List.of(new FileToEncrypt(BOB.envelope(dir, "b.p7e", "B").getPath()),
				new FileToEncrypt(ALICE.envelope(dir, "a.p7e", "A").getPath()),
				new FileToEncrypt(BOB.envelope(dir, "c.p7e", "C").getPath()));
		Map<String, List<FileToEncrypt>> map = DecryptFacade.makeCertificateMap(files);
		// Keys follow the first-seen order, Bob then Alice, and each group keeps its files in
		// their order: b.p7e, then c.p7e.
		assertEquals(List.of("CN=Bob CA, serial 3c4d", "CN=Alice CA, serial 1a2b"), List.copyOf(map.keySet()));
		assertEquals(List.of(files.get(0), files.get(2)), map.get("CN=Bob CA, serial 3c4d"));
	}
}
