package com.zalvolia.my.desktop.core.mac;

import org.rococoa.NSClass;
import org.rococoa.NSObject;
import org.rococoa.Rococoa;
import org.rococoa.cocoa.foundation.NSArray;
import org.rococoa.cocoa.foundation.NSString;

public interface ABPerson extends NSObject
{
    /**
     * Bound by getSimpleName, so renaming this interface changes which Objective-C class is looked
     * up.
     */
    NSObject._Class CLASS= Rococoa.createClass(com.zalvolia.my.desktop.core.mac.ABPerson.class.getSimpleName(), NSObject._Class.class);
    interface _Class extends NSClass {
        ABPerson alloc();
    }
    NSString valueForProperty(String key);
    NSArray parentGroups();
}
