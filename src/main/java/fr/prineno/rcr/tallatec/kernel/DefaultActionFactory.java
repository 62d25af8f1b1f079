/*
 * Builds the Swing menu bar, main toolbar, per-editor toolbars and right-click popup menus of a
 * graph editor, binding each control to an action created for the given ProjectEnvironment. A
 * single MouseHandler is attached to most buttons and items so that hovering one shows the
 * action's long description in a shared label. createMainMenu and createMainToolBar keep what they
 * build in fields, and updateActionState later walks those fields to refresh action state; before
 * either builder has run, that part of the refresh does nothing. Popup menus are rebuilt on every
 * call from the nature of the focused object, the clicked connection and the nested graph. The
 * "Insert vertex" and "Open recent project" submenus refill themselves each time they open.
 */
package fr.prineno.rcr.tallatec.kernel;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.CGObjectConnection;
import fr.prineno.rcr.tallatec.model.CGObjectFactory;
import fr.prineno.rcr.tallatec.model.PatternManager;
import fr.prineno.rcr.tallatec.model.Prototypics;

import fr.prineno.rcr.tallatec.kernel.action.AboutAction;
import fr.prineno.rcr.tallatec.kernel.action.ChangeSignatureAction;
import fr.prineno.rcr.tallatec.kernel.action.CloseProjectAction;
import fr.prineno.rcr.tallatec.kernel.action.TallatecAction;
import fr.prineno.rcr.tallatec.kernel.action.ControlGlobalAction;
import fr.prineno.rcr.tallatec.kernel.action.ControlLocalAction;
import fr.prineno.rcr.tallatec.kernel.action.ExitAction;
import fr.prineno.rcr.tallatec.kernel.action.HomeWebAction;
import fr.prineno.rcr.tallatec.kernel.action.NewAction;
import fr.prineno.rcr.tallatec.kernel.action.OpenProjectAction;
import fr.prineno.rcr.tallatec.kernel.action.PreferencesAction;
import fr.prineno.rcr.tallatec.kernel.action.ProposeSignatureAction;
import fr.prineno.rcr.tallatec.kernel.action.SearchTypeAction;
import fr.prineno.rcr.tallatec.kernel.action.TranslateAction;
import fr.prineno.rcr.tallatec.kernel.action.editor.CollapseAction;
import fr.prineno.rcr.tallatec.kernel.action.editor.EditPropertiesAction;
import fr.prineno.rcr.tallatec.kernel.action.editor.ExpandAction;
import fr.prineno.rcr.tallatec.kernel.action.editor.ExportImageAction;
import fr.prineno.rcr.tallatec.kernel.action.editor.FactoryInsertAction;
import fr.prineno.rcr.tallatec.kernel.action.editor.GroupAction;
import fr.prineno.rcr.tallatec.kernel.action.editor.InsertPatternAction;
import fr.prineno.rcr.tallatec.kernel.action.editor.InsertProtoAction2;
import fr.prineno.rcr.tallatec.kernel.action.editor.PortVisibleAction;
import fr.prineno.rcr.tallatec.kernel.action.editor.RedoAction;
import fr.prineno.rcr.tallatec.kernel.action.editor.RefreshAction;
import fr.prineno.rcr.tallatec.kernel.action.editor.SaveProjectAction;
import fr.prineno.rcr.tallatec.kernel.action.editor.SelectAllAction;
import fr.prineno.rcr.tallatec.kernel.action.editor.ShowAction;
import fr.prineno.rcr.tallatec.kernel.action.editor.ShowChildrenAction;
import fr.prineno.rcr.tallatec.kernel.action.editor.ShowParentsAction;
import fr.prineno.rcr.tallatec.kernel.action.editor.ShowTypeInTreeAction;
import fr.prineno.rcr.tallatec.kernel.action.editor.SpringLayoutAction;
import fr.prineno.rcr.tallatec.kernel.action.editor.SugiyamaHorizontalAction;
import fr.prineno.rcr.tallatec.kernel.action.editor.SugiyamaVerticalAction;
import fr.prineno.rcr.tallatec.kernel.action.editor.UndoAction;
import fr.prineno.rcr.tallatec.kernel.action.editor.ZoomInAction;
import fr.prineno.rcr.tallatec.kernel.action.editor.ZoomOutAction;
import fr.prineno.rcr.tallatec.kernel.action.editor.ZoomResetAction;
import fr.prineno.rcr.tallatec.kernel.dialog.ChooseTypeDialog;
import fr.prineno.rcr.tallatec.kernel.dialog.SelectLanguageComboBox;
import fr.prineno.rcr.tallatec.kernel.dialog.ZoomSlider;
import fr.prineno.rcr.tallatec.kernel.editor.TallatecEditor;
import fr.prineno.rcr.tallatec.model.property.BooleanProperty;
import fr.prineno.rcr.tallatec.model.property.HierarchyProperty;
import fr.prineno.rcr.tallatec.model.property.LanguageProperty;
import fr.prineno.rcr.tallatec.model.property.StringProperty;
import fr.prineno.rcr.tallatec.model.vocabulary.SignatureProperty;
import fr.prineno.rcr.tallatec.model.vocabulary.TypeProperty;
import fr.prineno.rcr.tallatec.util.TallatecUtils;
import fr.prineno.rcr.tallatec.util.SmallButton;

import java.awt.Component;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/** this is the default action factory in GUI used 
 * to build menus and toolbars 
 */
public class DefaultActionFactory implements ActionFactory {

    /**
     * One listener instance shared by every control this factory wires up; as an inner-class
     * instance it writes to this factory's descriptionLabel.
     */
    private MouseHandler mouseHandler = new MouseHandler();
    /**
     * May be null, in which case MouseHandler leaves hover text alone instead of failing.
     */
    private JLabel descriptionLabel;
    /**
     * Created with no frame; notifyFrame supplies it later. The Tools menu adds this same
     * instance, so the frame reaches the menu item whether notifyFrame runs before or after
     * createMainMenu.
     */
    protected PreferencesAction preferencesAction = 
        new PreferencesAction(null);

    public static final int MENU_FILE = 1;
    public static final int MENU_EDITION = 2;
    public static final int MENU_VIEW = 3;
    public static final int MENU_HELP = 4;
    public static final int MENU_GRAPH = 5;
    public static final int MENU_TOOLS = 6;

    /**
     * Null until createMainMenu or createMainToolBar runs. Each call replaces the field, so only
     * the most recently built bar or toolbar is refreshed by updateActionState.
     */
    protected JMenuBar mainMenuBar = null;
    protected JToolBar mainToolBar = null;

    /**
     * The label passed in is used only for hover descriptions; null is accepted and disables them.
     */
    public DefaultActionFactory(JLabel descriptionLabel){
        this.descriptionLabel = descriptionLabel;

    }

    /**
     * Forwards the frame to the shared preferences action, which was built without one.
     */
    public void notifyFrame(JFrame frame){
        this.preferencesAction.setFrame(frame);
    }

    /**
     * Builds File in this order: new, open, recent-project submenu, save variants, close and exit,
     * with separators between groups.
     */
    protected JMenu createMenuFile(final ProjectEnvironment pEnv) {

        JMenu fileMenu =  new JMenu("File");
        fileMenu.setMnemonic('F');

        JMenuItem menuItem = fileMenu.add(new NewAction(pEnv));

        menuItem = fileMenu.add(new OpenProjectAction(pEnv));

        final JMenu recentFileMenu =  new JMenu("Open recent project");
        recentFileMenu.setMnemonic('R');
        // The recent list is rebuilt each time the submenu opens, so it reflects whatever
        // ProfileHandler holds at that moment. removeAll must run first, or entries from earlier
        // openings would pile up.
        recentFileMenu.addMenuListener(new MenuListener(){
            public void menuSelected(MenuEvent e){
                recentFileMenu.removeAll();
                Vector<File> recentFiles = ProfileHandler.instance().getRecentFiles();
                for (int i = 0; i < recentFiles.size(); i++){
                    // One OpenProjectAction per recent file, in the order ProfileHandler returns
                    // them; an empty list leaves the submenu with no items.
                    recentFileMenu.add(new JMenuItem(new OpenProjectAction(pEnv, recentFiles.elementAt(i))));

                }
            }
            public void menuCanceled(MenuEvent e){}
            public void menuDeselected(MenuEvent e){}
        }
        );
        fileMenu.add(recentFileMenu);
        fileMenu.addSeparator();
        // Two SaveProjectAction instances that differ only in the boolean flag; the main toolbar
        // reuses the false variant.
        menuItem = fileMenu.add(new SaveProjectAction(pEnv, false));
        menuItem = fileMenu.add(new SaveProjectAction(pEnv, true));
        menuItem = fileMenu.add(new CloseProjectAction(pEnv));
        fileMenu.addSeparator();
        menuItem = fileMenu.add(new ExitAction(pEnv));

        return fileMenu;
    }

    /**
     * Builds Edit: undo and redo, then the clipboard actions obtained from the project
     * environment, select all, and a type-search submenu.
     */
    protected JMenu createMenuEdit(final ProjectEnvironment pEnv) {

        JMenu editMenu =  new JMenu("Edit");
        editMenu.setMnemonic('E');
        JMenuItem menuItem = editMenu.add(new UndoAction(pEnv));
        menuItem = editMenu.add(new RedoAction(pEnv));

        editMenu.addSeparator();
        editMenu.add(pEnv.getCopyAction());
        editMenu.add(pEnv.getCutAction());
        editMenu.add(pEnv.getPasteAction());

        editMenu.addSeparator();
        editMenu.add(new SelectAllAction(pEnv));

        editMenu.addSeparator();
        // Three SearchTypeAction items built with the arguments 2, 4 and 6. The hover listener is
        // attached to each one as it is added.
        JMenu searchTypeMenu =  new JMenu("Search type...");
        menuItem = new JMenuItem(new SearchTypeAction(pEnv, 2));
        searchTypeMenu.add(menuItem);
        menuItem.addMouseListener(mouseHandler);

        menuItem = new JMenuItem(new SearchTypeAction(pEnv, 4));
        searchTypeMenu.add(menuItem);
        menuItem.addMouseListener(mouseHandler);

        menuItem = new JMenuItem(new SearchTypeAction(pEnv, 6));
        searchTypeMenu.add(menuItem);
        menuItem.addMouseListener(mouseHandler);

        editMenu.add(searchTypeMenu);

        return editMenu;
    }

    protected JMenu createMenuView(final ProjectEnvironment pEnv) {

        JMenu viewMenu =  new JMenu("View");
        viewMenu.setMnemonic('V');
        // The view handler puts its own items at the top of View, ahead of the zoom, refresh and
        // layout entries added below.
        pEnv.getViewHandler().addViewMenuActions(viewMenu);
        viewMenu.addSeparator();
        JMenuItem menuItem = viewMenu.add(new ZoomResetAction(pEnv));
        menuItem = viewMenu.add(new ZoomInAction(pEnv));
        menuItem = viewMenu.add(new ZoomOutAction(pEnv));
        menuItem = viewMenu.add(new RefreshAction(pEnv));
        viewMenu.addSeparator();
        menuItem = viewMenu.add(new SugiyamaHorizontalAction(pEnv));
        menuItem = viewMenu.add(new SugiyamaVerticalAction(pEnv));

        return viewMenu;
    }

    /**
     * Builds Graph: the self-refilling Insert vertex submenu, a disabled edge-priority entry,
     * grouping actions and property editing.
     */
    protected JMenu createMenuGraph(final ProjectEnvironment pEnv) {

        JMenu graphMenu =  new JMenu("Graph");
        graphMenu.setMnemonic('G');
        // Filled lazily from the focused editor each time it opens; see createMenuFactory.
        JMenu insertVertexMenu = this.createMenuFactory(pEnv);
        graphMenu.add(insertVertexMenu); 
        // affectation des priorités aux arcs
        JMenuItem menuItem = graphMenu.add(new JMenu("Change edge priority"));
        // The entry is an empty submenu that is added but switched off; edge order is offered
        // instead through the popup menu built by createNumOrderMenuItems.
        menuItem.setEnabled(false);
        graphMenu.addSeparator();
        graphMenu.add(new GroupAction(pEnv));
        graphMenu.add(new ExpandAction(pEnv));
        graphMenu.add(new CollapseAction(pEnv));
        graphMenu.addSeparator();
        graphMenu.add(new EditPropertiesAction(pEnv));

        return graphMenu;
    }

    protected JMenu createMenuTools(ProjectEnvironment pEnv) {

        JMenu toolsMenu =  new JMenu("Tools");
        toolsMenu.setMnemonic('T');
        toolsMenu.add(new ExportImageAction(pEnv));
        toolsMenu.addSeparator();
        toolsMenu.add(new ControlGlobalAction(pEnv));
        toolsMenu.addSeparator();
        // The shared instance that notifyFrame configures.
        toolsMenu.add(preferencesAction);

        return toolsMenu;
    }

    protected JMenu createMenuHelp(ProjectEnvironment pEnv) {

        JMenu helpMenu =  new JMenu("Help");
        helpMenu.setMnemonic('H');
        helpMenu.add(new HomeWebAction(pEnv));
        helpMenu.addSeparator();
        helpMenu.add(new AboutAction(pEnv));

        return helpMenu;
    }


    /**
     * Builds the six top menus in a fixed order and stores the bar so updateActionState can
     * refresh it later.
     */
    public JMenuBar createMainMenu(ProjectEnvironment pEnv) {

        mainMenuBar = new JMenuBar();

        mainMenuBar.add(createMenuFile(pEnv));
        mainMenuBar.add(createMenuEdit(pEnv));
        mainMenuBar.add(createMenuView(pEnv));
        mainMenuBar.add(createMenuGraph(pEnv));
        mainMenuBar.add(createMenuTools(pEnv));
        mainMenuBar.add(createMenuHelp(pEnv));

        // Attaches the hover listener, through the recursive walk, to every item present at this
        // moment. Submenus that refill themselves on opening attach it to their new items
        // separately.
        for(int i=0; i < mainMenuBar.getMenuCount(); i++){
            JMenu menu = mainMenuBar.getMenu(i) ;	
            addMouseListenerToMenu (menu);
        }

        return mainMenuBar;
    }


    /**
     * Builds the main toolbar and stores it for updateActionState; hover handling is passed to
     * each SmallButton.
     */
    public JToolBar createMainToolBar(ProjectEnvironment pEnv){

        mainToolBar = new JToolBar();

        mainToolBar.add(new SmallButton(new NewAction(pEnv), mouseHandler));
        mainToolBar.add(new SmallButton(new OpenProjectAction(pEnv), mouseHandler));
        mainToolBar.add(new SmallButton(new SaveProjectAction(pEnv, false), mouseHandler));
        mainToolBar.addSeparator();
        mainToolBar.add(new SmallButton(new UndoAction(pEnv), mouseHandler));
        mainToolBar.add(new SmallButton(new RedoAction(pEnv), mouseHandler));
        mainToolBar.addSeparator();
        mainToolBar.add(new SmallButton(pEnv.getCopyAction(), mouseHandler));
        mainToolBar.add(new SmallButton(pEnv.getPasteAction(), mouseHandler));
        mainToolBar.add(new SmallButton(pEnv.getCutAction(), mouseHandler));
        mainToolBar.addSeparator();
        // A plain JButton rather than a SmallButton, so the hover listener has to be attached by
        // hand.
        JButton controlButton = new JButton(new ControlGlobalAction(pEnv));
        controlButton.addMouseListener(mouseHandler);
        mainToolBar.add(controlButton);

        // language selection combo box
        LanguageProperty langProp =  (LanguageProperty)ProfileHandler.instance().getProperty("general", "language");     
        Vector<String> langs = new Vector<String>();
        int counter = 0;
        int def_lang = -1;
        // def_lang becomes the index of the current language in iteration order; for example, if
        // the iterator yields three languages and the current one is the second, def_lang ends at
        // 1.
        Iterator<String> i = LanguageProperty.getLanguageIterator();
        while(i.hasNext()) {
            String lang = i.next();
            langs.add(lang);
            if (langProp != null && lang.equals(langProp.getCurrentLanguage())) {
                def_lang = counter;
            }  
            counter++;
        }
        // The array is sized to the list so that toArray fills it in place.
        String[] langTab = new String[langs.size()];
        mainToolBar.addSeparator();
        // The index goes to the combo box unchanged, -1 included when nothing matched.
        mainToolBar.add(new SelectLanguageComboBox(pEnv, langs.toArray(langTab), def_lang));
        mainToolBar.addSeparator();

        mainToolBar.add(new SmallButton(new AboutAction(pEnv), mouseHandler)); 

        return mainToolBar;
    }

    /**
     * Per-editor toolbar: one insert button per factory that accepts insertion, a port visibility
     * toggle, the two Sugiyama layouts and a spring layout, then zoom controls tied to this
     * editor.
     */
    public JToolBar createHToolBar(ProjectEnvironment pEnv, TallatecEditor editor) {

        Action a;

        JToolBar toolbar = new JToolBar();
        // insertion of vertices based on the factory 
        // doing one button for each factory accepting insertion
        for (int i = 0; i < editor.getFactoryCount(); i++)  {
            CGObjectFactory factory = editor.getFactoryAt(i);
            // Factories that refuse insertion get no button; the loop index still covers all of
            // the editor's factories.
            if (!factory.acceptInsertAction()) {
                continue;
            }
            // This variant of FactoryInsertAction takes the editor and the factory, while
            // createInsertionMenuItems uses one that takes a factory and an insertion point.
            a = new FactoryInsertAction(pEnv, editor, factory);
            toolbar.add(new SmallButton(a, mouseHandler));
        }

        PortVisibleAction paction = new PortVisibleAction(pEnv, editor);
        toolbar.add(new SmallButton(paction, mouseHandler));

        toolbar.addSeparator();
        toolbar.add(new SmallButton(new SugiyamaHorizontalAction(pEnv), mouseHandler));
        toolbar.add(new SmallButton(new SugiyamaVerticalAction(pEnv), mouseHandler));
        SpringLayoutAction splaction = new SpringLayoutAction(pEnv, editor);
        toolbar.add(new SmallButton(splaction, mouseHandler));
        toolbar.addSeparator();
        ZoomSlider zoomSlider = new ZoomSlider(pEnv, editor);
        toolbar.add(zoomSlider);
        // Added as an Action, so JToolBar creates the button itself and no hover listener is
        // attached to it.
        toolbar.add(new ZoomResetAction(pEnv, editor));

        return toolbar;
    }

    /**
     * Same build as createHToolBar but without the Sugiyama layout buttons. A local control button
     * can be appended at the end.
     */
    public JToolBar createCGraphEditionToolBar(ProjectEnvironment pEnv, TallatecEditor editor, boolean withLocalControl) {

        Action a;

        JToolBar toolbar = new JToolBar();
        // insertion of vertices based on the factory 
        // doing one button for each factory accepting insertion
        for (int i = 0; i < editor.getFactoryCount(); i++)  {
            CGObjectFactory factory = editor.getFactoryAt(i);
            if (!factory.acceptInsertAction()) {
                continue;
            }
            a = new FactoryInsertAction(pEnv, editor, factory);
            toolbar.add(new SmallButton(a, mouseHandler));
        }

        PortVisibleAction paction = new PortVisibleAction(pEnv, editor);
        toolbar.add(new SmallButton(paction, mouseHandler));

        toolbar.addSeparator();

        SpringLayoutAction splaction = new SpringLayoutAction(pEnv, editor);
        toolbar.add(new SmallButton(splaction, mouseHandler));
        toolbar.addSeparator();
        ZoomSlider zoomSlider = new ZoomSlider(pEnv, editor);
        toolbar.add(zoomSlider);
        toolbar.add(new ZoomResetAction(pEnv, editor));

        // The local control button, bound to this editor, is added only when the caller asks for
        // it.
        if (withLocalControl) {
            toolbar.addSeparator();
            JButton controlButton = new JButton(new ControlLocalAction(pEnv, editor));
            controlButton.addMouseListener(mouseHandler);
            toolbar.add(controlButton);
        }
        
        return toolbar;
    }

    /**
     * Builds a fresh popup for one right-click: edge order for the clicked connection, type tools
     * depending on the focused object's nature, vertex insertion at pt, prototypic graphs,
     * clipboard edition, patterns, and navigation into or out of nested graphs. Sections are added
     * in that order.
     */
    public JPopupMenu createPopupMenu(final ProjectEnvironment pEnv, 
            final TallatecEditor editor, 
            CGObject focused_object, 
            final CGObject nested_graph, 
            final CGObjectConnection cnx, 
            final Point pt) {

        // Smaller font used for popup entries; it is set item by item after adding.
        Font menuFont = new Font("SansSerif", Font.PLAIN, 11);
    	// creating the menu
        JPopupMenu menu = new JPopupMenu();
        
        // A final copy so the anonymous actions below can capture the focused object.
        final CGObject current_object = focused_object;
        
        // The edge-order submenu is offered only for a connection of nature 12.
        // createNumOrderMenuItems returns null when the connection does not join a nature 3 object
        // to a nature 1 object, and the submenu is then left out.
        if ((cnx != null) && (cnx.getNature() == 12)) {
            JMenu changeOrderMenu = new JMenu("Change edge order");
            changeOrderMenu.setFont(menuFont);
         	JMenuItem[] items = this.createNumOrderMenuItems(pEnv, editor, cnx);
         	if (items != null) {
         		for (int i=0; i<items.length; i++) {
         		    changeOrderMenu.add(items[i]);
         		}
         		menu.add(changeOrderMenu).setFont(menuFont);
         	}
        }
 
        // items available if one node is selected
        //Changing type
        if ((current_object != null) 
                && ((current_object.getNature() == 1) 
                        || (current_object.getNature() == 3) 
                        || (current_object.getNature() == 5)
            ) ) { 
        	
            // The title and hierarchy come from the nature: 1 gives the concept type hierarchy, 3
            // the relation one, 5 the nesting one. The default branch is unreachable because the
            // enclosing condition admits only those three values.
            JMenu typeMenu = new JMenu();
            HierarchyProperty hprop = null;
            switch (current_object.getNature()) {
            case 1 : 
                typeMenu.setText("Concept type");
                hprop = pEnv.getConceptTypeHierarchy();
                break;
            case 3 :
                typeMenu.setText("Relation type");
                hprop = pEnv.getRelationTypeHierarchy();
                break;
            case 5 :
                typeMenu.setText("Nesting type");
                hprop = pEnv.getNestingTypeHierarchy();
                break;
            default :
                break;
            }
            final HierarchyProperty hierarchyProp = hprop;
            typeMenu.setFont(menuFont);
            // The cast requires the object's "type" property to be a TypeProperty.
            final TypeProperty typeProperty = (TypeProperty)  current_object.getProperty("type");

            new ChooseTypeDialog(pEnv, hprop);
            JMenuItem item;
            item = new JMenuItem(new ShowTypeInTreeAction(pEnv, editor, current_object));
            item.setFont(menuFont);
            typeMenu.add(item);

            
            // to change the type, the selected vertex must be typed by a unique type
            if (typeProperty.getTypes().size() == 1) {
                CGObject type = null;
                // The object's single type is looked up by id in the hierarchy chosen above, so
                // the dialog opens with it preselected.
                type = hprop.searchById(typeProperty.getTypes().get(0).getId());
                // One dialog serves both items below. Mode 0 backs "Change by name..." and mode 1
                // backs "Specialize...".
                final ChooseTypeDialog typeDialog = new ChooseTypeDialog(pEnv, hprop, type);                    	
                item = new JMenuItem(new AbstractAction("Change by name...") {
                    public void actionPerformed(ActionEvent e) {
                        typeDialog.setCurrentMode(0);
                        TallatecUtils.centerDialog(typeDialog);
                        typeDialog.setVisible(true);
                        // The chosen type is read right after setVisible returns. A null result
                        // leaves the object untouched; otherwise a new TypeProperty named "type"
                        // is added, the displayed text is recomputed, and the editor redraws only
                        // this object.
                        if (typeDialog.getType_2() != null) {
                            current_object.addProperty(new TypeProperty(typeDialog.getType_2(), "type"));
                            TallatecUtils.updateDisplayedText(current_object);
                            editor.refresh(current_object);
                        }
                    }
                } );
                item.setFont(menuFont);
                typeMenu.add(item);
                item = new JMenuItem(new AbstractAction("Specialize...") {
                    public void actionPerformed(ActionEvent e) {
                        typeDialog.setCurrentMode(1);
                        TallatecUtils.centerDialog(typeDialog);
                        typeDialog.setVisible(true);
                        if (typeDialog.getType_2() != null) {
                            current_object.addProperty(new TypeProperty(typeDialog.getType_2(), "type"));
                            TallatecUtils.updateDisplayedText(current_object);
                            editor.refresh(current_object);
                        }
                    } });
                item.setFont(menuFont);
                typeMenu.add(item);
            }
            hprop.isConjunctive();
            menu.add(typeMenu);
        }

        // Objects of nature 2, 4 or 6 get navigation items (show in tree, parents, children) and
        // then a translate action.
        if ((current_object != null) 
                && ((current_object.getNature() == 2) 
                        || (current_object.getNature() == 4) 
                        || (current_object.getNature() == 6)
            ) ) { 
        	
        	JMenuItem item = new JMenuItem(new ShowTypeInTreeAction(pEnv, editor, current_object));
        	item.addMouseListener(mouseHandler);
        			menu.add(item).setFont(menuFont);
        			
        	item = new JMenuItem(new ShowParentsAction(pEnv, editor, current_object));
            item.addMouseListener(mouseHandler);
            menu.add(item).setFont(menuFont);
            item = new JMenuItem(new ShowChildrenAction(pEnv, editor, current_object));
            item.addMouseListener(mouseHandler);
            menu.add(item).setFont(menuFont);
            menu.addSeparator();
    		TranslateAction translateAction = new TranslateAction(pEnv, current_object);
            menu.add(translateAction).setFont(menuFont);
        }
        // Nature 4 objects also get signature change and proposal actions, both given the click
        // point.
        if ((current_object != null) && (current_object.getNature() == 4)) {
            menu.addSeparator();
            menu.add(new JMenuItem(new ChangeSignatureAction(pEnv, pt))).setFont(menuFont);
            menu.add(new JMenuItem(new ProposeSignatureAction(pEnv, pt, current_object))).setFont(menuFont);
        }
        
        // Nesting marks the concept as a container, inserts a vertex of kind 3 at the click point,
        // refreshes it, and groups it under the concept. The undo history is then cleared, so
        // neither undo nor redo can step back across this change.
        if ((current_object != null) && (current_object.getNature() == 1)) {
            menu.add(new AbstractAction("Nest a graph") {
                public void actionPerformed(ActionEvent e) {
                	// creating the nested graph
                	current_object.addProperty(new BooleanProperty("container", true, null));
                	Vector v = new Vector();
                	CGObject new_nest = editor.insertVertex(3, pt);
                	v.addElement(new_nest);
                    editor.refresh(v);
                    editor.group(current_object, v);
                    editor.getUndoManager().discardAllEdits();
                } }).setFont(menuFont); 
        }
        // to insert a new vertex
        menu.addSeparator();
        // createInsertionMenuItems never returns null or an empty array, so this section always
        // adds at least a disabled placeholder.
        JMenuItem[] items = this.createInsertionMenuItems(pEnv, pt);
        for (int i=0; i<items.length; i++) {
            items[i].setFont(menuFont);
            menu.add(items[i]);
        }

        // showing/hiding the concept when the edited graph is reduced
        menu.addSeparator();
        if ((current_object != null) && (current_object.getNature() == 1)) {

            // A missing ALWAYS_DISPLAYED value counts as false; for example, a concept without the
            // property appears as an unchecked Show item.
            Boolean displayedValue = 	(Boolean)current_object.getPropertyValue("ALWAYS_DISPLAYED");
            boolean displayed = (displayedValue == null)?false:displayedValue.booleanValue();
            CGObject graph = pEnv.getCurrentEditedObject();
            graph.getId();
            Boolean reduced = (Boolean) graph.getPropertyValue("REDUCED");
            
            // The Show toggle appears only when the edited graph's REDUCED value is true; null or
            // false hides it.
            if ((reduced != null) && (reduced.booleanValue() == true)) {
            	ShowAction showAction = new ShowAction(pEnv, editor, graph);
                JCheckBoxMenuItem showItem = new JCheckBoxMenuItem(showAction);
                showItem.setState(displayed);
                menu.add(showItem).setFont(menuFont);
            }
        }

        // adding the menu to insert prototypic graph
        if ((current_object != null) 
        		&& (current_object.getNature() == 1)) {
            // Prototypes are looked up by concept type. A null or empty result adds no submenu.
            Vector<String> pr = Prototypics.getPrototypicsForConcept(pEnv, current_object.getType());
            if ((pr != null) && (pr.size() > 0)) {
                JMenu menuPr = new JMenu("Insert prototypic graph");
                for (Iterator iter = pr.iterator(); iter.hasNext();) {
                	String protoId = (String) iter.next();
                	CGObject proto = Prototypics.getPrototypic(pEnv, protoId);
                    // The insert action is handed the current edited object and
                    // pEnv.getCurrentEditor() rather than the editor parameter, along with the
                    // focused concept, the prototype and the nested graph.
                    JMenuItem item = new JMenuItem(new InsertProtoAction2(pEnv, pEnv.getCurrentEditedObject(), current_object, proto, nested_graph, pEnv.getCurrentEditor()));
                    menuPr.add(item).setFont(menuFont);
                }
                menu.add(menuPr).setFont(menuFont);
            }
        }

        if ((current_object != null) 
        		&& (current_object.getNature() == 3)) {
            // Relation counterpart of the concept block above; these items keep the default font
            // because none is set on them.
            Vector<String> pr = Prototypics.getPrototypicsForRelation(pEnv, current_object.getType());
            if ((pr != null) && (pr.size() > 0)) {
                JMenu menuPr = new JMenu("Insert prototypic graph");
                for (Iterator iter = pr.iterator(); iter.hasNext();) {
                	String protoId = (String) iter.next();
                	CGObject proto = Prototypics.getPrototypic(pEnv, protoId);
                    JMenuItem item = new JMenuItem(new InsertProtoAction2(pEnv, pEnv.getCurrentEditedObject(), current_object, proto, nested_graph, pEnv.getCurrentEditor()));
                    menuPr.add(item);
                }
                menu.add(menuPr);
            }
        }

        // editing menu
        menu.add(createMenuEdition(pEnv, pt));
        
        Vector<String> patterns = null;
        boolean zoom = false;
        // Patterns come from the nested graph's type when the click fell inside a graph of nature
        // 5, which also adds "Edit nested graph". With no focused object, they come from the
        // editor's ontologic dimension looked up in the nesting hierarchy. Otherwise no pattern
        // list is built.
        if ((nested_graph != null) && (nested_graph.getNature() == 5)) {
            menu.add(new AbstractAction("Edit nested graph") {
                public void actionPerformed(ActionEvent e) {
                    pEnv.getEditionHandler().zoomInGraph(nested_graph);
                } }).setFont(menuFont);
            patterns = PatternManager.getPatterns(pEnv, nested_graph.getType());
            zoom = true;
        } else if (current_object == null) {
        	String dim = editor.getOntologic_dimension();
        	if (dim != null) {
        		HierarchyProperty h = pEnv.getNestingTypeHierarchy();
          	  	patterns = PatternManager.getPatterns(pEnv, new TypeProperty(h.searchById(dim)));
        	}
        }
    
        if ((patterns != null) && (patterns.size() > 0)) {
            JMenu menuP = new JMenu("Insert pattern");
            for (Iterator<String> i = patterns.iterator(); i.hasNext();) {
                String p = i.next();
                CGObject pattern = PatternManager.getPattern(pEnv, p);
                // Each pattern becomes an insert action placed at pt inside the nested graph, or
                // inside the edited object when nested_graph is null.
                JMenuItem patternItem = new JMenuItem(new InsertPatternAction(pEnv, 
                        pEnv.getCurrentEditedObject(), nested_graph, 
                        pattern, editor, pt));
                menuP.add(patternItem).setFont(menuFont);
            }
            menu.add(menuP).setFont(menuFont);
        } 
        // Partial editors get a way back out to the root graph through the edition handler.
        if (editor.isPartial()) {
            menu.add(new AbstractAction("Edit root graph") {
                public void actionPerformed(ActionEvent e) {
                    pEnv.getEditionHandler().zoomOutGraph(pEnv.getCurrentEditedObject(), true);
                } }).setFont(menuFont);
        }
        
        
        return menu;
    }

    
    /**
     * Builds the number choices for a relation–concept edge. The first pass finds the nature 3 end
     * and the nature 1 end, and returns null if either is missing. When the relation's type cannot
     * be resolved, ten generic numbers are offered. Otherwise there is one number per signature
     * parameter, bold where the concept's type is a kind of that parameter's type. Picking a
     * number writes it to NUMORDER and DISPLAY_TEXT and redraws the edge.
     */
    protected JMenuItem[] createNumOrderMenuItems(final ProjectEnvironment pEnv, 
            final TallatecEditor editor, 
            final CGObjectConnection cnx) {

    	Font menuFont = new Font("SansSerif", Font.BOLD, 12);
    	Font menuFontItalic = new Font("SansSerif", Font.ITALIC, 12);

    	CGObject relation;
    	// The source is checked first, so if both ends are nature 3, the source is taken as the
    	// relation.
    	if (cnx.getSource().getNature() == 3) {
    		relation = cnx.getSource();
    	} else if (cnx.getTarget().getNature() == 3) {
    		relation = cnx.getTarget();
    	} else {
    		return null;
    	}
    	CGObject concept;
    	if (cnx.getSource().getNature() == 1) {
    		concept = cnx.getSource();
    	} else if (cnx.getTarget().getNature() == 1) {
    		concept = cnx.getTarget();
    	} else {
    		return null;
    	}

    	HierarchyProperty rtprop = 	pEnv.getRelationTypeHierarchy();
    	TypeProperty rprop = (TypeProperty) relation.getProperty("type");
    	CGObject rt = null;
        // For a conjunctive relation hierarchy rt stays null, and the generic list below is used.
        // Otherwise only the first of the relation's types is looked up.
        if (!rtprop.isConjunctive()) {
        	rt = rtprop.searchById((rprop.getTypes()).get(0).getId());
        }

        if (rt == null) {
        	JMenuItem[] def_items = new JMenuItem[10];
        	for (int i=0; i<10; i++) {
        		// A fresh final copy for each iteration lets each action capture its own number; i
        		// = 0 yields the item "1".
        		final int numorder = i+1;
        		def_items[i] = new JMenuItem(new AbstractAction(numorder+"") {
        			public void actionPerformed(ActionEvent e) {

        				// The number is stored twice as text: once as the order value and once as
        				// the label shown on the edge. Refreshing only the connection redraws that
        				// label.
        				cnx.addProperty(new StringProperty("NUMORDER",(numorder)+"","num order"));
        				cnx.addProperty(new StringProperty("DISPLAY_TEXT",(numorder)+"","num order"));
        				Vector to_refresh = new Vector();
        				to_refresh.add(cnx);
        				editor.refresh(to_refresh);
        			}	
        		});
        		// All ten generic choices are italic, because with no resolved type none can be
        		// matched against a signature.
        		def_items[i].setFont(menuFontItalic);
        	}


        	return def_items;
        }

        HierarchyProperty ct_hierarchy = pEnv.getConceptTypeHierarchy();
        TypeProperty cprop = (TypeProperty) concept.getProperty("type");

        // if relation type exists, create a menu with available numorders
        SignatureProperty signature_prop = (SignatureProperty)rt.getProperty("signature");
        // The signature value is taken to be a Vector whose elements are CGObject parameter types,
        // in argument order.
        Vector signature = (Vector)signature_prop.getValue();
    	JMenuItem[] items = new JMenuItem[signature.size()];

        for (int i=0; i<signature.size(); i++) {
        	final int numorder = i+1;
        	items[i] = new JMenuItem(new AbstractAction(numorder+"") {
        		public void actionPerformed(ActionEvent e) {

        			cnx.addProperty(new StringProperty("NUMORDER",(numorder)+"","num order"));
        			cnx.addProperty(new StringProperty("DISPLAY_TEXT",(numorder)+"","num order"));
        			Vector to_refresh = new Vector();
        			to_refresh.add(cnx);
        			editor.refresh(to_refresh);
        		}
        	});
            
            CGObject parameter = (CGObject)signature.elementAt(i);  
            TypeProperty parameterType = new TypeProperty(parameter);

            // For example, with a two-parameter signature where only the second parameter's type
            // is a supertype of the concept's type, "1" is shown in italic and "2" in bold.
            if (ct_hierarchy.isKindOf(cprop, parameterType)) {
            	items[i].setFont(menuFont);
            } else {
            	items[i].setFont(menuFontItalic);
            }
        }
    	
    	return items;
    }
    
    // class for mouse handling
    public class MouseHandler extends MouseAdapter {

        /**
         * Leaving any button puts back the default "TallaTec" text.
         */
        public void mouseExited(MouseEvent evt) {
            if(evt.getSource() instanceof AbstractButton) {
                if (descriptionLabel != null)
                    descriptionLabel.setText("TallaTec"); 
            }

        }

        /**
         * Entering a button whose action is a TallatecAction shows that action's long description.
         */
        public void mouseEntered(MouseEvent evt) {
            if(evt.getSource() instanceof AbstractButton) {
                if (descriptionLabel != null) {
                    AbstractButton button = (AbstractButton) evt.getSource();
                    Action action = button.getAction();
                    String message = "TallaTec";

                    // Buttons whose action is not a TallatecAction fall back to "TallaTec".
                    if ((action != null) && (action instanceof TallatecAction)) {
                        message = ((TallatecAction)action).getLongDescription();
                    } 
                    descriptionLabel.setText(message); 
                }
            }
        }

    }
   
    
    /**
     * Builds the popup's clipboard submenu. The three actions refresh their state just before the
     * popup shows, so their enabled state matches the current selection. The paste action receives
     * the click point, which it uses as its insertion point.
     */
    protected JMenu createMenuEdition(ProjectEnvironment pEnv, Point pt) {
    	
    	Font menuFont = new Font("SansSerif", Font.PLAIN, 11);
    	JMenu m_edition = new JMenu("Edition");
    	m_edition.setFont(menuFont);
        m_edition.setMnemonic('E');
        
        pEnv.getCutAction().updateState();
        pEnv.getCopyAction().updateState();
        pEnv.getPasteAction().updateState();
        pEnv.getPasteAction().setInsertionPoint(pt);
        m_edition.add(pEnv.getCutAction()).setFont(menuFont);
        m_edition.add(pEnv.getCopyAction()).setFont(menuFont);
        m_edition.add(pEnv.getPasteAction()).setFont(menuFont);

        // Attaches hover handling to the three clipboard items just added.
        addMouseListenerToMenu (m_edition);
        return m_edition;
    } 
    
    
    /**
     * The submenu is emptied and refilled from the editor focused at the moment it opens, so it
     * follows focus changes. There is no click location here, so insertion uses the fixed point
     * (30,30).
     */
    protected JMenu createMenuFactory(final ProjectEnvironment pEnv){
    	
        final JMenu menu = new JMenu("Insert vertex");
        menu.setMnemonic('I');
        // to update the menu with new vertices
        menu.addMenuListener(new MenuListener() {
            public void menuCanceled(MenuEvent e) {}
            public void menuDeselected(MenuEvent e) {}
            public void menuSelected(MenuEvent e) {
                menu.removeAll();
                JMenuItem[] items = createInsertionMenuItems(pEnv, new Point(30,30));
                for (int i=0; i<items.length; i++) {
                    menu.add(items[i]);
                }
            }
        });
        // At this point the menu is still empty, so this walk attaches nothing. The refilled items
        // get their listener inside createInsertionMenuItems.
        addMouseListenerToMenu (menu);
        return menu;
    }  // end of createMenuFactory
	
    // builds a set of menu items to insert vertices
    protected JMenuItem[] createInsertionMenuItems(ProjectEnvironment pEnv, Point pt) {

    	// The result is never null or empty: a disabled "no graph edited" item when no editor has
    	// focus, a disabled "no insertion available" item when no factory accepts insertion, and
    	// otherwise one item per accepting factory.
    	JMenuItem[] items = (JMenuItem[])null;
        // Get current editor from GUI
        TallatecEditor editor = pEnv.getViewHandler().getFocusedEditor();

        if (editor == null) {
            JMenuItem item = new JMenuItem("no graph edited");
            item.setEnabled(false);
            items = new JMenuItem[1];
        	items[0] = item; 
            return items;
        }
        // collect an insertion action for each factory that accepts insertion
        Vector v = new Vector();
        for (int i = 0; i < editor.getFactoryCount(); i++)  {
            CGObjectFactory factory = editor.getFactoryAt(i);
            if (!factory.acceptInsertAction())
                continue;
            // This variant takes the insertion point in place of the editor, so the vertex is
            // placed at pt.
            Action a = new FactoryInsertAction(pEnv, factory, pt);
            v.addElement(a);
        }
        // no factory allows insertion
        if (v.size() == 0) {
            JMenuItem item = new JMenuItem("no insertion available");
            item.setEnabled(false);
            items = new JMenuItem[1];
        	items[0] = item; 
            return items;
        }
        
        // at least, we have one factory allowing insertion
        items = new JMenuItem[v.size()];
        // Items are built in factory order, and each gets the hover listener.
        for (int i=0; i< v.size(); i++) {
        	JMenuItem item = new JMenuItem((Action)v.elementAt(i));
        	items[i] = item;
            item.addMouseListener(mouseHandler);   	
        }
        return items;
    } // end of createInsertionMenuItems
	
    // adding mouse listener to a menu
    private void addMouseListenerToMenu (JMenu menu) {

    	for(int j=0; j < menu.getMenuComponentCount(); j++) {
    		Component c = menu.getMenuComponent(j);
    		if (c instanceof JMenuItem)
    			((JMenuItem)c).addMouseListener(mouseHandler);
    		if (c instanceof JMenu) {
    			addMouseListenerToMenu ((JMenu) c);
    			continue;
    		}
    	}
    }
    
    // updating the state of menu items
    protected void updateStateOfMenu(JMenu menu) {
        // Refreshes the state of each item whose action is a TallatecAction. Items with other actions
        // or none are skipped.
        for(int j=0; j < menu.getMenuComponentCount(); j++){
            Component comp = menu.getMenuComponent(j);
            // Submenus are walked recursively before their items are checked, so the refresh
            // reaches items at any depth.
            if (comp instanceof JMenu) {
                this.updateStateOfMenu(((JMenu)comp));
            } else if (comp instanceof JMenuItem) {
                Action a = ((JMenuItem)comp).getAction();
                if ((a != null) && (a instanceof TallatecAction)) {
                    ((TallatecAction)a).updateState();
                }
            }
            
        }     
    }
    
    /**
     * Refreshes the state of actions in the stored menu bar and main toolbar. Either part is
     * skipped while its field is still null. Only top-level toolbar components are inspected.
     */
    public void updateActionState(){
        JMenu menu;
        if (mainMenuBar != null) {
            for(int i=0; i < mainMenuBar.getMenuCount(); i++){
                menu = mainMenuBar.getMenu(i);
                this.updateStateOfMenu(menu);
            }
        }
        if (mainToolBar != null) {
            Component comp;
            for(int i=0; i < mainToolBar.getComponentCount(); i++) {
                comp = mainToolBar.getComponent(i);
                // Only toolbar JButtons whose action is a TallatecAction, plus the language combo
                // box, are refreshed. Other components are left alone.
                if ((comp instanceof JButton) && 
                        (((JButton)comp).getAction() instanceof TallatecAction)) {
                    ((TallatecAction)((JButton)comp).getAction()).updateState();
                }
                // The language combo box has its own updateState and is refreshed alongside the
                // action buttons.
                if (comp instanceof SelectLanguageComboBox) {
                    ((SelectLanguageComboBox)comp).updateState();
                }
            }
        }
    }    


}
