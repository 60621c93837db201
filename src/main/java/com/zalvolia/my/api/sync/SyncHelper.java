/*
 * Base class with no fields or methods; the account, contact and telepay helpers extend it.
 */
package com.zalvolia.my.api.sync;

public class SyncHelper {
}
