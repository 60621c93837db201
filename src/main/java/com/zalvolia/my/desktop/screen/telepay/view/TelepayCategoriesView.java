/*
 * Shows the telepay categories as a list and reports a clicked category to a registered listener,
 * while the home button hides the owning frame. The list is filled in the constructor and again on
 * each reloadTelepays call, which fetches categories on a new background thread and rebuilds the
 * items on the Swing event thread.
 */
package com.zalvolia.my.desktop.screen.telepay.view;

import com.zalvolia.my.api.model.WMTelepayCategory;
import com.zalvolia.my.art.WMArt;
import com.zalvolia.my.desktop.MyWMDesktopApp;
import com.zalvolia.my.desktop.widgets.WMFrame;
import com.zalvolia.my.desktop.widgets.WMItem;
import com.zalvolia.my.desktop.widgets.WMListView;

import java.util.List;

import javax.swing.SwingUtilities;

public class TelepayCategoriesView extends WMListView {


    private TelepayCategoryEventListener listener;
    private WMFrame parent;

    public TelepayCategoriesView(WMFrame parent) {
        super(WMArt.getIcon("back.png"),"Выберите категорию");
        this.parent = parent;
        // Starts the first background load; the listener is only consulted on clicks, so it may be
        // set after construction.
        initUI();
        getActionBar().setLeftSeparatorVisible(true);
    }

    public void setTelepayCategoryEventListener(TelepayCategoryEventListener listener){
        this.listener = listener;
    }


    @Override
    public void itemClicked(WMItem item) {
        // Clicks are ignored without a listener, and the tag is cast to WMTelepayCategory because
        // reloadTelepays passes each category as addItem's first argument.
        if (listener != null){
            listener.categorySelected((WMTelepayCategory)item.getTag());
        }
    }

    @Override
    public void checkboxClicked(WMItem item) {
    }

    @Override
    public void rightArrowClicked(WMItem item) {
    }

    @Override
    public void rightButtonClicked() {

    }

    @Override
    public void titleClicked() {

    }

    @Override
    public void homeButtonClicked() {
         parent.hideWindow();
    }


    private void initUI(){
        reloadTelepays();
    }


    public interface TelepayCategoryEventListener{
        public void categorySelected(WMTelepayCategory cat);
    }




    public void reloadTelepays(){
        // load categories off the UI thread, then fill the list on the EDT
        new Thread(new Runnable() {
            public void run() {
                // Declared final so the event-thread runnable can capture it, and the list must be
                // non-null or the loop below throws. If two reloads overlap, each posts its own
                // rebuild, and whichever runs last decides the contents.
                final List<WMTelepayCategory> cats = MyWMDesktopApp.getController().getTelepayCategories();
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        beginBatch();
                        clearAll();
                        for (WMTelepayCategory cat : cats) {
                            addItem(cat, WMArt.getTelepayCategoryIcon(cat), cat.getName(), "", "", false);
                        }

                        endBatch();
                    }
                });
            }
        }).start();

    }



}
