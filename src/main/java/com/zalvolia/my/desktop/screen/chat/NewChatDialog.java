/*
 * Builds a small non-modal dialog with a contact field and Cancel/OK buttons, and turns the chosen
 * contact's WMID into an opened chat. The OK button and Enter in the text field both go through
 * openChatAndClose. That method asks the app controller for the chat, passes it to
 * MyWMDesktopApp.openChat and then disposes the dialog. Enter acts only while OK is enabled. OK's
 * enabled state is recomputed from buddy.getSelectedContactWMID() on every caret event.
 */
package com.zalvolia.my.desktop.screen.chat;

import com.zalvolia.my.api.model.WMChat;
import com.zalvolia.my.desktop.MyWMDesktopApp;
import com.zalvolia.my.desktop.widgets.WMItemDisplayStyle;
import com.zalvolia.my.desktop.widgets.WMView;
import com.zalvolia.my.desktop.widgets.edit.WMContactEditTextItem;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

import net.miginfocom.swing.MigLayout;

/**
 * Non-modal dialog that opens a chat with the contact chosen in the buddy field. A new one is made
 * for each use, so it disposes itself on success or cancel; it stays open after an error.
 */
public class NewChatDialog extends JDialog {
    private JPanel root = new JPanel();
    /**
     * Created in the constructor rather than here because it needs this dialog as its owner.
     */
    private WMContactEditTextItem buddy = null;

    private JButton btnGo = new JButton("OK");
    private JButton btnCancel = new JButton("Отмена");

    public NewChatDialog(JFrame parent) {
        super(parent, "Создать новый чат");
        // Must run before initUI and initActions, since both use buddy.
        buddy = new WMContactEditTextItem(this, "Имя собеседника", "имя контакта, e-mail или wmid", "");
        initUI();
        initActions();

        setSize(420, 173);
        setBackground(WMView.BACKGROUND);

        setLocationByPlatform(true);
        // setLocationRelativeTo runs after setLocationByPlatform and sets an explicit location, so
        // centring on the parent is the position that applies.
        setLocationRelativeTo(parent);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    }

    private void initActions() {
        btnGo.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                openChatAndClose();
            }
        });
        btnCancel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                dispose();
            }
        });
        buddy.getTextField().addCaretListener(new CaretListener() {
            @Override
            public void caretUpdate(CaretEvent caretEvent) {
                // OK is enabled only when the selected WMID is non-null and not blank. For
                // example, a WMID of "  " trims to empty and disables OK. Swing fires this on any
                // caret move, not only on typing.
                btnGo.setEnabled(buddy.getSelectedContactWMID() != null && !buddy.getSelectedContactWMID().trim().isEmpty());
            }
        });
        buddy.getTextField().addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                // Enter is ignored while OK is disabled, so it follows the same rule as the
                // button.
                if (btnGo.isEnabled()) openChatAndClose();
            }
        });
    }

    private void openChatAndClose() {
        // Repeats the caret listener's check: a JButton starts enabled, so OK can be clicked
        // before any caret event, and a blank WMID must then do nothing.
        if (buddy.getSelectedContactWMID() != null && buddy.getSelectedContactWMID().trim().length() > 0) {
            try {
                WMChat chat = MyWMDesktopApp.getController().getChatForWMID(buddy.getSelectedContactWMID());
                MyWMDesktopApp.openChat(chat);
                // Dispose runs only after both calls returned without throwing, so a failure in
                // either leaves the dialog open for another try.
                dispose();
            } catch (Throwable err) {
                // Catching Throwable turns any failure from the controller or openChat into an
                // error box instead of letting it escape the event thread. The text comes from
                // getMessage, or from toString when that is null, and each "<br />" in it becomes
                // a newline.
                err.printStackTrace();
                String errorText = err.getMessage() != null ? err.getMessage() : err.toString();
                JOptionPane.showMessageDialog(this,
                        "Произошла ошибка при создании чата:\n"+errorText.replaceAll("<br />", "\n")+
                                "\n\nУбедитесь, что вы выбрали существующий контакт из списка\nили ввели верный номер WMID.",
                        "Ошибка создания чата",
                        JOptionPane.ERROR_MESSAGE
                        );
            }
        }
    }

    private void initUI() {
        // The first column is sized "max", which pushes Cancel and OK to the right edge. The empty
        // label fills that first cell on the second row, after buddy spans and wraps the first
        // row.
        root.setLayout(new MigLayout("insets 4 4 4 4", "[max][pref][pref]", "[pref][pref]"));
        buddy.setStyle(WMItemDisplayStyle.SINGLE);

        root.add(buddy, "span,grow,wrap");
        root.add(new JLabel(""));
        root.add(btnCancel, "align right");
        root.add(btnGo, "align right");
        setContentPane(root);
    }
}
