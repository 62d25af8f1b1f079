/*
 * Contract for a view that collects result messages. Each message carries an id or topic, or a
 * referenced object with the objects it concerns, plus a significant property given either as a
 * property object or as an id and value, and a vector of values; clearMessages and getMessageCount
 * manage the list.
 */
package fr.prineno.rcr.tallatec.kernel.view;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.property.CGObjectProperty;

import java.util.Vector;

public interface ResultsView extends TallatecView {
    public void addMessage(int id, Vector ref_cog, CGObjectProperty significative_property, Vector values);

    public void addMessage(int id, Vector ref_cog, int property_id, String property_value, Vector values);

    public void addMessage(int topic, String description, Vector parameters);

    public void addMessage(CGObject cog_referenced, Vector cog_concerned, CGObjectProperty significative_property, Vector values);

    public void addMessage(CGObject cog_referenced, Vector cog_concerned, int property_id, String property_value, Vector values);

    public void addMessage(CGObject cog_referenced, Vector cog_concerned, int topic, String description, Vector parameters, CGObject relative_cgobj);

    public void clearMessages();

    public int getMessageCount();
}
