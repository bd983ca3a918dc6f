/*
 * Draws a Menu model as a title plus a scrolling list of rows inside a layout tree attached to a
 * container. The constructor lays out root and sets this view as painter of the title and content
 * parts. The set...Template methods lay out row templates and set it as painter of their caption,
 * value and position parts. setModel must come after the templates the model's items need, since
 * layoutContent sizes the content from their heights. When content is painted, paintContent puts
 * each row's item in its template's userData and paints that template, which calls back into
 * paintComponent for each part.
 */
import javax.microedition.lcdui.Graphics;

/* Menu/options view class.
 *
 * Fixed content part
 * item - menu item template for MenuItem objects
 * slotitem - menu item template for ValueMenuLink objects
 *
 * item - contains caption element with name=item.caption
 * slotitem - contains caption element with name=slotitem.caption
 * slotitem - contains caption element with name=slotitem.value (aligned east/right)
 * slotitem - contains caption element with name=slotitem.position (aligned west/left)
 *
 */


public final class MenuView implements PaintListener {
    
    public Component titleItem;
    public Component contentItem;
    
    /**
     * Row templates, one per item kind, laid out once and moved to each row's position while
     * painting.
     */
    public Component itemTemplate;
    public Component editItemTemplate;
    public Component slotItemTemplate;
    
    private Menu model;
    public Component container;
    public Component root;
    
    public MenuView(Component par, Component comp) {
        // With a null argument every field stays null, and later calls that use root or
        // contentItem will throw.
        if (par == null || comp == null) return;
        
        LayoutEngine engine = LayoutEngine.create();
        container = par;
        root = comp;
        
        // root stays disabled until setActive(true).
        root.setEnabled(false);
        container.addChild(root);
        
        // Layout must run before the lookups so the found parts have their sizes.
        engine.layoutNode(root, container.width, container.height);
        
        titleItem = root.findDescendant("menuTitle");
        contentItem = root.findDescendant("menuContent");
        
        // Either part may be missing from the tree; only the ones found get painted by this view.
        if (contentItem != null) contentItem.painter = this;
        if (titleItem != null) titleItem.painter = this;
    }
    
    /**
     * Enabling calls load() on the root and on each template that is set; disabling calls unload()
     * on them instead.
     */
    public final void setActive(boolean active) {
        root.setEnabled(active);
        if (active) {
            root.load();
            
            if (itemTemplate != null) itemTemplate.load();
            if (editItemTemplate != null) editItemTemplate.load();
            if (slotItemTemplate != null) slotItemTemplate.load();
        } else {
            root.unload(); 
            
            if (itemTemplate != null) itemTemplate.unload();
            if (editItemTemplate != null) editItemTemplate.unload();
            if (slotItemTemplate != null) slotItemTemplate.unload();
        }
    }
    
    // update layout of contentItem component -- to make sure position and size are correct.
    private void layoutContent() {
        LayoutEngine engine = LayoutEngine.create();
        // The content height is zeroed before laying out, so the subtraction below is taken with
        // no content height set.
        contentItem.setLayoutHeight(0, false);
        
        engine.layoutNode(root, container.width, container.height);  
        int availableHeight = container.height - engine.sumHeights(root, true);
        int totalHeight = 0;
        // Each item adds the height of the template it will be drawn with, so every template the
        // items need must be set first.
        for (int i = 0; i < model.items.size(); i++)
            totalHeight += selectItemTemplate((MenuItem) model.items.elementAt(i)).height;
            
        // When rows do not fit, the height is rounded down to whole itemTemplate rows: 100
        // available with rows of 30 gives 90, three rows.
        if (totalHeight > availableHeight) {
            contentItem.setLayoutHeight(availableHeight / itemTemplate.height * itemTemplate.height, false);
        } else {
            contentItem.setLayoutHeight(totalHeight, false);
        }
        // A second layout places the other parts around the new content height.
        engine.layoutNode(root, container.width, container.height);
    }
    
    // set model for menu
    public final void setModel(Menu targetModel) {
        model = targetModel;
        // A null model is still stored, and paintComponent then draws nothing.
        if (model == null) return;
        
        layoutContent();
    }
    
    public final void setItemTemplate(Component tmpl) {
        LayoutEngine engine = LayoutEngine.create();
        
        itemTemplate = tmpl;
        // Laid out at the content's size so the template's height is one row's height.
        engine.layoutNode(itemTemplate, contentItem.width, contentItem.height);
        
        Component tmp = null;
        // Both "normal" and "selected" children must exist, since findByName's result is used
        // without a check.
        if ((tmp=itemTemplate.findByName("normal").findDescendant("item.caption")) != null) 
            tmp.painter = this; 
        
        if ((tmp=itemTemplate.findByName("selected").findDescendant("item.caption")) != null) 
            tmp.painter = this; 
    }
    
    public final void setEditItemTemplate(Component tmpl) {
        LayoutEngine engine = LayoutEngine.create();
        
        editItemTemplate = tmpl;
        // Same steps as setItemTemplate, hooking the caption and the value parts.
        engine.layoutNode(editItemTemplate, contentItem.width, contentItem.height);
        
        Component tmp = null;
        if ((tmp=editItemTemplate.findByName("normal").findDescendant("edititem.caption")) != null) 
            tmp.painter=this; 
        if ((tmp=editItemTemplate.findByName("normal").findDescendant("edititem.value")) != null)   
            tmp.painter=this; 
        
        if ((tmp=editItemTemplate.findByName("selected").findDescendant("edititem.caption")) != null) 
            tmp.painter=this; 
        if ((tmp=editItemTemplate.findByName("selected").findDescendant("edititem.value")) != null)   
            tmp.painter=this;
    }
    
    public final void setSlotItemTemplate(Component tmpl) {
        LayoutEngine engine = LayoutEngine.create();
        
        slotItemTemplate = tmpl;
        // Same steps as setItemTemplate, hooking caption, value and position parts.
        engine.layoutNode(slotItemTemplate, contentItem.width, contentItem.height);
        
        Component tmp = null;
        if ((tmp=slotItemTemplate.findByName("normal").findDescendant("slotitem.caption")) != null)  
            tmp.painter=this;                       
        if ((tmp=slotItemTemplate.findByName("normal").findDescendant("slotitem.value")) != null)    
            tmp.painter=this;
        if ((tmp=slotItemTemplate.findByName("normal").findDescendant("slotitem.position")) != null)
            tmp.painter=this;
            
        if ((tmp=slotItemTemplate.findByName("selected").findDescendant("slotitem.caption")) != null) 
            tmp.painter=this;
        if ((tmp=slotItemTemplate.findByName("selected").findDescendant("slotitem.value")) != null)   
            tmp.painter=this;
        if ((tmp=slotItemTemplate.findByName("selected").findDescendant("slotitem.position")) != null)
            tmp.painter=this;
    }
    
    /**
     * Title and content are matched by identity and template parts by id. A part's item is the
     * userData on its template root, which paintContent sets just before painting that row.
     */
    public final void paintComponent(Graphics g, Component c) {
        if (model == null) return;
        
        if (c == contentItem) {
            paintContent(g);
            return;
        } 
        
        if (c == titleItem) {
            // The title key is translated and centered in the title part.
            if (model.title != null) 
                GameConfig.fontBold.drawString(g, Localization.translate(model.title),
                c.getAbsX() + c.width/2, c.getAbsY() + c.height/2, Graphics.HCENTER|Graphics.VCENTER);
            return;
        }
        
        if (c.id.equals("item.caption")) {
            MenuItem item = null;
            if ((item = (MenuItem) c.getRoot().userData) != null) 
                GameConfig.fontNormal.drawString(g, item.getLabel(), c.getAbsX() + c.width/2, 
                c.getAbsY() + c.height/2, Graphics.HCENTER|Graphics.VCENTER);
            return;
        } 
        
        if (c.id.equals("edititem.caption")) {
            EditItem item = null;
            if ((item = (EditItem) c.getRoot().userData) != null) 
                GameConfig.fontNormal.drawString(g, item.getLabel(), c.getAbsX() + c.width/2, 
                c.getAbsY() + c.height/2, Graphics.HCENTER|Graphics.VCENTER);
            return;
        }
        
        if (c.id.equals("edititem.value")) {
            EditItem item = null;
            if ((item = (EditItem) c.getRoot().userData) != null) 
                GameConfig.fontNormal.drawString(g, item.text, c.getAbsX() + c.width/2, 
                c.getAbsY() + c.height/2, Graphics.HCENTER|Graphics.VCENTER);
            return;
        }
        
        if (c.id.equals("slotitem.caption")) {
            ValueMenuLink item = null;
            if ((item = (ValueMenuLink) c.getRoot().userData) != null) 
                GameConfig.fontNormal.drawString(g, item.getLabel(), c.getAbsX() + c.width/2, 
                c.getAbsY() + c.height/2, Graphics.HCENTER|Graphics.VCENTER);
            return;
        } 
        
        if (c.id.equals("slotitem.value")) {
            ValueMenuLink item = null;
            // The key text is right-aligned against the part's right edge.
            if ((item = (ValueMenuLink) c.getRoot().userData) != null) 
                GameConfig.fontNormal.drawString(g, item.key, c.getAbsX() + c.width, 
                c.getAbsY() + c.height/2, Graphics.RIGHT|Graphics.VCENTER);
            return;
        } 
        
        if (c.id.equals("slotitem.position")) {
            ValueMenuLink item = null;
            // The numeric value is turned into a string by concatenation and left-aligned.
            if ((item = (ValueMenuLink) c.getRoot().userData) != null) 
                GameConfig.fontNormal.drawString(g, ""+item.value, c.getAbsX(), 
                c.getAbsY() + c.height/2, Graphics.LEFT|Graphics.VCENTER);
            return;
        } 
        // Parts with any other id are left to their own drawing.
        return;
    }
    
    /**
     * EditItem is tested before ValueMenuLink, so an object of both kinds gets the edit
     * template. A null item gives null.
     */
    private Component selectItemTemplate(MenuItem obj) {
        if (obj != null) {
            if (obj instanceof EditItem) {
                return editItemTemplate;
            } else {
                if (obj instanceof ValueMenuLink) {
                    return slotItemTemplate;
                } else {
                    return itemTemplate;
                }
            }
        }
        return null;
    }
    
    private void paintContent(Graphics g) {
        MenuItem item;
        Component c;
        Component tm;
        int menuSize, menuSkip, menuJump;
        
        if (model == null) return;
        
        tm = null;
        c = contentItem;
        // menuSize is the number of itemTemplate rows that fit, e.g. height 90 with rows of 30
        // gives 3.
        menuSize = c.height / itemTemplate.height;
        // menuSkip rows go above the selection and menuJump from it downward; the odd row goes
        // below, so size 5 gives 2 and 3.
        menuSkip = menuSize / 2;
        menuJump = menuSize / 2 + menuSize % 2;
        int sIndex = model.selectedIndex-menuSkip;
        int eIndex = model.selectedIndex+menuJump;
        
        // Near the top the window is pushed down. Size 5, selected 0: sIndex -2, eIndex 3 becomes
        // 0..5.
        if (sIndex<0) {
            eIndex = eIndex + Math.abs(sIndex);
            sIndex = 0;
        }
        
        // Near the bottom the end is clamped to the item count. With 4 items the window above
        // becomes 0..4, and the check below leaves it there because fewer items than menuSize
        // exist.
        if (eIndex > model.items.size()) { 
            if ((sIndex-(eIndex-menuSize)) > 0) sIndex = sIndex-(eIndex-menuSize);
            eIndex = model.items.size();
        }
        
        // Refills a short window upward. 10 items, size 5, selected 9: 7..12 clamps to 7..10, then
        // sIndex moves back 2 to 5, painting rows 5..9.
        if ((eIndex-sIndex) < menuSize && model.items.size() >= menuSize) 
            sIndex = sIndex - (menuSize - (eIndex-sIndex));
        
        
        // Rows are stacked down from the content's top by each template's own height, while the
        // row count above used itemTemplate's height.
        int rowY = c.getAbsY();
        for (int i = 0; i < (eIndex-sIndex); i++) {
            item = (MenuItem) model.items.elementAt(sIndex+i);
            // An item with no template stops painting, so later rows stay blank.
            if ((tm=selectItemTemplate(item)) == null) {
                return;
            } else {
                // paintComponent reads this through getRoot() to find which item the row shows.
                tm.userData = item;
            }
            
            // The template is moved for each row and stacked below the rows painted above it.
            tm.setX(c.getAbsX());
            tm.setY(rowY);
            rowY += tm.height;
            // Only the selected index uses the "selected" sub-tree.
            if (sIndex+i == model.selectedIndex) {
                tm.findByName("selected").paint(g);
            } else {
                tm.findByName("normal").paint(g);
            }
            
        }
    }
}
