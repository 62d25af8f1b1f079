package fr.prineno.rcr.tallatec.kernel.editor;

import fr.prineno.rcr.tallatec.model.CGObject;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Vector;

import javax.swing.tree.MutableTreeNode;

public interface TallatecEditorModel {

	/**
	 * TOP and LEFT share 0, and BOTTOM and RIGHT share 1, so a position value cannot tell them
	 * apart.
	 */
	final static int TOP = 0;
	final static int LEFT = 0;
	final static int BOTTOM = 1;
	final static int RIGHT = 1;
		
	Vector getAll();
	Vector getAllVertices();
	/**
	 * TallatecEditor passes TOP or BOTTOM here to get the top or bottom vertices.
	 */
	Vector getVertices(int position);
	Vector getAllEdges();
	MutableTreeNode[] getTreeNodes();

	Vector getSelected();
	Vector getSelectedVertices();
	Vector getSelectedEdges();
	
	int getSelectionCount();
	void select(Vector cgobjects); 
	void selectAll();

	
	void clear(); 
	
	void refresh(Vector cgObjects); 
	void remove(Vector cgObjects);
	void removeVerticesAndEdges(Vector cgObjects);
	
	void move(Vector cgObjects, int x,int y);
	
	/**
	 * 
	 * @param x
	 * @param y
	 * @param cgo - CGObject wich must be inserted in the model
	 * @param copy
	 * @return
	 */
	Object insert(double x, double y, CGObject cgo, CGObject copy);
	
	void insertVertex(CGObject cgo);
	void insertVertices(Vector cgobjects,CGObject copy);
	void highlight(Vector cgobjects, Color color);
	void unHighlight();
	void insertEdges(Vector cgobjects,CGObject copy);
	void group(CGObject cgo, Vector children);
	
	void groupSelection(CGObject cgo); 
	
	/**
	 * Ungroup the current selection
	 */
	void ungroupSelection(); 
	
	BufferedImage getImage();
	
	Rectangle getVisibleRect();

	public void scrollObjectToVisible(CGObject o);

	public void scrollRectToVisible(Rectangle r);
	
	public void setSplitOn(int orientation, int coordinate);
	
	public void setSplitOff();
	
	/**
	 * Provide position of a vertex in the model
	 * @param cog
	 * @return
	 */
	Rectangle2D getVertexPosition(CGObject cog);
}
