/*
 * Holds one shared ListHandler of CardHandler items, created when the class loads. getCardCerts
 * returns a new list of the handlers present at the moment it is called.
 */
package zalmeno.crypto.gui.beans;

import java.util.List;

import zalmeno.crypto.gui.model.CardHandler;
import zalmeno.crypto.gui.model.ListHandler;

/** Process-wide list of the cards present, kept by the CardMonitor. */
public class CardCertificateListHandler extends ListHandler<CardHandler> {
	private static final CardCertificateListHandler instance = new CardCertificateListHandler();

	public static CardCertificateListHandler getInstance() {
		return instance;
	}

	public List<CardHandler> getCardCerts() {
		return getList(CardHandler.class);
	}
}
