package com.zalvolia.my.desktop.events;

/**
 * Operations or purse balances changed in the local store. Independent of the other events, since the bus also delivers subclasses.
 */
public class OperationsUpdateEvent {
}
