package fr.prineno.rcr.tallatec.kernel.editor.jgraph;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.util.Vector;

/**
 * Transferable of the types dragged from a type hierarchy tree. The data is the
 * <code>Vector</code> of the dragged type objects (CGObject), handed over within the program.
 */
public class HierarchyTransferableTreeNode implements Transferable
{
	/**
	 * The flavor of the dragged types. Drop targets compare flavors with this very instance.
	 */
	public static final DataFlavor NODE_FLAVOR = new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType
			+ ";class=java.util.Vector", "Hierarchy nodes");

	private static final DataFlavor[] flavors = { NODE_FLAVOR };

	/* the dragged type objects */
	private Vector nodes;

	/**
	 * @param nodes the dragged type objects (CGObject)
	 */
	public HierarchyTransferableTreeNode(Vector nodes)
	{
		this.nodes = nodes;
	}

	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException
	{
		if (!NODE_FLAVOR.equals(flavor))
			throw new UnsupportedFlavorException(flavor);
		return nodes;
	}

	public DataFlavor[] getTransferDataFlavors()
	{
		return flavors;
	}

	public boolean isDataFlavorSupported(DataFlavor flavor)
	{
		return NODE_FLAVOR.equals(flavor);
	}
}
