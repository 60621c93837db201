/*
 * Shows one contact in a ContactView and turns the view's actions into application calls that use
 * the stored contact. The window packs, centers itself and registers a hotkey on W that closes it.
 * setContact must run before any action, since every handler reads fields of contact.
 */
package com.zalvolia.my.desktop.screen.contacts;

import com.alee.managers.hotkey.HotkeyData;
import com.alee.managers.hotkey.HotkeyManager;
import com.alee.managers.hotkey.HotkeyRunnable;
import com.alee.utils.WebUtils;
import com.zalvolia.my.api.model.WMChat;
import com.zalvolia.my.api.model.WMContact;
import com.zalvolia.my.desktop.MyWMDesktopApp;
import com.zalvolia.my.desktop.screen.contacts.view.ContactView;
import com.zalvolia.my.desktop.util.NetworkUtils;
import com.zalvolia.my.desktop.widgets.WMFrame;

import java.awt.event.KeyEvent;

public class WMContactWindow extends WMFrame implements ContactView.ContactActionListener {
	/**
	 * Null until setContact; the action handlers dereference it.
	 */
	private WMContact contact;

	private ContactView view = new ContactView();
	public WMContactWindow() {
		super();
		init(view);
		pack();
		// Packing first gives the frame its size, so centering on screen uses real dimensions.
		setLocationRelativeTo(null);
		view.setContactActionListener(this);

		HotkeyManager.registerHotkey(getContentPane(), new HotkeyData(true, false, false, KeyEvent.VK_W),
				new HotkeyRunnable() {
					public void run(KeyEvent e) {
						closeWindow();
					}
				}
		);
	}

	public void setContact(WMContact contact){
		this.contact = contact;
		view.setContact(contact);
		setTitle(contact.getNickName());
	}

	public void setContact(String wmid) {
		// Resolves the wmid through the controller and reuses the object overload, which also sets
		// the title from the nickname.
		setContact(MyWMDesktopApp.getController().getContact(wmid));
	}

	@Override
	public void actionPerformed(ContactView.ContactAction action) {
		switch (action){
			case CHAT:
				// Finds the chat by the contact's wmid, then asks the app to open it.
				WMChat chat = MyWMDesktopApp.getController().getChatForWMID(contact.getWmId());
				MyWMDesktopApp.openChat(chat);
				break;
			case INVOICE:
				// The null argument is passed through as is to createInvoice.
				MyWMDesktopApp.createInvoice(this, contact, null);
				break;
			case OPS:
				MyWMDesktopApp.openOpsWindow(this, null, contact.getWmId());
				break;
			case SEND:
				MyWMDesktopApp.openTransferWindow(null, contact, this);
		}
	}

	@Override
	public void passportClicked() {
		// Catching Throwable means a failure to open the browser only prints a stack trace; the
		// window stays open.
		try {
			NetworkUtils.openWeb("https://passport.zalvolia.ru/asp/CertView.asp?wmid=" + contact.getWmId());
		} catch (Throwable err) {
			err.printStackTrace();
		}
	}

	@Override
	public void nameClicked() {
		try {
			WebUtils.writeEmail(contact.getEmail());
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	protected String getWindowToken() {
		return "cts";
	}
}
