package fr.prineno.rcr.tallatec.kernel.dialog;

import fr.prineno.rcr.tallatec.kernel.ProjectEnvironment;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.property.HierarchyProperty;

/**
 * The type chooser under the name used by the relation signature dialog; it behaves as
 * ChooseTypeDialog.
 */
@SuppressWarnings("serial")
public class ChooseTypeDialog2 extends ChooseTypeDialog {

	public ChooseTypeDialog2(ProjectEnvironment pEnv, HierarchyProperty hprop, CGObject current) {
		super(pEnv, hprop, current);
	}
}
