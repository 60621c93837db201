/*
 * The main payment screen. It shows a provider-search shortcut, a "my templates" header and at
 * most four templates, followed by an "and N more" row when more exist. Each row's tag is either a
 * TelepayShortcut value or the template itself, and itemClicked uses it to choose the listener
 * call. Text entered in the search bar opens a new search window over the payment window.
 */
package com.zalvolia.my.desktop.screen.telepay.view;

import com.zalvolia.my.api.model.WMTelepayProfile;
import com.zalvolia.my.art.WMArt;
import com.zalvolia.my.desktop.MyWMDesktopApp;
import com.zalvolia.my.desktop.screen.telepay.WMTelepaySearchWindow;
import com.zalvolia.my.desktop.widgets.WMHeaderItem;
import com.zalvolia.my.desktop.widgets.WMItem;
import com.zalvolia.my.desktop.widgets.WMItemDisplayStyle;
import com.zalvolia.my.desktop.widgets.WMListView;
import com.zalvolia.my.desktop.widgets.WMUniversalListItem;

import java.util.List;

public class TelepayView extends WMListView {
    private TelepayEventListener listener;

    public TelepayView() {
        super(WMArt.getIcon("logotype-white-small.png"), "Оплата услуг");
        initUI();
    }

    public void setTelepayEventListener(TelepayEventListener listener) {
        this.listener = listener;
    }

    @Override
    public void itemClicked(WMItem item) {
        if (listener != null) {
            // Tags are compared by identity with the enum constants; any other tag is passed on as
            // a template.
            if (item.getTag() == TelepayShortcut.ALL_TEMPLATES) {
                listener.allTemplatesRequested();
            } else if (item.getTag() == TelepayShortcut.FIND_PROVIDER) {
                listener.providersSearchRequested();
            } else {
                listener.templateSelected((WMTelepayProfile) item.getTag());
            }
        }
    }

    @Override
    public void searchRequest(String search) {
        // Each search creates its own window and starts the search before showing it. The search
        // bar on this screen is then hidden.
        WMTelepaySearchWindow sw = new WMTelepaySearchWindow();
        sw.search(search);
        sw.showWindow(MyWMDesktopApp.getTelepayWindow(), true);
        getActionBar().showSearchBar(false);
    }

    @Override
    public void checkboxClicked(WMItem item) {

    }

    @Override
    public void rightArrowClicked(WMItem item) {
    }

    @Override
    public void rightButtonClicked() {
        getActionBar().showSearchBar(true);
    }

    @Override
    public void titleClicked() {

    }

    @Override
    public void homeButtonClicked() {
        // The home button closes the purses window, not just this screen.
        MyWMDesktopApp.getPursesWindow().closeWindow();

    }

    private void initUI() {
        getActionBar().setButtonIcon(WMArt.getIcon("find.png"));
        reloadTelepays();
    }


    public void reloadTelepays() {
        beginBatch();
        clearAll();
        List<WMTelepayProfile> templates = MyWMDesktopApp.getController().getTelepayTemplates();
        WMUniversalListItem i = new WMUniversalListItem();
        i.setMasterTitle("Выберите поставщика услуг");
        i.setSubTitle("Мобильные телефоны, интернет, ЕВ, телефония, коммунальные услуги, охрана");
        i.setIcon(WMArt.getIcon("tp_all.png"));
        i.setTag(TelepayShortcut.FIND_PROVIDER);
        addItem(i);
        addItem(new WMHeaderItem("Мои шаблоны"));
        // At most four templates are shown here; the rest are reached through the ALL_TEMPLATES
        // row.
        int maxFaceTemplates = 4;
        int faceTemplates = 0;

        for (WMTelepayProfile template : templates) {
            // The icon comes from the contractor's category, fetched from the controller for each
            // row. The template is set as the row's tag so that itemClicked can hand it back.
            addItem(WMArt.getTelepayCategoryIcon(MyWMDesktopApp.getController().getTelepayCategoryOfContractor(template.getContractorId())), template).setTag(template);
            faceTemplates++;
            // With 6 templates, four rows are added and then "И еще 2 ..."; with exactly 4 the
            // break happens but no extra row is added. With fewer than four, the loop simply ends.
            if (faceTemplates >= maxFaceTemplates) {
                // only offer the full list when some templates are left out
                if (templates.size() > maxFaceTemplates) {
                    addItem(new WMUniversalListItem(String.format("И еще %s ...", templates.size() - maxFaceTemplates), null, WMItemDisplayStyle.SINGLE, true)).setTag(TelepayShortcut.ALL_TEMPLATES);
                }
                break;
            }
        }
        endBatch();
    }

    /**
     * Marker tags for the two non-template rows, matched in itemClicked.
     */
    public enum TelepayShortcut {
        FIND_PROVIDER,
        ALL_TEMPLATES
    }

    public interface TelepayEventListener {
        void templateSelected(WMTelepayProfile profile);

        void providersSearchRequested();

        void allTemplatesRequested();
    }
}
