/*
 * Modal dialog that builds a signature by letting the user choose one CGObject per position, each
 * position having its own list of suggested candidates. suggestions, restrictions, obligations and
 * banning are parallel Vectors of Vectors indexed by position. selected_signature holds the
 * current choice for each position, null while unchosen. List selections update that array and
 * call redrawSelectedSignature, which relabels the signature and enables OK only when every
 * position is filled. After the dialog closes, callers read isOk and getSelectedSignature.
 */
package fr.prineno.rcr.tallatec.kernel.dialog;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.kernel.ProjectEnvironment;
import fr.prineno.rcr.tallatec.util.IconFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class SignatureChooseDialog extends JDialog {

  protected Vector suggestions = new Vector();
  protected Vector restrictions = new Vector();
  protected Vector obligations = new Vector();
  protected Vector banning = new Vector();
  protected Vector state = new Vector();

  private JPanel jContentPane = null;

  private JScrollPane panelList = null;

  private JPanel panelNorth = null;

  private JPanel panelSouth = null;

  private JButton jButtonOK = null;

  private JButton jButtonCancel = null;

  private JLabel label_signature = new JLabel();

  /**
   * One slot per suggestion position. It is sized in the constructor before initialize because
   * building the lists fills it and the label code reads its length.
   */
  private CGObject[] selected_signature = null;
  private CGObject rel;
  
  public SignatureChooseDialog(ProjectEnvironment pEnv,CGObject rel,Vector suggestions,
      Vector restrictions,Vector obligations,Vector banning) {
    super(pEnv.getFrame(), true);
    
    this.suggestions = suggestions;
    this.restrictions = restrictions;
    this.obligations = obligations;
    this.banning = banning;
  
    this.rel=rel;
    
    selected_signature = new CGObject[suggestions.size()];
    
    setTitle("Signature suggestions");
    initialize();
  }

  /**
   * This method initializes this
   */
  private void initialize() {
    this.setSize(350, 270);
    this.setContentPane(getJContentPane());
  }

  /**
   * This method initializes jContentPane
   * 
   * @return javax.swing.JPanel
   */
  private JPanel getJContentPane() {
    if (jContentPane == null) {
      jContentPane = new JPanel();
      jContentPane.setLayout(new BorderLayout());
      // The list panel is built before the north panel, so single-candidate positions are already
      // filled when the north panel first draws the signature label.
      jContentPane.add(getJPanelList(), BorderLayout.CENTER);
      jContentPane.add(getJPanelNorth(), BorderLayout.NORTH);
      jContentPane.add(getJPanelSouth(), BorderLayout.SOUTH);
    }
    return jContentPane;
  }

  /**
   * This method initializes panelSouth
   * 
   * @return javax.swing.JPanel
   */
  private JPanel getJPanelSouth() {
    if (panelSouth == null) {
      panelSouth = new JPanel();
      panelSouth.add(getJButtonOK(), null);
      panelSouth.add(getJButtonCancel(), null);
    }
    return panelSouth;
  }

  /**
   * This method initializes jButtonOK
   * 
   * @return javax.swing.JButton
   */
  private JButton getJButtonOK() {
    if (jButtonOK == null) {
      jButtonOK = new JButton();
      jButtonOK.setText("OK");
      jButtonOK
          .addActionListener(new ActionListener() {
	            public void actionPerformed(
	                ActionEvent e) {
	              ok=true;
	              dispose();
	            }
	          });
    }
    return jButtonOK;
  }
  
  private boolean ok = false;


  /**
   * This method initializes jButtonCancel
   * 
   * @return javax.swing.JButton
   */
  private JButton getJButtonCancel() {
    if (jButtonCancel == null) {
      jButtonCancel = new JButton();
      jButtonCancel.setText("Cancel");
      jButtonCancel
          .addActionListener(new ActionListener() {
            public void actionPerformed(
                ActionEvent e) {
              dispose();
            }
          });
    }
    return jButtonCancel;
  }

  /**
   * This method initializes panelList
   * 
   * @return javax.swing.JScrollPane
   */
  private JScrollPane getJPanelList() {
    if (panelList == null) {
      panelList = new JScrollPane();
      final JPanel panel=new JPanel();
      FlowLayout flowLayout=new FlowLayout();
      flowLayout.setAlignment(FlowLayout.LEFT);
      panel.setLayout(flowLayout);
      // One scrolling list per position, captioned with its 1-based number.
      for (int i = 0; i < suggestions.size(); i++) {
        final int num_order = i;
        JScrollPane scrollPane=new JScrollPane();
        JList jList = new JList();
        jList.setCellRenderer(new MyCellRenderer(num_order));
        scrollPane.getViewport().add(jList);
        Vector suggest = (Vector) suggestions.elementAt(i);
        jList.setListData(suggest);
        // A position with a single candidate is chosen up front. The selection is set before the
        // listener is attached, so no event fires while jButtonOK is still uncreated.
        if (suggest.size() == 1) {
          selected_signature[i] = (CGObject) suggest.elementAt(0);
          jList.setSelectedIndex(0);
        }
        jList.getSelectionModel().addListSelectionListener(new ListSelectionListener(){

          public void valueChanged(ListSelectionEvent e) {
            //Ignore extra messages.
            if (e.getValueIsAdjusting()) return;

            ListSelectionModel lsm= (ListSelectionModel)e.getSource();
            // redrawSelectedSignature below sets the final OK state from all positions, not just
            // this list.
            jButtonOK.setEnabled(!lsm.isSelectionEmpty());
                      
            // The lowest selected row is used; a cleared list puts null back in this position's
            // slot.
            int selectedRow=lsm.getMinSelectionIndex();
            selected_signature[num_order]= selectedRow<0 ? null :
              (CGObject)((Vector)suggestions.elementAt(num_order)).elementAt(selectedRow);
            redrawSelectedSignature();
          }
        });
        JPanel p=new JPanel(new BorderLayout());
        p.add(scrollPane,BorderLayout.CENTER);
        p.add(new JLabel((num_order+1)+""),BorderLayout.NORTH);
        panel.add(p);
      }
      panelList.getViewport().add(panel, null);
    }
    return panelList;
  }
  
  private JPanel getJPanelNorth(){
    if (panelNorth == null) {
      panelNorth=new JPanel();
      panelNorth.setLayout(new BorderLayout());
      
      String msg="Signature proposed below can be used 'as is' or specialized.";
      // The note about restricted choices is added if any position has a non-empty restriction,
      // obligation or ban list.
      boolean restrict = false;
      for (int i=0;i<restrictions.size();i++){
        if (((Vector)restrictions.elementAt(i)).size()>0){
          restrict=true;
          break;
        }
      }
      if (! restrict){
        for (int i=0;i<obligations.size();i++){
          if (((Vector)obligations.elementAt(i)).size()>0){
            restrict=true;
          }
        }
      }
      if (! restrict){
        for (int i=0;i<banning.size();i++){
          if (((Vector)banning.elementAt(i)).size()>0){
            restrict=true;
          }
        }
      }
      if (restrict){
        msg+=" but some choice are restricted by existing specialization of "+rel;
      }
      JTextArea text = new JTextArea(msg);
      text.setLineWrap(true); 
      text.setWrapStyleWord(true); 
      panelNorth.add(text,BorderLayout.CENTER);
      label_signature = new JLabel();
      panelNorth.add(label_signature,BorderLayout.SOUTH);
      redrawSelectedSignature();
    }
    return panelNorth;
  }
  
  /**
   * Builds the label from each slot in order, writing ? for an empty one. For example, slots [A,
   * null] give "signature: A, ? " and disable OK. With no positions the label is just "signature:
   * " and OK stays enabled.
   */
  private void redrawSelectedSignature(){
    String s = "signature: ";
    boolean signature_avail=true;
    for (int i=0;i<selected_signature.length;i++){
      if (i>0){
        s += ",";
      }
      if (selected_signature[i] == null){
        s += " ? ";
        signature_avail = false;
      }
      else {
        s+= selected_signature[i];
      }
    }
    label_signature.setText(s);
    getJButtonOK().setEnabled(signature_avail);
  }
  
  /**
   * Draws a candidate by its LABEL property, with its full string as tooltip. It uses the
   * restriction, obligation and ban lists of the position it was created for.
   */
  class MyCellRenderer extends JLabel implements ListCellRenderer {
    
    protected Font defaultFont=new Font("SansSerif", 0, 11);
    protected Font boldFont=new Font("SansSerif", 1, 11);
    protected int num_order;
    
    MyCellRenderer(int num_order){
      this.num_order=num_order;
    }
    
    public Component getListCellRendererComponent(JList list,Object value,
        int index,boolean isSelected,boolean cellHasFocus) {
      if (value instanceof CGObject) {
        CGObject cog=(CGObject) value;
        String txt=(String) cog.getPropertyValue("LABEL");
        setText(txt);
        setToolTipText(cog.toString());
        Color bg_color=null;
        Color fg_color=null;
        if (isSelected){
          bg_color=new Color(0.29f,0.349f,0.643f);
          fg_color=Color.white;
        }
        else {
          // Unselected rows are white on even indices and light grey on odd ones.
          if (index % 2 == 0){
            bg_color=Color.white;
          }
          else {
            bg_color=new Color(0.933f,0.933f,0.933f);
            
          }
         fg_color=Color.black;
        }
        setForeground(fg_color);
        setBackground(bg_color);
        setOpaque(true);
        setFont(defaultFont);
        // Every cell gets the same fixed 120 by 12 preferred size, whatever its text length.
        setPreferredSize(new Dimension(120,12));
        Vector restrict = (Vector) restrictions.elementAt(num_order);
        Vector oblig = (Vector) obligations.elementAt(num_order);
        Vector ban = (Vector) banning.elementAt(num_order);
        // A position with restrictions or obligations gets a warning icon on its candidates. A ban
        // at that position replaces it with an error icon, since that check comes later.
        if (restrict.size()>0 || oblig.size()>0){
          setIcon(IconFactory.getImageIcon("warn.gif"));
        }
        // obligatory choice are displayed bold
        for (int i=0;i<oblig.size();i++){
          // Obligations are matched by identity, so only those very objects are bolded, not equal
          // copies.
          if (cog == oblig.elementAt(i)){
            setFont(boldFont);
          }
        }
        if (ban.size()>0){
          setIcon(IconFactory.getImageIcon("error.gif"));
        }
        return this;
      }
      return this;
    }
  }
  
  /**
   * Returns the choices in position order, or null as soon as any position is unchosen.
   */
  public Vector getSelectedSignature(){
    Vector v = new Vector();
    for (int i=0;i<selected_signature.length;i++){
      if (selected_signature[i] == null){
        return null;
      }
      else {
        v.addElement(selected_signature[i]);
      }
    }
    return v;
  }
  
  /**
   * True only when the dialog was closed with OK.
   */
  public boolean isOk(){
    return ok;
  }

}
