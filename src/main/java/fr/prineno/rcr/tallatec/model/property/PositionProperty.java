/*
 * Holds a vertex's integer coordinates; the property is read-only, always passes verify, and shows
 * its value as "(x,y)".
 */
package fr.prineno.rcr.tallatec.model.property;

public class PositionProperty extends CGObjectProperty {
    protected Integer x;
    protected Integer y;

    public PositionProperty(final double x, final double y) {
        // The cast truncates toward zero, so 3.7 becomes 3 and -2.5 becomes -2.
        this.x = new Integer((int)x);
        this.y = new Integer((int)y);
    }

    public PositionProperty(final int x, final int y) {
        this.x = new Integer(x);
        this.y = new Integer(y);
    }

    public PositionProperty(final java.lang.String sx , final java.lang.String sy) {
        try {
            this.x = new Integer(sx);
            this.y = new Integer(sy);
        }
        catch (Exception e) {
            // If either string fails to parse, both coordinates fall back to 0, so ("12", "abc")
            // gives (0,0).
            this.x = new Integer(0);
            this.y = new Integer(0);
        }
    }

    protected boolean verify(){return true;}

    public Object getValue() {
        return "("+x+","+y+")";
    }

    public int getX() {
        return x.intValue();
    }

    public int getY() {
        return y.intValue();
    }


    public String getKey() {
        return "position";
    }

    public String getEditString() {
        return "vertex coordinates";
    }

    public boolean isEditable() {
        return false;
    }
}
