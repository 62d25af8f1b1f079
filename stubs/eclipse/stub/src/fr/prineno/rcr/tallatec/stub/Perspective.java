package fr.prineno.rcr.tallatec.stub;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/**
 * Stand-in for the layout a host gives the plug-in's views.
 */
public class Perspective implements IPerspectiveFactory {

	public static final String ID = "fr.prineno.rcr.tallatec.stub.perspective";

	public void createInitialLayout(IPageLayout layout) {
		layout.setEditorAreaVisible(false);
		String editorArea = layout.getEditorArea();
		IFolderLayout left = layout.createFolder("left", IPageLayout.LEFT, 0.25f, editorArea);
		left.addView("ProjectView");
		left.addView("AnnotationConceptTypeView");
		left.addView("AnnotationRelationTypeView");
		IFolderLayout center = layout.createFolder("center", IPageLayout.RIGHT, 0.25f, editorArea);
		center.addView("AnnotationView");
		center.addView("BigGraphView");
		center.addView("GraphView");
		center.addPlaceholder("EditView:*");
		IFolderLayout bottom = layout.createFolder("bottom", IPageLayout.BOTTOM, 0.75f, "center");
		bottom.addView("ErrorView");
		bottom.addView("ResultView");
	}
}
