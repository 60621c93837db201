/*
 * Three protection types: None, CodeLocked and TimeLocked, serializable as enums.
 */
package com.zalvolia.my.api.model;

import java.io.Serializable;

public enum WMProtectionType implements Serializable{
    None,
    CodeLocked,
    TimeLocked
}
