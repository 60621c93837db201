/*
 * Lists the user's payment templates sorted by name and grouped under headers for the category of
 * each template's contractor. reloadTelepays runs from the constructor and can be called again. It
 * loads all templates from the controller into a GroupedCollection, with this view as comparator
 * and group resolver, then rebuilds the rows in one batch. A click on a template row passes that
 * profile to the listener.
 */
package com.zalvolia.my.desktop.screen.telepay.view;

import com.zalvolia.my.api.model.WMTelepayCategory;
import com.zalvolia.my.api.model.WMTelepayContractor;
import com.zalvolia.my.api.model.WMTelepayProfile;
import com.zalvolia.my.art.WMArt;
import com.zalvolia.my.desktop.MyWMDesktopApp;
import com.zalvolia.my.desktop.util.CollectionGroup;
import com.zalvolia.my.desktop.util.GroupResolver;
import com.zalvolia.my.desktop.util.GroupedCollection;
import com.zalvolia.my.desktop.widgets.WMHeaderItem;
import com.zalvolia.my.desktop.widgets.WMItem;
import com.zalvolia.my.desktop.widgets.WMListView;
import com.zalvolia.my.desktop.widgets.WMUniversalListItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TelepayTemplatesView extends WMListView implements GroupResolver<WMTelepayProfile>, Comparator<WMTelepayProfile> {
    private TelepayTemplateEventListener listener;
    /**
     * Static, so every instance shares it; it is keyed by contractor id and is a plain HashMap,
     * not a synchronized one. A null category returned for a found contractor is stored as well,
     * which stops repeat lookups.
     */
    private static Map<Long, WMTelepayCategory> categorieCache = new HashMap<>();

    public TelepayTemplatesView() {
        super(WMArt.getIcon("back.png"), "Мои шаблоны");
        // initUI loads the templates, so the controller is already queried during construction.
        initUI();
        getActionBar().setLeftSeparatorVisible(true);
    }

    public void setTelepayTemplateEventListener(TelepayTemplateEventListener listener) {
        this.listener = listener;
    }

    @Override
    public void itemClicked(WMItem item) {
        // Clicks made before a listener is set are dropped. The cast expects the tag of a
        // WMUniversalListItem row to be the WMTelepayProfile itself.
        if (listener != null) {
            if (item instanceof WMUniversalListItem) {
                listener.templateSelected((WMTelepayProfile) item.getTag());
            }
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
        // Closes the app-wide templates window directly instead of going through the listener.
        MyWMDesktopApp.getTelepayTemplatesWindow().closeWindow();

    }

    private void initUI() {
        reloadTelepays();
    }

    /**
     * Runs entirely on the caller's thread: the controller fetch, the grouping and the row rebuild
     * all happen synchronously.
     */
    public void reloadTelepays() {
        GroupedCollection<WMTelepayProfile> templates = new GroupedCollection<>(this, this);
        templates.addAll(MyWMDesktopApp.getController().getTelepayTemplates());
        beginBatch();
        clearAll();
        // The compound list interleaves category headers with templates; any entry that is not a
        // profile is cast to TelepayCategoryGroup.
        for (int i = 0; i < templates.sizeWithGroups(); i++) {
            if (templates.getCompoundGroupedList().get(i) instanceof WMTelepayProfile) {
                WMTelepayProfile template = (WMTelepayProfile) templates.getCompoundGroupedList().get(i);
                addItem(template);
            } else {
                TelepayCategoryGroup group = (TelepayCategoryGroup) templates.getCompoundGroupedList().get(i);
                addItem(new WMHeaderItem(WMArt.getTelepayCategoryIcon(group.getCategory()), group.getCategory().getName()));
            }
        }
        endBatch();
    }

    @Override
    public int compare(WMTelepayProfile wmTelepayProfile, WMTelepayProfile wmTelepayProfile1) {
        // Null names compare as the text "null", and case matters in the ordering, the same as in
        // the search view.
        return ("" + wmTelepayProfile.getName()).compareTo("" + wmTelepayProfile1.getName());
    }


    @Override
    public Collection<CollectionGroup> resolveGroup(WMTelepayProfile item) {
        List<CollectionGroup> groups = new ArrayList<>();
        // Looked up only on a cache miss. A contractor that is not found stores nothing, so it is
        // asked for again next time.
        if (!categorieCache.containsKey(item.getContractorId())) {
            WMTelepayContractor contractor = MyWMDesktopApp.getController().getTelepayContractor(item.getContractorId());
            if (contractor != null) {
                categorieCache.put(item.getContractorId(), MyWMDesktopApp.getController().getTelepayCategory(contractor.getCategory()));
            }
        }
        WMTelepayCategory category = categorieCache.get(item.getContractorId());
        if (category != null) {
            groups.add(new TelepayCategoryGroup(category));
        }
        return groups;
    }


    public interface TelepayTemplateEventListener {
        void templateSelected(WMTelepayProfile profile);
    }
}
