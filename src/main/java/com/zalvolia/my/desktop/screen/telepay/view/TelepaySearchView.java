/*
 * A list view that searches payment templates and service providers by text and shows the hits
 * under category headers. searchTelepays runs both controller searches on a worker thread and
 * wraps each hit in a TelepaySearchTag. It feeds the tags into a GroupedCollection, passing this
 * view as both the comparator (compare, by title) and the group resolver (resolveGroup, by the
 * contractor's category). The flattened list of tags and headers is then rebuilt on the Swing
 * event thread. A click hands the row's model object to the listener as either a template or a
 * provider.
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
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

public class TelepaySearchView extends WMListView implements GroupResolver<TelepaySearchView.TelepaySearchTag>, Comparator<TelepaySearchView.TelepaySearchTag> {
    /**
     * Either setter below assigns this field. homeButtonClicked calls it directly, so a listener
     * has to be in place before the home button is used.
     */
    private TelepaySearchEventListener listener;
    /**
     * Static, so every instance shares it; synchronized, as searches of several windows fill it
     * from their own threads. It is keyed by contractor id. A null category from
     * getTelepayCategory is stored too, so that id is not looked up again.
     */
    private static Map<Long, WMTelepayCategory> categorieCache = Collections.synchronizedMap(new HashMap<>());

    public TelepaySearchView() {
        super(WMArt.getIcon("back.png"), "Поиск поставщиков услуг");
        initUI();
        getActionBar().setLeftSeparatorVisible(true);
    }

    public void setInvoicesListEventListener(TelepaySearchEventListener listener) {
        this.listener = listener;
    }

    @Override
    public void itemClicked(WMItem item) {
        // Clicks made before a listener is set are dropped. Only WMUniversalListItem rows are
        // expected to carry a TelepaySearchTag, so header rows fall through here.
        if (listener != null) {
            if (item instanceof WMUniversalListItem) {
                TelepaySearchTag tag = (TelepaySearchTag) item.getTag();
                // tag.data holds the model object that searchTelepays stored. A profile goes to
                // templateSelected and a contractor goes to providerSelected; any other type is
                // ignored.
                if (tag.data instanceof WMTelepayProfile) {
                    listener.templateSelected((WMTelepayProfile) tag.data);
                } else if (tag.data instanceof WMTelepayContractor) {
                    listener.providerSelected((WMTelepayContractor) tag.data);
                }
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
        // Opens the search bar; the text typed there comes back through searchRequest.
        getActionBar().showSearchBar(true);
    }

    @Override
    public void titleClicked() {

    }

    @Override
    public void homeButtonClicked() {
        listener.closeSearch();

    }

    private void initUI() {
        getActionBar().setButtonIcon(WMArt.getIcon("find.png"));
    }


    /**
     * Shows progress at once, then does the lookups off the event thread so the window stays
     * responsive while the controller is queried.
     */
    public void searchTelepays(final String text) {
        showProgress("Поиск...");
        setTitle("Поиск...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Locking on the view makes searches from this view fetch and group one at a time.
                // The UI update is only posted from inside the lock and runs later, outside it.
                synchronized (TelepaySearchView.this) {
                    List<WMTelepayProfile> templates =  MyWMDesktopApp.getController().searchTelepayTemplates(text);
                    List<WMTelepayContractor> providers =  MyWMDesktopApp.getController().searchTelepayProviders(text);
                    final GroupedCollection<TelepaySearchTag> results = new GroupedCollection<>(TelepaySearchView.this, TelepaySearchView.this);
                    for (WMTelepayProfile tt:templates) {
                        TelepaySearchTag tag = new TelepaySearchTag();
                        tag.data = tt;
                        tag.title = tt.getName();
                        tag.subtitle = tt.getDescription();
                        tag.contractorId = tt.getContractorId();
                        results.add(tag);
                    }
                    for (WMTelepayContractor cc:providers) {
                        TelepaySearchTag tag = new TelepaySearchTag();
                        tag.data = cc;
                        tag.title = cc.getName();
                        // Providers carry no description, so an empty subtitle is used instead of
                        // leaving it null.
                        tag.subtitle = "";
                        tag.contractorId = cc.getId();
                        results.add(tag);
                    }

                    // The rows are rebuilt on the Swing event thread, because list widgets must
                    // not be changed from the worker thread.
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            // Batching wraps the clear and all the adds, so the list is rebuilt in
                            // one pass instead of after each row.
                            beginBatch();
                            clearAll();
                            // sizeWithGroups counts both results and group headers, which the
                            // compound list interleaves. Any entry that is not a tag is cast to
                            // TelepayCategoryGroup and shown as a header.
                            for (int i = 0; i < results.sizeWithGroups(); i++) {
                                if (results.getCompoundGroupedList().get(i) instanceof TelepaySearchTag) {
                                    TelepaySearchTag tag = (TelepaySearchTag) results.getCompoundGroupedList().get(i);
                                    addItem(tag, null, tag.title, null, tag.subtitle, false);
                                } else {
                                    TelepayCategoryGroup group = (TelepayCategoryGroup) results.getCompoundGroupedList().get(i);
                                    addItem(new WMHeaderItem(WMArt.getTelepayCategoryIcon(group.getCategory()), group.getCategory().getName()));
                                }
                            }
                            endBatch();
                            showContent();

                            // size() counts only results, not headers. An empty search shows a
                            // message and restores the default title; otherwise the title repeats
                            // the query, for example "Вы искали: gas".
                            if (results.size() <= 0) {
                                showEmpty("Ничего не найдено.");
                                setTitle("Поиск поставщиков услуг");
                            } else {
                                setTitle(String.format("Вы искали: %s", text));
                            }
                        }
                    });
                }
            }
        }).start();
    }


    @Override
    public int compare(TelepaySearchTag tag, TelepaySearchTag tag2) {
        // Prefixing "" turns a null title into the text "null", so the comparison never throws.
        // The order is by char code and so case-sensitive: "Zeta" sorts before "alpha".
        return ("" + tag.title).compareTo("" + tag2.title);
    }

    @Override
    public Collection<CollectionGroup> resolveGroup(TelepaySearchTag item) {
        // Returns at most one group, or an empty list when no category is known, in which case the
        // item gets no header.
        List<CollectionGroup> groups = new ArrayList<>();
        // The controller is asked only when the id is not cached yet. If the contractor is not
        // found, nothing is stored, so the same id is looked up again on the next call.
        if (!categorieCache.containsKey(item.contractorId)) {
            WMTelepayContractor contractor = MyWMDesktopApp.getController().getTelepayContractor(item.contractorId);
            if (contractor != null) {
                categorieCache.put(item.contractorId, MyWMDesktopApp.getController().getTelepayCategory(contractor.getCategory()));
            }
        }
        WMTelepayCategory category = categorieCache.get(item.contractorId);
        if (category != null) {
            groups.add(new TelepayCategoryGroup(category));
        }
        return groups;
    }

    @Override
    public void searchRequest(String search) {
        searchTelepays(search);
    }


    /**
     * Same effect as setInvoicesListEventListener; both assign the one listener field.
     */
    public void setSearchEventsListener(TelepaySearchEventListener listener) {
        this.listener = listener;

    }

    public interface TelepaySearchEventListener {
        void templateSelected(WMTelepayProfile profile);

        void providerSelected(WMTelepayContractor contractor);

        void closeSearch();
    }


    /**
     * An inner, non-static class, so each tag is bound to an enclosing view. Its fields are filled
     * only by searchTelepays.
     */
    public class TelepaySearchTag {
        public Object data;
        /**
         * Boxed, because it is used as the key of categorieCache.
         */
        public Long contractorId;
        public String title;
        public String subtitle;
    }

}
