package tallatec.appli.stda.view;

import fr.prineno.rcr.tallatec.kernel.ViewHandler;
import fr.prineno.rcr.tallatec.kernel.view.EditionTallatecView;

import java.awt.Component;

import javax.swing.Icon;

import net.infonode.docking.View;

/**
 * StdaEditionTallatecView is the edition view for Standalone Coguibis Application
 * An EditionTallatecView is a view in which is edited a structure
 *
 */
public abstract class StdaEditionTallatecView extends View implements EditionTallatecView{
	/**
	 * id of the associated structure
	 */
	private String id;
	
	/**
	 * static counter for view ids, starting after the static views
	 */
	protected static int editionViewId = ViewHandler.STATIC_VIEW.values().length+1;
	
	/**
	 * Creates a new StdaEditionTallatecView 
	 * @param title
	 * @param icon
	 * @param component
	 * @param id
	 */
	StdaEditionTallatecView(String title, Icon icon, Component component, String id){
		// The component may be null here; subclasses can set it afterwards.
		super(title, icon, component);
		this.id=id;
		// Docking and undocking are turned off; closing is left as the window properties allow.
		getWindowProperties().setDockEnabled(false);
		getWindowProperties().setUndockEnabled(false);
		getWindowProperties().setUndockOnDropEnabled(false);
	}
	
	/**
	 * get the id of the edited structure
	 * @return the id of the edited structure
	 */
	public String getId(){
		// The id is fixed at construction and never reassigned.
		return id;
	}
}
