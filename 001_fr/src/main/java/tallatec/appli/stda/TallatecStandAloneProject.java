package tallatec.appli.stda;

import tallatec.appli.stda.view.StdaEditionTallatecView;

import fr.prineno.rcr.tallatec.kernel.ActionFactory;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.kernel.DefaultProjectEnvironment;
import fr.prineno.rcr.tallatec.kernel.ViewHandler;

import net.infonode.docking.OperationAbortedException;

public class TallatecStandAloneProject extends DefaultProjectEnvironment {

  public TallatecStandAloneProject(ActionFactory actionManager,
      ViewHandler viewManager) {
    super(actionManager, viewManager);
    // editionManager is an inherited field, set only after the superclass constructor has
    // finished.
    editionManager = new EditionManager(this);
  }

  public void closeEditor(CGObject objectId) {
    // This cast assumes every edition view is a StdaEditionTallatecView. Null means no editor is open
    // for that id, so there is nothing to close. closeWithAbort runs the edition's windowClosing
    // listener, which saves the edition and drops it from the open editions (close() does not).
    StdaEditionTallatecView editView = (StdaEditionTallatecView) viewHandler
        .getEditionView(objectId.getId());
    if (editView != null)
      try {
        editView.closeWithAbort();
      } catch (OperationAbortedException e) {
        System.out.println("problem when closing editor graph " + objectId.getId());
      }
  }
}
