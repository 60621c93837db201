/*
 * Hosts a ContactsView in a frame and listens on the event bus for contact updates and for the
 * start and end of a data refresh. Picking a contact opens a contact window with this frame passed
 * as the second argument, and a search request toggles the view's search mode.
 */
package com.zalvolia.my.desktop.screen.contacts;

import com.zalvolia.my.api.model.WMContact;
import com.zalvolia.my.desktop.MyWMDesktopApp;
import com.zalvolia.my.desktop.events.ContactsUpdateEvent;
import com.zalvolia.my.desktop.events.DataRefreshEndedEvent;
import com.zalvolia.my.desktop.events.DataRefreshStartedEvent;
import com.zalvolia.my.desktop.screen.contacts.view.ContactsView;
import com.zalvolia.my.desktop.widgets.WMFrame;

import org.bushe.swing.event.EventBus;
import org.bushe.swing.event.EventSubscriber;

public class WMContactsWindow extends WMFrame implements ContactsView.ContactsListEventListener, EventSubscriber {
	/**
	 * Package-visible; onEvent reaches into its actionBar directly.
	 */
	ContactsView view = new ContactsView();

	public WMContactsWindow() {
		super("");
		init(view);
		pack();
		setLocationRelativeTo(null);
		view.setContactsListEventListener(this);
		// Three strong subscriptions, all delivered to the single onEvent below.
		EventBus.subscribeStrongly(ContactsUpdateEvent.class, this);
		EventBus.subscribeStrongly(DataRefreshStartedEvent.class, this);
		EventBus.subscribeStrongly(DataRefreshEndedEvent.class, this);
	}

	@Override
	public void contactSelected(WMContact ct) {

		// Passes this frame along so the contact window is opened relative to the list window.
		MyWMDesktopApp.openContactWindow(ct, this);
	}

	/**
	 * Refresh start and end change the action bar spinner; ContactsUpdateEvent reloads the contacts.
	 */
	public void onEvent(Object o) {
		if (o instanceof DataRefreshStartedEvent) {
			view.actionBar.setRefreshInProgress(true);
		} else if (o instanceof DataRefreshEndedEvent) {
			view.actionBar.setRefreshInProgress(false);
		} else if (o instanceof ContactsUpdateEvent) {
			view.reloadContacts();
		}
	}

	public void loadContacts() {

	}

	protected String getWindowToken() {
		return "cts";
	}

	@Override
	public void searchModeRequested() {
		// Each request flips the mode, so two requests in a row return to the starting state.
		view.toggleSearchMode();
	}
}
