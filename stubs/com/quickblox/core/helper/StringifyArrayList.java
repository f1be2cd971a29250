// Stand-in for the QuickBlox SDK (not served): a list sent as one comma-joined string.
package com.quickblox.core.helper;

import java.util.ArrayList;

/**
 * This stub adds nothing to ArrayList, whereas the SDK's class joins its items with commas.
 */
public class StringifyArrayList<E> extends ArrayList<E> {
}
