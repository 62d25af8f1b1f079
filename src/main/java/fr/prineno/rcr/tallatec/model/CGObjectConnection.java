/*
 * A CGObject that also keeps a source and a target object; remap replaces both ends at once, while
 * the setters change one end at a time.
 */
package fr.prineno.rcr.tallatec.model;

public class CGObjectConnection extends CGObject {
	
	protected CGObject source;
	protected CGObject target;

    public CGObjectConnection(CGObject source, CGObject target) {
        this.source = source;
        this.target = target;
    }

    public CGObject getSource () {
    	return source;
    }  
    
    public CGObject getTarget () {
    	return target;
    }
    
    public void remap (CGObject source, CGObject target) {
    	this.source = source;
    	this.target = target;
    }
    
    public CGObject setTarget () {
    	return target;
    }
    
    /**
     * Unlike CGObject.toString, this ignores the container property and shows the DISPLAY_TEXT
     * value, or an empty string when it is unset.
     */
    public String toString () {
    	return displayText();
    }
    
	public void setSource(CGObject source) {
		this.source = source;
	}
	
	public void setTarget(CGObject target) {
		this.target = target;
	}
}
