package fr.prineno.rcr.tallatec.kernel.vocabulary;

import fr.prineno.rcr.tallatec.kernel.ProjectEnvironment;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.CGObjectFactory;
import fr.prineno.rcr.tallatec.model.property.HierarchyProperty;
import fr.prineno.rcr.tallatec.model.vocabulary.CTFactory;
import fr.prineno.rcr.tallatec.model.vocabulary.NGTFactory;
import fr.prineno.rcr.tallatec.model.vocabulary.RTFactory;
import fr.prineno.rcr.tallatec.util.HierarchyJTree;
import fr.prineno.rcr.tallatec.util.IconFactory;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Renames a type in place in a type tree. The typed label is handed to editInPlace of the
 * factory of the type's kind, which refuses duplicates, handles "xx:label" translations and
 * renames the type in its hierarchy; the label it returns is the one kept.
 */
@SuppressWarnings("serial")
public class VocabularyTreeCellEditor extends DefaultTreeCellEditor {

	protected static final ImageIcon editing_icon = IconFactory.getImageIcon("edit.gif");

	protected ProjectEnvironment pEnv;

	/** the type being renamed */
	private CGObject current_type;

	public VocabularyTreeCellEditor(ProjectEnvironment pEnv, HierarchyJTree tree, DefaultTreeCellRenderer renderer) {
		super(tree, renderer);
		this.pEnv = pEnv;
	}

	/**
	 * The editing starts from the type's label.
	 */
	@Override
	public Component getTreeCellEditorComponent(JTree tree, Object value, boolean isSelected, boolean expanded,
			boolean leaf, int row) {
		current_type = null;
		if (value instanceof HierarchyProperty.HNode && ((HierarchyProperty.HNode) value).cog != null) {
			current_type = ((HierarchyProperty.HNode) value).cog;
			return super.getTreeCellEditorComponent(tree, current_type.getPropertyValue("LABEL"), isSelected,
					expanded, leaf, row);
		}
		return super.getTreeCellEditorComponent(tree, value, isSelected, expanded, leaf, row);
	}

	/**
	 * Renames the type through its factory. A label the factory does not accept leaves the type
	 * unchanged.
	 */
	@Override
	public Object getCellEditorValue() {
		Object value = super.getCellEditorValue();
		if (current_type == null) {
			return value;
		}
		CGObjectFactory factory = factoryOf(current_type);
		String label = (String) current_type.getPropertyValue("LABEL");
		if (factory != null && factory.acceptEditInPlace(current_type, (String) value)) {
			String old_label = label;
			label = factory.editInPlace(current_type, (String) value);
			// The vocabulary is saved with the project, so a new name makes the project dirty.
			if (!label.equals(old_label)) {
				pEnv.dirtyGraphSet();
			}
		}
		return label;
	}

	/**
	 * @return the factory of the hierarchy editor for a concept, relation or nesting type
	 */
	protected CGObjectFactory factoryOf(CGObject type) {
		switch (type.getNature()) {
		case 2:
			return new CTFactory(pEnv);
		case 4:
			return new RTFactory(pEnv);
		case 6:
			return new NGTFactory(pEnv);
		default:
			return null;
		}
	}

	/**
	 * The editing icon is always shown, and the text starts after it.
	 */
	@Override
	protected void determineOffset(JTree tree, Object value, boolean isSelected, boolean expanded, boolean leaf,
			int row) {
		editingIcon = editing_icon;
		offset = renderer.getIconTextGap() + editing_icon.getIconWidth();
	}
}
