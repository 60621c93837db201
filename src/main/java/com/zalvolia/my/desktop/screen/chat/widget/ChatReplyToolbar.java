/*
 * Builds a horizontal, non-floating chat toolbar: five formatting buttons, a separator, then Send
 * pushed to the far end. Every button reports to one actionPerformed, which compares the event
 * source against each button field by identity and calls the matching ChatToolbarCommandListener
 * method. Until a listener is set, clicks do nothing. The file-send, SMS, task, events-profile and
 * video-call buttons are wired to the listener but are not added in initUI.
 */
package com.zalvolia.my.desktop.screen.chat.widget;

import com.alee.extended.layout.ToolbarLayout;
import com.alee.laf.button.WebButton;
import com.alee.laf.toolbar.WebToolBar;
import com.zalvolia.my.art.WMArt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingConstants;

public class ChatReplyToolbar extends WebToolBar implements ActionListener {
	private WebButton btnBold = new WebButton(WMArt.getIcon("chat-bold.png"));
	private WebButton btnItalic = new WebButton(WMArt.getIcon("chat-italic.png"));
	private WebButton btnUnderline = new WebButton(WMArt.getIcon("chat-underline.png"));
	private WebButton btnStrikeout = new WebButton(WMArt.getIcon("chat-strikeout.png"));
	private WebButton btnQuote = new WebButton(WMArt.getIcon("chat-quote.png"));
	private WebButton btnSendFile = new WebButton(WMArt.getIcon("chat-send-file.png"));
	private WebButton btnSendSMS = new WebButton(WMArt.getIcon("chat-send-sms.png"));
	private WebButton btnSendTask = new WebButton(WMArt.getIcon("chat-send-task.png"));
	private WebButton btnEventsProfile = new WebButton(WMArt.getIcon("chat-events-profile.png"));
	private WebButton btnVideoCall = new WebButton(WMArt.getIcon("chat-videocall.png"));
	/**
	 * Text button rather than icon; it is the one placed at the toolbar end.
	 */
	private WebButton btnSend = new WebButton("Отправить");

	private ChatToolbarCommandListener listener;

	public ChatReplyToolbar() {
		super(SwingConstants.HORIZONTAL);
		initUI();
		// Buttons are laid out before listeners are attached; each button gets this same object as
		// its listener.
		initActions();
	}

	private void initActions() {
		btnBold.addActionListener(this);
		btnItalic.addActionListener(this);
		btnUnderline.addActionListener(this);
		btnStrikeout.addActionListener(this);
		btnQuote.addActionListener(this);
		btnSendFile.addActionListener(this);
		btnSendSMS.addActionListener(this);
		btnSendTask.addActionListener(this);
		btnEventsProfile.addActionListener(this);
		btnVideoCall.addActionListener(this);
		btnSend.addActionListener(this);
	}

	public void setChatToolbarCommandListener(ChatToolbarCommandListener listener) {
		this.listener = listener;
	}

	private void initUI() {
		add(btnBold);
		add(btnItalic);
		add(btnUnderline);
		add(btnStrikeout);
		add(btnQuote);
		// Separates the five formatting buttons from what follows.
		addSeparator();
		// Tooltips show shortcut glyphs; only the formatting buttons and Send get one.
		btnBold.setToolTipText("⌘B");
		btnItalic.setToolTipText("⌘I");
		btnUnderline.setToolTipText("⌘U");
		btnStrikeout.setToolTipText("⌘S");
		btnQuote.setToolTipText("⌥⌘C");
		btnSend.setToolTipText("⌘↩");

		// Spacing added before the END constraint is what pushes Send away from the formatting
		// buttons.
		addSpacingToEnd();
		add(ToolbarLayout.END, btnSend);
		setFloatable(false);
	}

	/**
	 * Identity comparisons: each button is a distinct field, so at most one branch fires per
	 * event.
	 */
	public void actionPerformed(ActionEvent ee) {
		if (listener != null) {
			if (btnBold == ee.getSource()) listener.bold();
			if (btnItalic == ee.getSource()) listener.italic();
			if (btnUnderline == ee.getSource()) listener.underline();
			if (btnStrikeout == ee.getSource()) listener.strikeout();
			if (btnQuote == ee.getSource()) listener.quote();
			if (btnSendFile == ee.getSource()) listener.sendFile();
			if (btnSendSMS == ee.getSource()) listener.sendSMS();
			if (btnSendTask == ee.getSource()) listener.sendTask();
			if (btnEventsProfile == ee.getSource()) listener.eventsProfile();
			if (btnVideoCall == ee.getSource()) listener.videoCall();
			if (btnSend == ee.getSource()) listener.sendMessage();
		}
	}

	/**
	 * Implemented by whoever sets itself via setChatToolbarCommandListener; one method per button.
	 */
	public static interface ChatToolbarCommandListener {
		public void bold();

		public void italic();

		public void underline();

		public void strikeout();

		public void quote();

		public void sendFile();

		public void sendSMS();

		public void sendTask();

		public void eventsProfile();

		public void videoCall();

		public void sendMessage();
	}
}
