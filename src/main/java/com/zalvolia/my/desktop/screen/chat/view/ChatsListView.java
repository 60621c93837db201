/*
 * Hosts the chat list in a WMView and rebuilds it on a background thread whenever a
 * MessagesUpdateEvent or AvatarLoadedEvent reaches onEvent. The constructor builds the table, then
 * the menu, then subscribes, then starts the first load, so the table and menu exist before any
 * rebuild touches them. Clicking or selecting a row hands that row's WMChat to the
 * ChatsEventListener. The popup menu opens the new-chat dialog or asks the controller to mark all
 * chats read, and that item is enabled only while the controller reports unread chats.
 */
package com.zalvolia.my.desktop.screen.chat.view;

import com.zalvolia.my.api.model.WMChat;
import com.zalvolia.my.art.WMArt;
import com.zalvolia.my.desktop.MyWMDesktopApp;
import com.zalvolia.my.desktop.events.AvatarLoadedEvent;
import com.zalvolia.my.desktop.events.MessagesUpdateEvent;
import com.zalvolia.my.desktop.screen.chat.NewChatDialog;
import com.zalvolia.my.desktop.widgets.WMItem;
import com.zalvolia.my.desktop.widgets.WMItemHolder;
import com.zalvolia.my.desktop.widgets.WMView;
import com.zalvolia.my.desktop.widgets.tlistview.WMTableList;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.bushe.swing.event.EventBus;
import org.bushe.swing.event.EventSubscriber;

public class ChatsListView extends WMView implements EventSubscriber, WMTableList.ListEventListener {
	public interface ChatsEventListener {
		void chatSelected(WMChat chat);
	}
	/**
	 * Null until setChatsEventListener is called; both click paths check for null, so clicks
	 * before then are dropped.
	 */
	private ChatsEventListener listener;
	private WMTableList table = new WMTableList();
	/**
	 * The one monitor shared by the reloadChats and updateChats threads, so only one rebuild runs
	 * at a time.
	 */
	private final Object lock = new Object();
	JMenuItem mnuNewMessage = new JMenuItem("Новое сообщение...");
	/**
	 * Tab characters pad the space between the label text and the hotkey glyphs appended after it.
	 */
	JMenuItem mnuMarkAllRead = new JMenuItem("Отметить всё как прочитанное \t\t\t\t\t\t  "+ WMArt.HOTKEY_SHIFT_PIC+WMArt.HOTKEY_COMMAND_PIC+"U");
	JPopupMenu menu = new JPopupMenu();
	public ChatsListView() {
		initUI();
		initMenu();
		// Strong subscriptions mean the bus keeps a reference to this view; each event of either
		// type arrives at onEvent.
		EventBus.subscribeStrongly(MessagesUpdateEvent.class, this);
		EventBus.subscribeStrongly(AvatarLoadedEvent.class, this);
		reloadChats();
	}

	private void initMenu() {
		mnuNewMessage.setMnemonic('M');
		menu.add(mnuNewMessage);
		menu.add(mnuMarkAllRead);
		getActionBar().setPopupMenu(menu);
		mnuNewMessage.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent actionEvent) {
				createNewChat();
			}
		});
		mnuMarkAllRead.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent actionEvent) {
				MyWMDesktopApp.getController().markAllChatsAsRead();
			}
		});
		// Sets the initial enabled state; for example, zero unread chats leaves mark-all-read
		// disabled.
		updateMenu();
	}
	public void updateMenu(){
		// Only the count matters: three unread chats enable the item, an empty list disables it.
		int unreadCount = MyWMDesktopApp.getController().getUnreadChats().size();
		mnuMarkAllRead.setEnabled(unreadCount>0);
	}
	private void createNewChat() {
		NewChatDialog newChatDialog = new NewChatDialog(MyWMDesktopApp.getChatsWindow());
		newChatDialog.setVisible(true);
	}

	private void initUI() {
		getContentPane().add(table, BorderLayout.CENTER);
		table.setListEventListener(this);
		table.setSelectable(false);
		setTitle("Сообщения");
	}
	public void rightButtonClicked() {
		MyWMDesktopApp.refreshApp();
	}
	public void titleClicked() {

	}

	@Override
	public void homeButtonClicked() {
	}

	public void setChatsEventListener(ChatsEventListener listener) {
		this.listener = listener;
	}

	public void reloadChats(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				// As in updateChats: the lock keeps this first load and an update that
				// arrives meanwhile from interleaving their clear and add steps.
				synchronized (lock) {
				List<WMChat> chats = MyWMDesktopApp.getController().getChats();
				table.clearTable();
				table.setBatchMode(true);
				for (WMChat chat : chats) {
					table.addItem(chat);
				}
				table.setBatchMode(false);
				// Runs after every rebuild so the menu follows the fresh unread count.
				updateMenu();
				}
			}
		}).start();
	}
	public void selectFirstItem(){
		table.selectFirstItem();
	}

	/**
	 * Each bus event starts a new thread here. The lock keeps two rebuilds from
	 * interleaving their clear and add steps on the same table.
	 */
	public void updateChats(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				synchronized (lock) {
					List<WMChat> chats = MyWMDesktopApp.getController().getChats();
					table.clearTable();
					table.setBatchMode(true);
					for (WMChat chat : chats) {
						table.addItem(chat);
					}
					table.setBatchMode(false);
					updateMenu();
				}

			}
		}).start();
	}

	public void itemClicked(WMItem item){
		// The cast relies on each row's tag being the WMChat passed to addItem during a rebuild.
		if (listener != null) listener.chatSelected((WMChat)item.getTag());
	}

	/**
	 * Event type is not checked; every delivered event triggers a full rebuild.
	 */
	public void onEvent(Object o) {
		updateChats();
	}

	@Override
	public void itemSelected(WMItemHolder item) {
		// Same cast as itemClicked, read from the holder's tag field.
		if (listener != null) listener.chatSelected((WMChat)item.tag);
	}

	@Override
	public void rightItemClicked(WMItemHolder itemAt) {
	}
}
