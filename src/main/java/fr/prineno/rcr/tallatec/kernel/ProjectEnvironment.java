/*
 * Declares the operations the user interface calls on an open project, on top of the model
 * operations of ICGProject: loading a project document, switching the language, opening, finding
 * and closing editors, collecting check messages, saving, and reaching the views and the shared
 * edit actions. Editor bookkeeping and view access are also exposed as separate objects through
 * getEditionHandler and getViewHandler, so callers can work through the project or through those
 * handlers.
 */
package fr.prineno.rcr.tallatec.kernel;

import fr.prineno.rcr.tallatec.appli.ProjectModel;
import fr.prineno.rcr.tallatec.kernel.action.editor.CopyAction;
import fr.prineno.rcr.tallatec.kernel.action.editor.CutAction;
import fr.prineno.rcr.tallatec.kernel.action.editor.PasteAction;
import fr.prineno.rcr.tallatec.kernel.dialog.ModuleSelectorPanel;
import fr.prineno.rcr.tallatec.kernel.editor.TallatecEditor;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.CGObjectConnection;
import fr.prineno.rcr.tallatec.model.ICGProject;
import fr.prineno.rcr.tallatec.model.property.CGObjectProperty;
import fr.prineno.rcr.tallatec.model.property.HierarchyProperty;
import java.awt.Component;
import java.awt.Point;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * A project as the user interface works on it: the model of ICGProject, its editors, views,
 * messages and actions. DefaultProjectEnvironment implements it.
 */
public interface ProjectEnvironment extends ICGProject {

	public Component getMainComponent();

	/**
	 * The three load overloads read a project document from a SAX input source, a URL or a file
	 * and hand it back as a DOM Document; each declares Exception, so every caller must handle any
	 * failure to open or parse.
	 */
	public Document load(InputSource in) throws Exception ;

	public Document load(URL url) throws Exception ;

	public Document load(File file) throws Exception ;

	public String getPrivilegedLanguage();

	public void setLanguage(String lang);

	public void updateLanguageDisplay(String lang);

	/**
	 * Returns the Individuals object, whose list model is refreshed by its own add and remove
	 * overrides whenever a marker changes.
	 */
	public Individuals getIndividuals();

	public void graphLabelUpdated(CGObject graph);

	public boolean selectModuleEditor(CGObject module);

	public boolean selectGraphEditor(CGObject graph);

	public boolean selectGraphEditor(String graph_id);

	public TallatecEditor getConceptTypeEditor();

	public TallatecEditor getRelationTypeEditor();

	public TallatecEditor getNestingTypeEditor();

	public TallatecEditor editIndividualGraph(CGObject graph, boolean show);

	public TallatecEditor editPatternGraph(CGObject graph, boolean show);

	public TallatecEditor editProtoGraph(CGObject graph, boolean show);

	public TallatecEditor editFactGraph(CGObject graph, boolean show);

	public TallatecEditor editGraph(CGObject graph, boolean show);

	public void editModule(CGObject module);

	/**
	 * Unlike the EditionHandler form, this takes no graph set, and the selection stays a raw
	 * Hashtable.
	 */
	public TallatecEditor editReducedGraph(CGObject graph, boolean show_neighbors, Hashtable selection);

	public void closeEditor(CGObject graph);

	public void closeEditor(String graph_id);

	public TallatecEditor getEditor(String graph_id);

	public TallatecEditor getEditor(CGObject graph);

	public TallatecEditor getCurrentEditor();

	public CGObject getCurrentEditedObject();

	public ModuleSelectorPanel getModuleSelectorPanel();

	public int getModuleSelectorState();

	public void updateDisplayedTextForType(CGObject cog);

	public void updateModuleDisplay();

	public boolean isInCurrentModule(CGObject cog);

	public JPopupMenu createPopupMenu(TallatecEditor editor, CGObject cog, CGObject ng, CGObjectConnection cnx, Point pt);

	public JToolBar createCGToolBar(TallatecEditor editor, boolean withLocalControl);

	public JToolBar createHToolBar(TallatecEditor editor);

	public void showTypeOnGraph(int type, String id);

	public TallatecEditor editHierarchy(int type);

	public TallatecEditor editRule(CGObject rule);

	public TallatecEditor editGraph(CGObject graphSet, CGObject graph);

	public TallatecEditor editGraph(String graph_id);

	/**
	 * The no-argument form is the one CloseProjectAction calls, and that action ignores the
	 * boolean it returns.
	 */
	public boolean closeProject();

	public boolean closeProject(boolean no_save);

	public boolean isClosed();

	public void dirtyGraphSet();

	public void updateHierarchyTree(int type);

	public EditionHandler getEditionHandler();

	public boolean isDirty();

	public boolean control(boolean control_voc);

	public boolean controlLocal(boolean control_voc);

	public boolean control(CGObject graph, HierarchyProperty hprop);

	public boolean control(CGObject graph);

	public void clearMessages();

	/**
	 * The addMessage overloads attach a message to a graph, to a hierarchy number or to nothing.
	 * The message is given either as a type code with text or as a property, and concerned_objs
	 * and actions are raw Vectors.
	 */
	public void addMessage(CGObject graph, Vector concerned_objs, int message_type, String message, Vector actions);

	public void addMessage(CGObject graph, Vector concerned_objs, CGObjectProperty property, Vector actions);

	public void addMessage(int num_hierarchy, Vector concerned_objs, CGObjectProperty property, Vector actions);

	public void addMessage(int num_hierarchy, Vector concerned_objs, int message_type, String message, Vector actions);

	public void addMessage(int message_type, String message, Vector actions);

	public void showErrors();

	public int getMessageCount();

	public void setCurrentFile(File file);

	public File getCurrentFile();

	/**
	 * Declares Exception, as EditionHandler.saveEditions does, so a failed write reaches the
	 * caller.
	 */
	public void saveEditions() throws Exception ;

	public void save(File file) throws Exception ;

	public void refreshGraphs();

	public ViewHandler getViewHandler();

	public CopyAction getCopyAction();

	public CutAction getCutAction();

	public PasteAction getPasteAction();

	public void setGraphSet(CGObject graphSet);

	public void setCurrentModuleLabel(String label);

	public void updateTypeViews();

	public void updateProjectViews();

	public void updateActions();

	public ArrayList<Assistant> createWizards(AssistantContainer assistantContainer);

	public void reloadProjectModel();

	public ProjectModel getProjectModel();

	/**
	 * The reload flag lets the caller choose whether the model is rebuilt before it is returned;
	 * reloadProjectModel does that rebuild alone.
	 */
	public ProjectModel getProjectModel(boolean reload);

	public boolean dropResource(String id, JComponent comp);
}
