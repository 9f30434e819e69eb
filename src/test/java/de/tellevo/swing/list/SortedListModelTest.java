package de.tellevo.swing.list;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import javax.swing.JList;

import org.junit.Test;

public class SortedListModelTest {

	/** The lists of the SVA pilot: a filter that matches nothing clears them, an import moves a row out. */
	@Test
	public void listShowsRowsRemovedAndCleared() {
		SortedListModel<String> model = new SortedListModel<String>(Arrays.asList("b", "a"), null);
		JList<String> list = new JList<String>(model);
		list.setSelectedIndex(1);
		model.removeElement("a");
		assertEquals("b", list.getSelectedValue());
		model.clear();
		assertEquals(-1, list.getSelectedIndex());
	}
}
