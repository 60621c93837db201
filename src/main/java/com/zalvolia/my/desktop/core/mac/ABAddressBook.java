package com.zalvolia.my.desktop.core.mac;

import org.rococoa.NSClass;
import org.rococoa.NSObject;
import org.rococoa.Rococoa;
import org.rococoa.cocoa.foundation.NSArray;
import org.rococoa.cocoa.foundation.NSString;

/**
 * Rococoa proxy for the Objective-C class whose name equals this interface's simple name.
 */
public interface ABAddressBook extends NSObject
{
    NSObject._Class CLASS = Rococoa.createClass(ABAddressBook.class.getSimpleName(), NSObject._Class.class);
    interface _Class extends NSClass {
        ABAddressBook alloc();
    }
    NSString valueForProperty(String key);
    NSArray parentGroups();
}
