/*
 * Binds through Rococoa to the Objective-C class named like this interface: CLASS gives alloc, and
 * the two instance methods forward to the matching messages.
 */
package com.zalvolia.my.desktop.core.mac;

import org.rococoa.ObjCClass;
import org.rococoa.ObjCObject;
import org.rococoa.Rococoa;
import org.rococoa.cocoa.foundation.NSArray;
import org.rococoa.cocoa.foundation.NSString;

public interface ABAddressBook extends ObjCObject
{
    _Class CLASS = Rococoa.createClass(ABAddressBook.class.getSimpleName(), _Class.class);
    interface _Class extends ObjCClass {
        ABAddressBook alloc();
    }
    NSString valueForProperty(String key);
    NSArray parentGroups();
}
