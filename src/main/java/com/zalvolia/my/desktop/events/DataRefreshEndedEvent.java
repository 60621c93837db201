package com.zalvolia.my.desktop.events;

/**
 * A background refresh with the server has ended. Independent of the other events, since the bus also delivers subclasses.
 */
public class DataRefreshEndedEvent {
}
