package fr.prineno.rcr.tallatec.kernel.dialog;

import static org.junit.Assert.assertEquals;

import java.awt.Font;

import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.Test;

/**
 * The rule selector of the "Query facts..." wizard, greyed out and back when "Apply rules" is
 * unchecked and checked again: the title borders start with no font of their own.
 */
public class GraphSelectorPanelTest {

	@Test
	public void disablingAndEnablingSetsTheTitlesItalicThenPlain() {
		GraphSelectorPanel panel = new GraphSelectorPanel(new DefaultMutableTreeNode("Rules"), "Select rules", "Selected rules");

		panel.setEnabled(false);
		assertEquals(Font.ITALIC, panel.titleTree.getTitleFont().getStyle());
		assertEquals(Font.ITALIC, panel.titleList.getTitleFont().getStyle());

		panel.setEnabled(true);
		assertEquals(Font.PLAIN, panel.titleTree.getTitleFont().getStyle());
		assertEquals(Font.PLAIN, panel.titleList.getTitleFont().getStyle());
	}
}
