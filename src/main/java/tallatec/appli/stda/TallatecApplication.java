/*
 * Starts the stand-alone editor. main turns the command-line options into a table and prints help
 * if asked. It includes a priority profile if one is given, then shows a splash window. Next it
 * installs the look and feel and loads the solrerex native library. Last, it builds the
 * application on the Swing event thread. The constructor wires a view manager, an action factory
 * and a project environment together, registers that environment as current, and then builds and
 * shows the main frame.
 */
package tallatec.appli.stda;

import com.jidesoft.plaf.LookAndFeelFactory;

import fr.prineno.rcr.tallatec.kernel.ProfileHandler;
import fr.prineno.rcr.tallatec.kernel.ProjectEnvironment;
import fr.prineno.rcr.tallatec.model.ProjectManager;
import fr.prineno.rcr.tallatec.kernel.action.ExitAction;
import fr.prineno.rcr.tallatec.util.SplashWindow;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

public class TallatecApplication {
  /**
   * Static so that the window listener created in the constructor can reach the environment. Each
   * construction overwrites it.
   */
  static ProjectEnvironment pm;

  private TallatecApplication() {
    System.out.println("TallaTec 1.0");
    ViewManager viewManager = new ViewManager();
    TallatecStdaActionFactory actionManager = new TallatecStdaActionFactory(
        viewManager.getDescriptionLabel());

    // Features
    pm = new TallatecStandAloneProject(actionManager, viewManager);
    // The environment is registered as current before the menu, toolbar and task view are built
    // from it.
    ProjectManager.instance().setCurrentEnvironment(pm);
    Component component = viewManager.getMainComponent();

    // GUI
    viewManager.getFrame().setJMenuBar(actionManager.createMainMenu(pm));
    viewManager.getFrame().getContentPane().add(actionManager.createMainToolBar(pm),
        BorderLayout.NORTH);
    viewManager.getFrame().getContentPane().add(component, BorderLayout.CENTER);

    // Bind the quit action to closing the window.
    viewManager.getFrame().setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    // Closing the window does nothing by itself, so whether the application actually exits is left
    // to ExitAction, which is called with a null event.
    viewManager.getFrame().addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent evt) {
        new ExitAction(pm).actionPerformed(null);
      }
    });
    viewManager.getTaskView().updateView(pm);
    viewManager.getFrame().setSize(800, 600);
    viewManager.getFrame().setLocationRelativeTo(null);
    viewManager.getFrame().setVisible(true);
    // The frame is passed to the action factory only after it has been made visible, and action
    // states are refreshed afterwards.
    actionManager.notifyFrame(viewManager.getFrame());
    actionManager.updateActionState();

    // Restore document in focus
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        // Deferred to a later event so that focus is restored after the frame has been shown.
        viewManager.getProjectView().restoreFocus();
      }
    });
  }

  /**
   * Ignores its argument and always returns a new empty map.
   */
  public Map parseArg(String options) {
    Map hashValues = new HashMap();
    return hashValues;
  }

  public static void main(String[] args) {
    Hashtable options = new Hashtable();
    // Each argument is split on ',' and ';' and trimmed; names are lowercased, values are kept as
    // given. For example, "-Profile=Edit.profile;-h" gives {-profile=Edit.profile, -h=true}. When
    // a key repeats, the last value wins.
    for (int i = 0; i < args.length; i++) {
      StringTokenizer st = new StringTokenizer(args[i], ",;");
      while (st.hasMoreTokens()) {
        String token = st.nextToken().trim();
        int pos = token.indexOf('=');
        if (pos < 0)
          options.put(token.toLowerCase(), "true");
        else
          options.put(token.substring(0, pos).trim().toLowerCase(),
              token.substring(pos + 1).trim());
      }
    }

    // The help text is printed, but startup carries on as normal.
    if (options.get("-help") != null || options.get("-h") != null) {
      System.out.println("Options:");
      System.out.println("        -help                  display this page\n"
          + "        -profile=<value>       include prioritary edition profile\n"
          + "        -solrerex_ip=<value>   solrerex server ip (default is localhost)\n"
          + "        -solrerex_port=<value> solrerex server port (default is 4246)\n");
    }

    // The profile given takes priority over the user's own.
    if (options.get("-profile") != null)
      ProfileHandler.instance().includeProfile(new File((String) options.get("-profile")));

    final SplashWindow splash = new SplashWindow(2000);

    // Load the default look and feel
    try {
      // If this fails, main returns, so no application window is ever built.
      LookAndFeelFactory.installDefaultLookAndFeelAndExtension();
    } catch (Throwable e) {
      System.out.println("Problem occurs when loading Metal Look & Feel");
      return;
    }

    // Load solrerex library
    try {
      // A failure here is only logged. Startup continues, but the first native call in the
      // solrerex.jni classes would then throw UnsatisfiedLinkError.
      System.loadLibrary("solrerex");
    } catch (Throwable e) {
      System.out.println("Problem occurs when loading solrerex.dll");
      e.printStackTrace();
    }

    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        new TallatecApplication();
      }
    });
    // Runs right after the construction is queued, without waiting for the frame to appear.
    splash.dispose();
  }

}
