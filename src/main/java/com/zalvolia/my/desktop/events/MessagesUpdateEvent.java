package com.zalvolia.my.desktop.events;

/**
 * Messages or their read state changed. Independent of the other events, since the bus also delivers subclasses.
 */
public class MessagesUpdateEvent {
}
