/*
 * Holds a relation type's signature as an ordered list of concept type objects, one per argument,
 * so the arity is the list length. The editor shows the labels joined by commas, and
 * validComponent parses the edited text back, resolving each label in the current project's
 * concept type hierarchy and replacing the list only if every label is found.
 */
package fr.prineno.rcr.tallatec.model.vocabulary;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.ProjectManager;
import fr.prineno.rcr.tallatec.model.property.CGObjectProperty;
import fr.prineno.rcr.tallatec.model.property.HierarchyProperty;

import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class SignatureProperty extends CGObjectProperty {

	
	protected Vector<CGObject> signature=new Vector();	
	
	/* constructeur */
	public SignatureProperty(Vector v){
		signature=v;
	}
		

	/* Vector of CGObject */
	@Override
	public Object getValue(){
		return signature;
	}

	@Override
	public boolean verify(){
		if(signature.size()<1){
			setMessage(0,"Relation type arity must be >= 1");
			return false;
		}
		return true;
	}

	
	@Override
	public String getKey(){
		return "signature";
	}

	@Override
	public javax.swing.JComponent createRendererComponent(){
		return new JLabel(getSignatureString(","));
	}

	@Override
	public String getEditString(){
		return "relation type signature";
	}

	public int getArity(){
		return signature.size();
	}

	// if it is impossible to find type then returns null
	public Object getTypeIdAt(int num_order){
		// Positions are 1-based: for arity 2, positions 1 and 2 return ids while 0 or 3 give null.
		if((num_order>0)&&(num_order<=signature.size())){
			CGObject cgo=signature.elementAt(num_order-1);
			return cgo.getId();
		}
		return null;
	}

	public String getHtmlSignatureString(){
		String txt="<ol><font size=\"2\">";
		
		for(int i=0; i<(signature.size()); i++){
			txt+="<li> "+signature.elementAt(i)+"</li>";
		}
		txt+="</font></ol>";
		return txt;
	}

	public String getSignatureIdString(String separator){
		// Starting from null makes an empty signature return null rather than an empty string;
		// separators go only between entries, giving "a,b" for two ids.
		String txt=null;
		Enumeration e=signature.elements();
		while(e.hasMoreElements()){
			if(txt==null)
				txt="";
			else
				txt+=separator;
			txt+=((CGObject)e.nextElement()).getId();
		}
		return txt;
	}
	
	public String getSignatureString(String separator){
		String txt=null;
		Enumeration e=signature.elements();
		while(e.hasMoreElements()){
			if(txt==null)
				txt="";
			else
				txt+=separator;
			txt+=e.nextElement();
		}
		return txt;
	}

	@Override
	public boolean isEditable(){
		return true;
	}
	
	@Override
	public JComponent createEditorComponent(){
		// getSignatureString returns null for an empty signature, so the field then starts blank.
		JTextField textField = new JTextField(getSignatureString(",")==null?"":getSignatureString(","));
		return textField;
	}
	
	@Override
	public boolean validComponent(JComponent jTextField){
		// Commas come back as tokens and are skipped, so "a,,b" resolves only "a" and "b"; empty
		// text gives an empty signature that is accepted here but fails verify.
		StringTokenizer st = new StringTokenizer(((JTextField)jTextField).getText(),",",true);
		Vector new_signature = new Vector();	
		HierarchyProperty hprop = ProjectManager.instance().getCurrentEnvironment().getConceptTypeHierarchy();
		while (st.hasMoreTokens()){
			String label = st.nextToken();
			if(label.equals(",")) continue;
			CGObject ctype=hprop.searchByLabel(label);
			// One unknown label rejects the whole edit and leaves the previous signature in place.
			if(ctype==null){
				return false;
			}
			new_signature.addElement(ctype);
		}
		signature = new_signature;
		return true;
	}

}
