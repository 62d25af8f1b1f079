package tallatec.appli.stda;

import fr.prineno.rcr.tallatec.kernel.DefaultActionFactory;

import javax.swing.JLabel;

public class TallatecStdaActionFactory extends DefaultActionFactory {

  /**
   * TallatecApplication passes in the view manager's description label, which is handed unchanged to
   * DefaultActionFactory.
   */
  public TallatecStdaActionFactory(JLabel descriptionLabel) {
    super(descriptionLabel);
  }

}
