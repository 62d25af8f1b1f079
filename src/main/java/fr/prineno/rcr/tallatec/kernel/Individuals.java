package fr.prineno.rcr.tallatec.kernel;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.IndividualManager;

import java.awt.Component;
import java.awt.datatransfer.Transferable;

import javax.swing.AbstractListModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.TransferHandler;

/**
 * The individuals of a project as the user interface shows them: the markers of the ontology
 * followed by the locale markers, in a list from which a marker can be dragged onto a graph editor
 * (see IndividualTransferable).
 */
public class Individuals extends IndividualManager {

	/**
	 * Null until getPanel is first called; the list follows every later change of the markers.
	 */
	private MarkerListModel listModel = null;

	private JScrollPane panel = null;

	public Individuals(ProjectEnvironment pEnv) {
		super(pEnv);
	}

	/**
	 * Reads the ontology and locale markers of the project again, for instance once a referent
	 * resolver is set or the project's markers were replaced.
	 */
	public void init() {
		ontoIndividuals.clear();
		ontoProperty = pEnv.getMarkers();
		Object[] markers = ontoProperty.getAllMarkers().toArray();
		for (int i = 0; i < markers.length; i++)
			ontoIndividuals.addElement(markers[i]);
		setLocaleIndividuals();
	}

	@Override
	public void setLocaleIndividuals() {
		super.setLocaleIndividuals();
		// Also called by the super constructor, before listModel is set.
		if (listModel != null)
			listModel.update();
	}

	@Override
	protected synchronized boolean addOntologicIndividual(CGObject marker) {
		boolean added = super.addOntologicIndividual(marker);
		if (added && listModel != null)
			listModel.update();
		return added;
	}

	@Override
	protected synchronized boolean addLocaleIndividual(CGObject marker) {
		boolean added = super.addLocaleIndividual(marker);
		if (added && listModel != null)
			listModel.update();
		return added;
	}

	@Override
	protected synchronized boolean removeElement(CGObject marker) {
		boolean removed = super.removeElement(marker);
		if (removed && listModel != null)
			listModel.update();
		return removed;
	}

	/**
	 * @return the list of the markers, shown by their label. The same component is returned on
	 *         every call.
	 */
	public Component getPanel() {
		if (panel == null) {
			listModel = new MarkerListModel();
			JList list = new JList(listModel);
			list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			list.setCellRenderer(new DefaultListCellRenderer() {
				public Component getListCellRendererComponent(JList l, Object value, int index,
						boolean isSelected, boolean cellHasFocus) {
					Object label = ((CGObject) value).getPropertyValue("LABEL");
					return super.getListCellRendererComponent(l, label, index, isSelected, cellHasFocus);
				}
			});
			list.setDragEnabled(true);
			list.setTransferHandler(new TransferHandler() {
				public int getSourceActions(JComponent c) {
					return COPY;
				}

				protected Transferable createTransferable(JComponent c) {
					Object marker = ((JList) c).getSelectedValue();
					if (marker == null)
						return null;
					return new IndividualTransferable((CGObject) marker);
				}
			});
			panel = new JScrollPane(list);
		}
		return panel;
	}

	/**
	 * Ontology markers first, then locale markers, read straight from the two vectors.
	 */
	private class MarkerListModel extends AbstractListModel {

		public int getSize() {
			return ontoIndividuals.size() + localeIndividuals.size();
		}

		public Object getElementAt(int index) {
			if (index < ontoIndividuals.size())
				return ontoIndividuals.elementAt(index);
			return localeIndividuals.elementAt(index - ontoIndividuals.size());
		}

		void update() {
			fireContentsChanged(this, 0, Math.max(0, getSize() - 1));
		}
	}
}
