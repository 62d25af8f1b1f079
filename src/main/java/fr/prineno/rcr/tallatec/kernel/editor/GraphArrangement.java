package fr.prineno.rcr.tallatec.kernel.editor;

import fr.prineno.rcr.tallatec.kernel.editor.jgraph.TallatecGraphCell;

import java.awt.Component;

public abstract class GraphArrangement {
	protected String name;
	
	public GraphArrangement(String name) {
		this.name = name;
	}
	
	abstract public void arrange(Component c); 
	
	public String getName() {
		return name;
	}
	
	protected boolean isFixed(TallatecGraphCell cell) {
		//test si le flag PINNED est mis à true dans les propriétés de la cellule
		Boolean _pinned=(Boolean)cell.getCGObject().getPropertyValue("PINNED");
		// A cell is fixed only when its PINNED property is Boolean true; a missing property means
		// it is not fixed.
		if(_pinned!=null && _pinned.booleanValue()) return true;
		return false;
	}
	

}
