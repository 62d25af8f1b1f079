/*
 * A docking view for editing a module. It takes its title from the module's LABEL property, its id
 * from the module, and shows the component the caller supplies.
 */
package tallatec.appli.stda.view;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.kernel.ProjectEnvironment;
import fr.prineno.rcr.tallatec.kernel.view.ModuleEditionView;
import fr.prineno.rcr.tallatec.util.IconFactory;

import javax.swing.JComponent;

public class StdaModuleEditionView extends StdaEditionTallatecView implements ModuleEditionView{
	private int viewId;
	
	/**
	 * 
	 * @param voc
	 * @param component
	 * @param module
	 */
	public StdaModuleEditionView(CGObject voc, JComponent component,  
			CGObject module){
		super((String)module.getPropertyValue("LABEL"), IconFactory.getModuleIcon(false), null, module.getId());
		setComponent(component);
		// Takes the next number from the static counter shared with the other edition views, so
		// numbers rise in creation order.
		viewId=editionViewId++;
	}

	public int getViewId(){
		return viewId;
	}

	public void updateView(ProjectEnvironment pEnv){
		
	}

}
