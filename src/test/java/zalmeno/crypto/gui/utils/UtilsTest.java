/*
 * Checks two folder helpers of FileSystemUtils, then drives CardMonitor by hand: each poll reloads
 * the cards only when the cards folder changed, and tells its start and end listeners around the
 * reload.
 */
package zalmeno.crypto.gui.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import zalmeno.crypto.gui.Fixtures;
import zalmeno.crypto.gui.FormHarness;
import zalmeno.crypto.gui.beans.CardCertificateListHandler;
import zalmeno.crypto.gui.model.CardHandler;
import zalmeno.crypto.gui.utils.files.FileSystemUtils;

class UtilsTest {
	@TempDir
	File dir;

	@Test
	void writableFolderAndSameFolder() {
		assertTrue(FileSystemUtils.testWritableDir(dir));
		assertFalse(FileSystemUtils.testWritableDir(new File(dir, "missing")));
		// Only the parent folders are compared, so these files need not exist; an empty list
		// counts as not in one folder.
		assertTrue(FileSystemUtils.areFilesInSameFolder(List.of(new File(dir, "a"), new File(dir, "b"))));
		assertFalse(FileSystemUtils.areFilesInSameFolder(List.of(new File(dir, "a"), new File(dir, "sub/b"))));
		assertFalse(FileSystemUtils.areFilesInSameFolder(List.of()));
	}

	/**
	 * Sums the signers of every card in the shared list, so one added card adds one.
	 */
	private static int certificatesListed() {
		int count = 0;
		for (CardHandler card : CardCertificateListHandler.getInstance().getCardCerts()) {
			count += card.getCardSigners().size();
		}
		return count;
	}

	@Test
	void cardMonitorReloadsTheCardsWhenTheyChange() throws Exception {
		List<String> seen = new ArrayList<>();
		// Recording isIsLoading in each event checks that loading is set during the reload and
		// cleared before the end event.
		CardMonitor.addOnStartReloadingListener(() -> seen.add("start " + CardMonitor.isIsLoading()));
		CardMonitor.addOnEndReloadingListener(() -> seen.add("end " + CardMonitor.isIsLoading()));
		CardMonitor.poll();
		int before = certificatesListed();
		seen.clear();

		File card = Fixtures.BOB.p12(FormHarness.CARDS, "monitor.p12", "pin");
		CardMonitor.poll();
		assertEquals(List.of("start true", "end false"), seen);
		assertEquals(before + 1, certificatesListed());
		// Nothing changed, so this poll fires no listener.
		CardMonitor.poll();
		assertEquals(2, seen.size());

		card.delete();
		CardMonitor.poll();
		assertEquals(before, certificatesListed());
	}
}
