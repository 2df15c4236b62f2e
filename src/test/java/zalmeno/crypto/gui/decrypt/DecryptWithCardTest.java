/*
 * Decrypts through the form using a card. Before the tests run, ALICE's key is written as
 * alice.p12 with PIN 1234 into the folder FormHarness points the card reader at, and the panel
 * lists it as the single entry of decrypt_certSelect. The decrypt helper waits for that entry and
 * the PIN input, types the PIN, waits for the button to enable and clicks it. The tests cover a
 * wrong PIN, decrypted files written beside their envelopes, and outcome titles for one and for
 * several files. They also check that a card appearing or disappearing leaves the PKCS#12 layout
 * unchanged.
 */
package zalmeno.crypto.gui.decrypt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static zalmeno.crypto.gui.Fixtures.ALICE;
import static zalmeno.crypto.gui.Fixtures.BOB;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import zalmeno.crypto.gui.FormHarness;
import zalmeno.crypto.gui.service.i18n.I18N;

/**
 * Decrypting with a card of the card reader stand-in: Alice's card, PIN 1234.
 */
class DecryptWithCardTest {
	/**
	 * Expected texts come from the decrypt bundle, so the assertions hold across translations.
	 */
	private static final I18N i18n = I18N.getInstance("zalmeno/crypto/gui/decrypt/i18n/i18n");

	@TempDir
	File dir;

	/**
	 * Reading FormHarness.CARDS runs the harness's static setup, which creates the temporary home
	 * and card folder, before the card file is written there.
	 */
	@BeforeAll
	static void insertCard() throws Exception {
		ALICE.p12(FormHarness.CARDS, "alice.p12", "1234");
	}

	/** Types the PIN into the open operation panel, once the card is listed, and presses decrypt. */
	private static void decrypt(FormHarness form, String pin) {
		form.waitShown("decrypt_DecryptOperationPanel");
		// One option means Alice's card has been read.
		form.waitFor("document.getElementById('decrypt_certSelect').options.length == 1");
		form.waitShown("decrypt_pinInput");
		form.type("decrypt_pinInput", pin);
		// The decrypt button stays disabled until a PIN is typed. type fires both input and keyup
		// so the page notices the change.
		form.waitFor("!document.getElementById('decrypt_decryptButton').disabled");
		form.click("decrypt_decryptButton");
	}

	@Test
	void decryptsTheFilesWithTheCardsKey() throws Exception {
		try (FormHarness form = new FormHarness()) {
			// The output names drop the final extension whatever its case, so these envelopes
			// produce a.txt and b.txt in dir.
			form.drop(ALICE.envelope(dir, "a.txt.p7e", "secret A"), ALICE.envelope(dir, "b.txt.P7E", "secret B"));
			form.click("panelOperationArea_next");
			form.click("decrypt_pinHideIcon");
			// The toggle is confirmed by the icon's class, not by the input type.
			form.waitFor("document.getElementById('decrypt_pinHideIcon').classList.contains('cg-hide-icon')");

			// PIN 0000 does not open alice.p12 and raises the error alert. Dismissing it leaves
			// the panel open for a second try.
			decrypt(form, "0000");
			form.waitShown("alert_decryptByFileCapi");
			assertEquals(i18n.get("error_pinincorrect"), form.text("alert_decryptByFileCapi_body"));
			form.click("alert_decryptByFileCapi_secondaryButton");

			decrypt(form, "1234");
			form.waitShown("decrypt_OutcomePanel_successIcon");
			// With two files, the title uses the multiple-files text with the count 2.
			assertEquals(i18n.get("decrypt_outcome_panel__menubar_success_multiple_files__label", 2),
					form.text("decrypt_OutcomePanel_menuBarTitle"));
			assertEquals("secret A", Files.readString(new File(dir, "a.txt").toPath()));
			assertEquals("secret B", Files.readString(new File(dir, "b.txt").toPath()));
			form.click("decrypt_OutcomePanel_operationArea_closeButton");
			// All files were decrypted, so closing the outcome returns to the empty form.
			form.waitFor(() -> !form.shown("decrypt_signArea"), "the empty form");
			assertFalse(form.shown("decrypt_stepContainer"));
		}
	}

	@Test
	void closingTheOutcomeOfOneClusterLeavesTheOtherClustersFiles() throws Exception {
		try (FormHarness form = new FormHarness()) {
			form.drop(ALICE.envelope(dir, "a.txt.p7e", "secret A"), BOB.envelope(dir, "b.txt.p7e", "secret B"));
			form.click("panelOperationArea_next");
			// Group 0 is ALICE's file, the first dropped, so only a.txt.p7e is decrypted.
			form.click("decrypt_cluster_button_0");
			decrypt(form, "1234");
			form.waitShown("decrypt_OutcomePanel_successIcon");
			assertEquals(i18n.get("decrypt_outcome_panel__menubar_success_single_file_label"),
					form.text("decrypt_OutcomePanel_menuBarTitle"));
			form.click("decrypt_OutcomePanel_operationArea_closeButton");
			// Closing this outcome removes only the decrypted group, and BOB's file moves to index
			// 0.
			form.waitFor(() -> form.listed() == 1, "one file left");
			assertEquals("b.txt.p7e", form.text("decrypt_filesToDecryptColumn_fileToDecryptName_0"));
		}
	}

	/** A card inserted and removed while the PKCS#12 option is checked leaves the file layout in place. */
	@Test
	void aCardChangeKeepsThePkcs12Layout() throws Exception {
		try (FormHarness form = new FormHarness()) {
			form.drop(ALICE.envelope(dir, "a.txt.p7e", "secret A"));
			form.click("panelOperationArea_next");
			form.waitShown("decrypt_DecryptOperationPanel");
			form.waitFor("document.getElementById('decrypt_certSelect').options.length == 1");
			// Checking the PKCS#12 option replaces the card section with the file select button.
			form.click("decrypt_encryptionFormatRadioButtonPkcs12");
			form.waitShown("decrypt_selectButton");
			// Adding bob.p12 to the card folder raises the list to two. The finally block deletes
			// it so later tests see only Alice's card, even if the wait fails.
			File card = BOB.p12(FormHarness.CARDS, "bob.p12", "pin");
			try {
				form.waitFor("document.getElementById('decrypt_certSelect').options.length == 2");
			} finally {
				card.delete();
			}
			// Once the card is removed the list drops back to one, and the file layout must still
			// be the one shown.
			form.waitFor("document.getElementById('decrypt_certSelect').options.length == 1");
			assertTrue(form.shown("decrypt_selectButton"));
			assertFalse(form.shown("decrypt_cardSectionContainer"));
			assertFalse(form.shown("decrypt_noCardFound"));
		}
	}
}
