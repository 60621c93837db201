/*
 * Four protection states: None, Locked, Unlocked and Returned.
 */
package com.zalvolia.my.api.model;

import java.io.Serializable;

public enum WMProtectionState implements Serializable{
    None,
    Locked,
    Unlocked,
    Returned
}
