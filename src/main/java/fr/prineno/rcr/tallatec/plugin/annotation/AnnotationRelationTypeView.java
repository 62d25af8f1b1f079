/*
 * Relation-type variant of AnnotationTypeView, registered as RelationTypeView with the
 * relation_type.png icon and type set to 4.
 */
package fr.prineno.rcr.tallatec.plugin.annotation;

import fr.prineno.rcr.tallatec.util.IconFactory;

import javax.swing.ImageIcon;

public class AnnotationRelationTypeView extends AnnotationTypeView {

	public static final String ID = "RelationTypeView";
	
	protected ImageIcon editing_icon = IconFactory.getImageIcon("relation_type.png");

	
	public AnnotationRelationTypeView() {
		super();
		type = 4;
	}
	
}
