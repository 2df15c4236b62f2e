/*
 * UI tests of the decrypt form. Each opens a fresh FormHarness window, drops files on it and
 * checks, by element id, which parts are shown, how many files are listed and what the alerts say.
 * Envelopes are made by Fixtures in the JUnit temp folder, so ALICE and BOB give two distinct
 * recipient certificates. Every wait in the harness fails after 15 s rather than hanging.
 */
package zalmeno.crypto.gui.decrypt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static zalmeno.crypto.gui.Fixtures.ALICE;
import static zalmeno.crypto.gui.Fixtures.BOB;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import zalmeno.crypto.gui.Fixtures;
import zalmeno.crypto.gui.FormHarness;
import zalmeno.crypto.gui.service.i18n.I18N;

class DecryptFormTest {
	/**
	 * Expected alert texts come from the decrypt bundle, so the assertions hold whatever the
	 * translation says.
	 */
	private static final I18N i18n = I18N.getInstance("zalmeno/crypto/gui/decrypt/i18n/i18n");

	@TempDir
	File dir;

	@Test
	void opensOnTheDropArea() {
		try (FormHarness form = new FormHarness()) {
			// A new form shows only the drop area. The sign area appears once files are listed.
			form.waitShown("dragAndDropArea");
			assertFalse(form.shown("decrypt_signArea"));
		}
	}

	@Test
	void droppedFilesAreListedOnceWithTheFirstFilesFolder() throws Exception {
		// sub holds one envelope and one non-.p7e file, so dropping the folder later adds only
		// c.p7e.
		File sub = new File(dir, "sub");
		sub.mkdir();
		File a = ALICE.envelope(dir, "a.p7e", "A");
		ALICE.envelope(sub, "c.p7e", "C");
		Fixtures.write(sub, "d.txt", new byte[1]);
		try (FormHarness form = new FormHarness()) {
			form.drop(a, ALICE.envelope(dir, "b.p7e", "B"));
			form.waitFor(() -> form.listed() == 2, "two files");
			// The folder label takes the folder of the first dropped file, dir.
			assertEquals(dir.getPath(), form.text("panelOperationArea_folder"));
			assertTrue(form.shown("panelOperationArea_next"));
			assertTrue(form.shown("decrypt_signArea"));

			// a is already listed and counts once, and sub contributes only c.p7e, so the count
			// goes from 2 to 3.
			form.drop(a, sub);
			form.waitFor(() -> form.listed() == 3, "the folder's file");
			// Pumping 200 ms before checking again lets any late duplicate entry show up.
			form.pump(200);
			assertEquals(3, form.listed());
		}
	}

	/** Only names ending in ".p7e", in any case, count; the others raise an alert. */
	@Test
	void otherFilesRaiseAnAlert() throws Exception {
		// When every dropped file is invalid, the "All" alert opens.
		File other = Fixtures.write(dir, "a.txt", new byte[1]);
		try (FormHarness form = new FormHarness()) {
			form.drop(other);
			form.waitShown("alertInvalidFormatAllDecrypt");
			assertEquals(i18n.get("decrypt_form__alert_loaded_invalid_all"), form.text("alertInvalidFormatAllDecrypt_body"));
			// drag and drop is off while the alert is open
			form.drop(ALICE.envelope(dir, "x.p7e", "X"));
			form.click("alertInvalidFormatAllDecrypt_secondaryButton");
			form.waitFor(() -> !form.shown("decrypt_stepContainer"), "alert closed");
			assertFalse(form.shown("decrypt_signArea"));

			// "a.tar.P7E" and ".p7e" end in .p7e ignoring case, while "a.p7e.bak" and "p7e" do
			// not. This mix opens the "Some" alert, and the two valid files are listed only after
			// it closes.
			form.drop(ALICE.envelope(dir, "a.tar.P7E", "A"), ALICE.envelope(dir, ".p7e", "B"),
					ALICE.envelope(dir, "a.p7e.bak", "C"), ALICE.envelope(dir, "p7e", "D"));
			form.waitShown("alertInvalidFormatSomeDecrypt");
			assertEquals(0, form.listed());
			form.click("alertInvalidFormatSomeDecrypt_close");
			form.waitFor(() -> form.listed() == 2, "the .p7e files");
		}
	}

	@Test
	void trashRemovesAFileAndTheLastBringsBackTheEmptyForm() throws Exception {
		try (FormHarness form = new FormHarness()) {
			form.drop(ALICE.envelope(dir, "a.p7e", "A"), ALICE.envelope(dir, "b.p7e", "B"));
			form.waitFor(() -> form.listed() == 2, "two files");
			// Trashing index 0 removes a.p7e, and b.p7e moves up to index 0.
			form.click("decrypt_filesToDecryptColumn_trash_0");
			form.waitFor(() -> form.listed() == 1, "one file");
			assertEquals("b.p7e", form.text("decrypt_filesToDecryptColumn_fileToDecryptName_0"));
			// Removing the last file hides the sign area and the Next button.
			form.click("decrypt_filesToDecryptColumn_trash_0");
			form.waitFor(() -> !form.shown("decrypt_signArea"), "the empty form");
			assertFalse(form.shown("panelOperationArea_next"));
		}
	}

	@Test
	void nextOpensThePanelOfTheFilesCertificates() throws Exception {
		try (FormHarness form = new FormHarness()) {
			// Both envelopes are for ALICE, which makes one recipient group, so Next goes straight
			// to the operation panel without a clusters panel.
			form.drop(ALICE.envelope(dir, "a.p7e", "A"), ALICE.envelope(dir, "b.p7e", "B"));
			form.click("panelOperationArea_next");
			form.waitShown("decrypt_DecryptOperationPanel");
			assertFalse(form.exists("decrypt_DecryptClustersPanel"));
			form.escape();
			form.waitFor(() -> !form.exists("decrypt_DecryptOperationPanel"), "panel closed on Escape");

			// Adding BOB's file makes two groups, listed in file order: Alice at index 0, Bob at
			// index 1.
			form.drop(BOB.envelope(dir, "c.p7e", "C"));
			form.click("panelOperationArea_next");
			form.waitShown("decrypt_DecryptClustersPanel");
			assertEquals("CN=Alice CA, serial 1a2b", form.text("decrypt_cluster_certName_0"));
			assertEquals("CN=Bob CA, serial 3c4d", form.text("decrypt_cluster_certName_1"));
			// Choosing group 1 opens the panel for BOB's file. Cancel closes the panel, and Back
			// closes the clusters view.
			form.click("decrypt_cluster_button_1");
			form.waitShown("decrypt_DecryptOperationPanel");
			form.click("decrypt_cancelButton");
			form.waitFor(() -> !form.exists("decrypt_DecryptOperationPanel"), "panel closed");
			form.click("decrypt_backButton");
			form.waitFor(() -> !form.shown("decrypt_stepContainer"), "clusters closed");

			// bad.p7e passes the name check at drop time but fails at Next. It shows the same
			// alert id with the invalid-file text.
			form.drop(Fixtures.write(dir, "bad.p7e", new byte[] { 1, 2, 3 }));
			form.click("panelOperationArea_next");
			form.waitShown("alertInvalidFormatAllDecrypt");
			assertEquals(i18n.get("decrypt_form__invalid_file"), form.text("alertInvalidFormatAllDecrypt_body"));
		}
	}
}
