/*
 * Subclass of SyncHelper that adds no fields or behavior.
 */
package com.zalvolia.my.api.sync;

public class AccountsSyncHelper extends SyncHelper {
}
