package tallatec.appli.stda;

import fr.prineno.rcr.tallatec.kernel.ActionFactory;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.kernel.DefaultProjectEnvironment;
import fr.prineno.rcr.tallatec.kernel.ViewHandler;

public class TallatecStandAloneProject extends DefaultProjectEnvironment {

  public TallatecStandAloneProject(ActionFactory actionManager,
      ViewHandler viewManager) {
    super(actionManager, viewManager);
    // editionManager is an inherited field, set only after the superclass constructor has
    // finished.
    editionManager = new EditionManager(this);
  }

  public void closeEditor(CGObject objectId) {
    // Closed as DefaultProjectEnvironment.closeEditor(String) does, with closeWithAbort: it runs the
    // edition's windowClosing listener, which saves the edition and drops it from the open editions
    // (View.close() does not).
    closeEditor(objectId.getId());
  }
}
