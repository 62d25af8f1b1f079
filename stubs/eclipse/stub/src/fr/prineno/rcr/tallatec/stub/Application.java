package fr.prineno.rcr.tallatec.stub;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.WorkbenchAdvisor;

/**
 * Stand-in for the Eclipse application hosting the plug-in: opens a workbench window with the
 * Tallatec perspective, then hands over to the outside framework stand-in.
 */
public class Application implements IApplication {

	public Object start(IApplicationContext context) throws Exception {
		Display display = PlatformUI.createDisplay();
		final Framework framework = new Framework();
		try {
			int code = PlatformUI.createAndRunWorkbench(display, new WorkbenchAdvisor() {
				public String getInitialWindowPerspectiveId() {
					return Perspective.ID;
				}

				public void postStartup() {
					framework.start();
				}

				public boolean preShutdown() {
					framework.stop();
					return true;
				}
			});
			return (code == PlatformUI.RETURN_RESTART) ? IApplication.EXIT_RESTART : IApplication.EXIT_OK;
		} finally {
			display.dispose();
		}
	}

	public void stop() {
		PlatformUI.getWorkbench().close();
	}
}
