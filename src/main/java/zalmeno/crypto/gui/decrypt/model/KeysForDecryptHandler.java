/*
 * Keeps one eagerly created shared handler for CardSigner items; getList hands the element class
 * to the inherited typed getList lookup.
 */
package zalmeno.crypto.gui.decrypt.model;

import zalmeno.crypto.gui.model.ListHandler;
import zalmeno.crypto.gui.model.signer.CardSigner;

import java.util.List;

public class KeysForDecryptHandler extends ListHandler<CardSigner> {
	private static KeysForDecryptHandler instance = new KeysForDecryptHandler();
	
	public static KeysForDecryptHandler getInstance() {
		return instance;
	}
	public List<CardSigner> getList() {
		return getList(CardSigner.class);
	}
}
