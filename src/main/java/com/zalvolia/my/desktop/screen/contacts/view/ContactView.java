/*
 * Shows the details of one contact as a list: a name row with a favorite star, a passport row, a
 * header, then four action rows. setContact fills the top two rows and requests the avatar. Clicks
 * on any row go to an optional ContactActionListener. A click on the star is handled here instead:
 * it flips the contact's favorite flag, saves it through the controller, and redraws the rows.
 */
package com.zalvolia.my.desktop.screen.contacts.view;

import com.zalvolia.my.api.model.WMContact;
import com.zalvolia.my.art.WMArt;
import com.zalvolia.my.desktop.MyWMDesktopApp;
import com.zalvolia.my.desktop.widgets.WMItem;
import com.zalvolia.my.desktop.widgets.WMListView;
import com.zalvolia.my.desktop.widgets.WMUniversalListItem;

public class ContactView extends WMListView {
    public WMUniversalListItem contactName = new WMUniversalListItem();
    public WMUniversalListItem contactPassport = new WMUniversalListItem();
    private WMContact contact;

    /**
     * The contact must be non-null because it is dereferenced right away. It is also kept for
     * rightArrowClicked, so the star does nothing until this has been called once. The avatar
     * loader gets contactName as its target and the icon from getContactAvatarImageIcon.
     */
    public void setContact(WMContact contact) {
        this.contact = contact;
        this.contactName.setMasterTitle(contact.getNickName());
        this.contactName.setSubTitle(contact.getEmail());
        this.contactName.setRightArrowVisible(true);
        this.contactName.setRightArrowCustomIcon(contact.isFavorite() ? WMArt.getIcon("fav_on.png"): WMArt.getIcon("fav_off.png"));
        this.contactPassport.setMasterTitle(contact.getPassportInfo());
        this.contactPassport.setSubTitle(String.format("wmid: %s", contact.getWmId()));
        this.contactPassport.setIcon(WMArt.getPassportIcon(contact.getPassportType()));
        MyWMDesktopApp.getAvatarsLoader().loadImage(contact.getWmId(), null, this.contactName, null, WMArt.getContactAvatarImageIcon(contact));
    }

    /**
     * nameClicked and passportClicked answer the two top rows. actionPerformed answers the four
     * action rows.
     */
    public interface ContactActionListener {
        void actionPerformed(ContactAction action);
        void passportClicked();
        void nameClicked();

    }

    /**
     * Each value is stored as the tag of its action row, and itemClicked recognises those rows by
     * that tag type.
     */
    public enum ContactAction {
        INVOICE,
        SEND,
        CHAT,
        OPS
    }

    /**
     * The rows are created here but stay blank until setContact is called.
     */
    public ContactView() {
        super(WMArt.getIcon("back.png"), "Детали контакта");
        initItems();
        getActionBar().setLeftSeparatorVisible(true);
    }

    private ContactActionListener listener;



    public void setContactActionListener(ContactActionListener listener) {
        this.listener = listener;
    }

    /**
     * The order of the addItem calls sets the row order on screen: name, passport, header, then
     * the actions.
     */
    private void initItems() {
        addItem(contactName);
        addItem(contactPassport);
        addHeaderItem("Вы можете");
        addItem(ContactAction.INVOICE, WMArt.getIcon("ct_invoice.png"), "Выставить счет", "", "",false);
        addItem(ContactAction.SEND, WMArt.getIcon("ct_send.png"), "Передать ZalvoLia", "", "",false);
        addItem(ContactAction.CHAT, WMArt.getIcon("ct_chat.png"), "Отправить сообщение", "", "",false);
        addItem(ContactAction.OPS, WMArt.getIcon("ct_ops.png"), "Посмотреть операции", "", "",false);
        contactName.setLargeMode(true);
        contactPassport.setLargeMode(true);
    }

    @Override
    public void itemClicked(WMItem item) {
        // Rows are matched by identity against the two fields. With no listener set, every click
        // is ignored.
        if (listener != null) {
            if (item == contactName) {
                listener.nameClicked();
            } else if (item == contactPassport) {
                listener.passportClicked();
            } else if (item.getTag() instanceof ContactAction) {
                listener.actionPerformed((ContactAction) item.getTag());
            }
        }
    }

    @Override
    public void checkboxClicked(WMItem item) {

    }

    @Override
    public void rightArrowClicked(WMItem item) {
        // Only the name row's star reacts. Calling setContact again after saving redraws the star
        // icon from the updated flag.
        if (item == contactName) {
            if (contact != null) {
                contact.setFavorite(!contact.isFavorite());
                MyWMDesktopApp.getController().updateContact(contact);
                setContact(contact);
            }
        }
    }

    @Override
    public void rightButtonClicked() {
        
    }

    @Override
    public void titleClicked() {

    }

    @Override
    public void homeButtonClicked() {
        MyWMDesktopApp.getContactWindow().hideWindow();
    }
}
