package zalmeno.crypto.gui.utils.guielements;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zalmeno.desktop.View;
import zalmeno.desktop.dom.DOMElement;
import zalmeno.desktop.dom.DivContainer;

/**
 * A table drawn as columns side by side, each starting with its header cell; callers append
 * {@code cg-cell} divs to a column.
 */
public class CGTable {
	/**
	 * Keyed by header text: with two equal headers, the later column replaces the earlier here.
	 */
	private final Map<String, DivContainer> columns = new HashMap<>();

	public CGTable(DOMElement parent, View view, List<String> headers) {
		String id = parent.getId();
		DivContainer table = new DivContainer(id + "_table", parent, view);
		table.addClass("cg-table");
		for (int i = 0; i < headers.size(); i++) {
			// Ids follow the index: parent "p" gives "p_table", "p_column_0" and "p_header_0".
			DivContainer column = new DivContainer(id + "_column_" + i, table, view);
			column.addClass("cg-table-column");
			DivContainer header = new DivContainer(id + "_header_" + i, column, view);
			header.addClass("cg-table-header");
			header.addClass("cg-cell");
			header.setInnerHTML(headers.get(i));
			columns.put(headers.get(i), column);
		}
	}

	/** The column under that header. */
	public DivContainer getColumn(String header) {
		// Null for a header the table does not have.
		return columns.get(header);
	}
}
