/*
 * Renders the current chat's messages, fetched from the controller, as an HTML string in a
 * read-only editor pane above a reply area with a formatting toolbar. loadChat stores the chat and
 * clears the reply. updateChatData then fetches, renders and scrolls to the end on a later
 * event-queue pass. Toolbar buttons insert bracket tags into the reply, and format turns those
 * tags into HTML when a message is displayed. Sending and closing go through the listener, and the
 * disposed flag links dispose() with the hierarchy listener that renders again on the next show.
 */
package com.zalvolia.my.desktop.screen.chat.view;

import com.alee.laf.scroll.WebScrollPane;
import com.alee.laf.text.WebTextArea;
import com.alee.managers.hotkey.Hotkey;
import com.alee.managers.hotkey.HotkeyManager;
import com.zalvolia.my.api.model.WMChat;
import com.zalvolia.my.api.model.WMMessage;
import com.zalvolia.my.art.WMArt;
import com.zalvolia.my.desktop.MyWMDesktopApp;
import com.zalvolia.my.desktop.screen.chat.widget.ChatReplyToolbar;
import com.zalvolia.my.desktop.util.DateUtils;
import com.zalvolia.my.desktop.widgets.WMView;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.HierarchyEvent;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.text.html.HTMLEditorKit;

/**
 * One conversation rendered as HTML (oldest message first) above a reply box. Opening or updating
 * a chat marks it read. dispose() drops the rendered document; the view renders again when it is
 * shown or updated.
 */
public class HtmlChatView extends WMView implements ChatReplyToolbar.ChatToolbarCommandListener {
    private final JEditorPane browser = new JEditorPane();
    private final WebScrollPane scroller = new WebScrollPane(browser, false);
    final WebTextArea reply = new WebTextArea();
    private final ChatReplyToolbar toolbar = new ChatReplyToolbar();
    /**
     * May be null; sendMessage and homeButtonClicked check it before use.
     */
    private ChatPostingEventListener listener;
    /**
     * Stays null until loadChat; until then updateChatData and sendMessage do nothing for the
     * chat.
     */
    private WMChat chat;
    /**
     * Set by dispose and cleared at the start of updateChatData; the hierarchy listener reads it.
     */
    private boolean disposed;

    public interface ChatPostingEventListener {
        void postChatMessage(String wmId, String message);

        void closeChat();
    }

    public HtmlChatView() {
        super(WMArt.getIcon("back.png"), "");
        getActionBar().setLeftSeparatorVisible(true);
        browser.setEditable(false);
        // The explicit HTML kit makes setText parse render's output as HTML and gives dispose a
        // matching empty document.
        browser.setEditorKit(new HTMLEditorKit());

        JPanel replyPanel = new JPanel(new BorderLayout());
        WebScrollPane replyScroller = new WebScrollPane(reply, true);
        // Under BorderLayout's SOUTH slot only the 70 px height counts, and the width stretches to
        // fit.
        replyScroller.setPreferredSize(new Dimension(100, 70));
        reply.setLineWrap(true);
        reply.setWrapStyleWord(true);
        replyPanel.add(toolbar, BorderLayout.NORTH);
        replyPanel.add(replyScroller, BorderLayout.CENTER);
        toolbar.setChatToolbarCommandListener(this);

        JComponent root = getContentPane();
        root.add(scroller, BorderLayout.CENTER);
        root.add(replyPanel, BorderLayout.SOUTH);

        // Alt+Enter sends the reply
        HotkeyManager.registerHotkey(reply, Hotkey.ALT_ENTER, keyEvent -> sendMessage());

        // A view hidden and disposed by its window renders again when it is shown once more.
        addHierarchyListener(e -> {
            // Hierarchy events fire for many changes, so all three tests are needed: the showing
            // bit changed, the view is now showing, and it was disposed. A live view that is
            // merely shown again is not rendered twice.
            if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0 && isShowing() && disposed) {
                updateChatData();
            }
        });
    }

    public void setChatPostingEventListener(ChatPostingEventListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the whole chat; both callers pass n = 0.
     */
    public void loadChat(WMChat chat, int n) {
        this.chat = chat;
        reply.setText("");
        updateChatData();
    }

    public WMChat getChat() {
        return chat;
    }

    /**
     * Marks the chat read, renders it again and scrolls to the newest message. No-op without a
     * chat.
     */
    public void updateChatData() {
        if (chat == null) return;
        // Clearing the flag first means a show event arriving after this render does not trigger a
        // second render.
        disposed = false;
        String wmid = chat.getRecipientWmID();
        setTitle(chat.getRecipientName());
        MyWMDesktopApp.getController().markChatAsRead(wmid);
        browser.setText(render(MyWMDesktopApp.getController().getChatData(wmid)));
        // Deferred so the caret moves after the new document is in place. Putting it at the
        // document length scrolls to the last, newest message.
        SwingUtilities.invokeLater(() -> {
            browser.setCaretPosition(browser.getDocument().getLength());
            reply.requestFocusInWindow();
        });
    }

    String render(List<WMMessage> messages) {
        // A message counts as incoming when its recipient equals the user's own WMID, ignoring
        // case. For example, me "Z1" and getTo() "z1" gives an incoming message: left-aligned and
        // labelled with the partner's name. Any other message is right-aligned.
        String me = MyWMDesktopApp.getController().getUserInformation().getWmId();
        StringBuilder html = new StringBuilder("<html><body style='font-family:Verdana;font-size:11pt;background:#efefe5'>");
        for (WMMessage m : messages) {
            boolean incoming = m.getTo().equalsIgnoreCase(me);
            html.append("<table width='100%' cellpadding='6'><tr><td align='").append(incoming ? "left" : "right")
                    .append("'><font color='#808080' size='2'>")
                    .append(escape(incoming ? chat.getRecipientName() : "Я")).append(", ")
                    .append(m.getDate() != null ? DateUtils.formatShortDate(m.getDate()) : "")
                    .append("</font><br>").append(format(m.getBody())).append("</td></tr></table>");
        }
        return html.append("</body></html>").toString();
    }

    /**
     * Escapes the body, then turns the toolbar's [b] [i] [u] [s] [quote] markup into HTML.
     */
    static String format(String body) {
        // Escaping runs first, so brackets typed by users show as text and only the listed tags
        // become HTML. For example, "[b]a<b[/b]" becomes "<b>a&lt;b</b>", and "[/quote]" becomes
        // "</blockquote>".
        return escape(body)
                .replaceAll("\\[(/?)([bius])\\]", "<$1$2>")
                .replaceAll("\\[(/?)quote\\]", "<$1blockquote>")
                .replace("\n", "<br>");
    }

    static String escape(String s) {
        if (s == null) return "";
        // The ampersand is replaced first so entities made by later replacements are not escaped
        // again; for example, "<" gives "&lt;", not "&amp;lt;".
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * Releases the rendered document. The view stays usable: the next show, load or update renders
     * the chat again.
     */
    public void dispose() {
        disposed = true;
        // Swapping in a fresh document from the same kit drops the old message text but leaves the
        // pane able to take HTML again.
        browser.setDocument(browser.getEditorKit().createDefaultDocument());
    }

    private void wrap(String tag) {
        String selected = reply.getSelectedText();
        // Selected text is wrapped in the tag pair, while no selection inserts an empty pair at
        // the caret. Selecting "hi" for "b" gives "[b]hi[/b]", the form format converts.
        reply.replaceSelection("[" + tag + "]" + (selected != null ? selected : "") + "[/" + tag + "]");
        reply.requestFocusInWindow();
    }

    @Override
    public void bold() {
        wrap("b");
    }

    @Override
    public void italic() {
        wrap("i");
    }

    @Override
    public void underline() {
        wrap("u");
    }

    @Override
    public void strikeout() {
        wrap("s");
    }

    @Override
    public void quote() {
        wrap("quote");
    }

    @Override
    public void sendFile() {
    }

    @Override
    public void sendSMS() {
    }

    @Override
    public void sendTask() {
    }

    @Override
    public void eventsProfile() {
    }

    @Override
    public void videoCall() {
    }

    /**
     * Blank text is not sent.
     */
    @Override
    public void sendMessage() {
        String text = reply.getText();
        // The untrimmed text is sent, and the reply is cleared only after sending, so a draft
        // survives when the listener or chat is missing.
        if (listener != null && chat != null && !text.trim().isEmpty()) {
            listener.postChatMessage(chat.getRecipientWmID(), text);
            reply.setText("");
        }
        reply.requestFocusInWindow();
    }

    @Override
    public void rightButtonClicked() {
        // This refreshes the whole app, not just this chat.
        MyWMDesktopApp.refreshApp();
    }

    @Override
    public void titleClicked() {
    }

    @Override
    public void homeButtonClicked() {
        if (listener != null) {
            listener.closeChat();
        }
    }
}
