package com.zalvolia.my.desktop.events;

/**
 * The contact list changed. Independent of the other events, since the bus also delivers subclasses.
 */
public class ContactsUpdateEvent {
}
