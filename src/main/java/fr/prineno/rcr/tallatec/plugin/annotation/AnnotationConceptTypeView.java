package fr.prineno.rcr.tallatec.plugin.annotation;

import fr.prineno.rcr.tallatec.util.IconFactory;

import javax.swing.ImageIcon;

/**
 * The view "AnnotationConceptTypeView": the concept type hierarchy of the annotation project.
 */
public class AnnotationConceptTypeView extends AnnotationTypeView {

	public static final String ID = "AnnotationConceptTypeView";

	protected ImageIcon editing_icon = IconFactory.getImageIcon("concept_type.png");

	public AnnotationConceptTypeView() {
		super();
		type = 2;
	}

}
