package fr.prineno.rcr.tallatec.kernel;

import fr.prineno.rcr.tallatec.model.CGObject;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

/**
 * Carries a marker (an individual) dragged from the individual list. Dropping it on a graph editor
 * inserts a concept with this marker as referent.
 */
public class IndividualTransferable implements Transferable {

	/**
	 * A JVM-local flavor: the drop receives the marker CGObject itself, not a serialized copy, so
	 * the new referent is the project's own marker.
	 */
	public static final DataFlavor MARKER_FLAVOR = createFlavor();

	private CGObject marker;

	private static DataFlavor createFlavor() {
		try {
			return new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType + ";class=" + CGObject.class.getName(),
					"Individual", IndividualTransferable.class.getClassLoader());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	public IndividualTransferable(CGObject marker) {
		this.marker = marker;
	}

	public DataFlavor[] getTransferDataFlavors() {
		return new DataFlavor[] { MARKER_FLAVOR };
	}

	public boolean isDataFlavorSupported(DataFlavor flavor) {
		return MARKER_FLAVOR.equals(flavor);
	}

	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
		if (!isDataFlavorSupported(flavor))
			throw new UnsupportedFlavorException(flavor);
		return marker;
	}
}
