package tallatec.appli.stda.view;

import fr.prineno.rcr.tallatec.kernel.ProjectEnvironment;
import fr.prineno.rcr.tallatec.kernel.view.IndividualView;
import fr.prineno.rcr.tallatec.util.IconFactory;

import java.awt.Component;

import javax.swing.JLabel;

import net.infonode.docking.View;

/**
 * StdaIndividualView contains the Individual panel
 *
 */
public class StdaIndividualView 
	extends View implements IndividualView {
	
	/**
	 * last hierarchy loaded
	 */
	private ProjectEnvironment last_pEnv = null;

	/**
	 * Creates the individuals view, which cannot be closed
	 * */
	public StdaIndividualView() {
		super("Individuals", IconFactory.getViewIcon(), new JLabel("no individual loaded"));
		// Unlike the other views, this one cannot be closed.
		getWindowProperties().setCloseEnabled(false);
	}

	/**
	 * Updates the individuals panel when an other project is opened.
	 */
	public void updateView(ProjectEnvironment pEnv) {
		// Compared by reference; the panel is rebuilt only when another project is given.
		if (pEnv != last_pEnv) {
			last_pEnv = pEnv;
			setComponent(createComponent());
	}
	}

	protected Component createComponent() {
		if (last_pEnv == null)
			return new JLabel("No hierarchy loaded"); // on ne peut rien afficher
		// The project's own individuals panel is shown directly, not a copy.
		return last_pEnv.getIndividuals().getPanel();
	}
}
