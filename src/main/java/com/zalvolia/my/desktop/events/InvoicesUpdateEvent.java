package com.zalvolia.my.desktop.events;

/**
 * The invoices to pay changed. Independent of the other events, since the bus also delivers subclasses.
 */
public class InvoicesUpdateEvent {
}
