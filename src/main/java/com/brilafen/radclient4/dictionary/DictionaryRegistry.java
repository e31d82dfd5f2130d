package com.brilafen.radclient4.dictionary;

import com.brilafen.radclient4.attributes.Attribute;
import com.brilafen.radclient4.attributes.VendorSpecific;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * This class is used to retrieve dictionary information. It is a central
 * repository for all available dictionaries and contains a number of static
 * convenience functions to allow developers to retrieve all necessary data from them.
 */
public final class DictionaryRegistry {
	/**
	 * Unknown attribute type
	 */
	public static final int	UNKNOWN		= 0x00;

	/**
	 * Integer value
	 */
	public static final int	INTEGER		= 0x01;

	/**
	 * Octet stream
	 */
	public static final int	OCTETS		= 0x02;

	/**
	 * String
	 */
	public static final int	STRING		= 0x04;

	/**
	 * Date value
	 */
	public static final int	DATE		= 0x08;

	/**
	 * IP address
	 */
	public static final int	IPADDRESS	= 0x10;

	/**
	 * Tunnel password
	 */
	public static final int	TUNNEL		= 0x20;

	/**
	 * Encrypt variant 1
	 */
	public static final int	ENCRYPT1	= 0x40;

	/**
	 * Encrypt variant 2
	 */
	public static final int	ENCRYPT2	= 0x80;

	/**
	 * Encrypt variant 3
	 */
	public static final int	ENCRYPT3	= 0x100;


	/**
	 * Special vendorId to indicate an unknown or unspecified vendor id.
	 */
	public static final int	UNKNOWN_VENDOR	= 0;

	/**
	 * Shared by every lookup. Iteration, and the rebuild in getDictionaries, lock on this set
	 * itself, because a synchronized set only guards single calls.
	 */
	private static Set<RADIUSDictionary>	dictionarySet		= Collections.synchronizedSet(new HashSet<RADIUSDictionary>());
	/**
	 * Sorted snapshot of dictionarySet that the lookups scan. The first dictionary in sort order
	 * that answers wins, so the dictionaries' natural ordering decides precedence. It starts empty
	 * so that lookups and binarySearch never see null.
	 */
	private static RADIUSDictionary[]		sortedDictionaries	= new RADIUSDictionary[0];
	/**
	 * Set whenever dictionarySet changes, so the next getDictionaries call rebuilds the sorted
	 * snapshot.
	 */
	private static boolean					dirty				= false;

	static {
		// Registered during class initialisation, so the base attributes resolve before any caller
		// adds a dictionary.
		addDictionary(new DefaultDictionary());
	}


	/**
	 * Get the name for a base Radius tag
	 * 
	 * @param tag
	 *            The ID of the tag for which the name is requested
	 * @return The name of the tag, or the empty string if tag is not found
	 */
	public static final String lookupTag(final int tag) {
		return lookupTag(UNKNOWN_VENDOR, tag);
	}


	/**
	 * Get the name for a Radius tag
	 * 
	 * @param vendor
	 *            The ID of the vendor for the tag
	 * @param tag
	 *            The ID of the tag for which the name is requested
	 * @return The name of the tag, or the empty string if tag is not found
	 */
	public static final String lookupTag(final int vendor, final int tag) {
		// The first dictionary in sort order with a non-null name wins. No match gives "", unlike
		// lookupName, which gives null.
		String result = null;

		for (final RADIUSDictionary dict : getDictionaries()) {
			if ((result = dict.getName(vendor, tag)) != null) {
				break;
			}
		}

		return result == null ? "" : result;
	}


	/**
	 * Get the tag ID for a Radius tag using the tag's name
	 * 
	 * @param name
	 *            The name of the tag
	 * @return The ID of the tag, or 0 if the tag is not found
	 * 
	 */
	public static final int lookupTag(final String name) {
		return lookupTag(UNKNOWN_VENDOR, name);
	}


	/**
	 * Get the tag ID for a Radius tag using the tag's name
	 * 
	 * @param vendor
	 *            The ID of the vendor for the tag
	 * @param name
	 *            The name of the tag
	 * @return The ID of the tag, or 0 if the tag is not found
	 */
	public static final int lookupTag(final int vendor, final String name) {
		// A dictionary answers 0 when it has no such name, so a tag whose ID is really 0 reads the
		// same as "not found".
		int result = 0;

		for (final RADIUSDictionary dict : getDictionaries()) {
			if ((result = dict.getTag(vendor, name)) != 0) {
				break;
			}
		}

		return result;
	}


	/**
	 * Get the name for a base Radius tag
	 * 
	 * @param tag
	 *            The ID of the tag for which the name is requested
	 * @return The name of the tag, or null if tag is not found
	 */
	public static final String lookupName(final int tag) {
		return lookupName(UNKNOWN_VENDOR, tag);
	}


	/**
	 * Get the name for a Radius tag
	 * 
	 * @param vendor
	 *            The ID of the vendor for the tag
	 * @param tag
	 *            The ID of the tag for which the name is requested
	 * @return The name of the tag, or null if tag is not found
	 */
	public static final String lookupName(final int vendor, final int tag) {
		// Same scan as lookupTag(int, int), but a miss stays null instead of becoming "".
		String result = null;

		for (final RADIUSDictionary dict : getDictionaries()) {
			if ((result = dict.getName(vendor, tag)) != null) {
				break;
			}
		}

		return result;
	}


	/**
	 * Get the value name string for a base Radius tag and its value
	 * 
	 * @param tag
	 * @param value
	 * @return The name of the value, or the empty string if no value matches.
	 */
	public static final String lookupValue(final int tag, final int value) {
		// Overwritten by the first dictionary's answer. It only survives as "" when no dictionary
		// is registered.
		String result = "";

		for (final RADIUSDictionary dict : getDictionaries()) {
			if ((result = dict.getValueName(tag, value)) != null) {
				break;
			}
		}

		return result == null ? "" : result;
	}


	/**
	 * Get the value name string for a Radius tag and its value
	 * 
	 * @param vendor
	 *            The ID of the vendor for the tag
	 * @param tag
	 *            The tag for which to retrieve the value.
	 * @param value
	 *            The value for which to retrieve the name.
	 * @return The name of the value, or the empty string if not matches.
	 */
	public static final String lookupValue(final int vendor, final int tag, final int value) {
		String result = null;

		for (final RADIUSDictionary dict : getDictionaries()) {
			if ((result = dict.getValueName(vendor, tag, value)) != null) {
				break;
			}
		}

		return result == null ? "" : result;
	}


	/**
	 * Get the int value for a base Radius tag and its value name string.
	 * 
	 * @param tag
	 *            The tag ID for which the value should be retrieved.
	 * @param valueName
	 *            The name of the value for which the ID should be retrieved.
	 * @return The value for the given value name string for the given tag.
	 */
	public static final int lookupValue(final int tag, final String valueName) {
		return lookupValue(UNKNOWN_VENDOR, tag, valueName);
	}


	/**
	 * Get the int value for a Radius tag and its value name string.
	 * 
	 * @param vendor
	 *            The ID of the vendor for the tag
	 * @param tag
	 *            The tag ID for which the value should be retrieved.
	 * @param valueName
	 *            The name of the value for which the ID should be retrieved.
	 * @return The value for the given value name string for the given tag.
	 */
	public static final int lookupValue(final int vendor, final int tag, final String valueName) {
		// -1 is the "not found" answer, so a value whose number is -1 cannot be told apart from a
		// miss.
		int result = -1;

		for (final RADIUSDictionary dict : getDictionaries()) {
			if ((result = dict.getIntValue(vendor, tag, valueName)) != -1) {
				break;
			}
		}

		return result;
	}


	/**
	 * Get the a list of all values for a base Radius tag.
	 * 
	 * @param tag
	 *            The tag for which the values should be retrieved.
	 * @return The array of values for a base Radius attribute.
	 */
	public static final String[] getAllValues(final int tag) {
		return getAllValues(UNKNOWN_VENDOR, tag);
	}


	/**
	 * Get the a list of all values for a Radius tag.
	 * 
	 * @param vendor
	 *            The ID of the vendor for the tag
	 * @param tag
	 *            The tag for which the values should be retrieved.
	 * @return The array of values for a base Radius attribute.
	 */
	public static final String[] getAllValues(final int vendor, final int tag) {
		// The tag is named under the given vendor, and that name is then looked up under the same
		// vendor. The first non-empty list wins, and a miss returns this empty array.
		String[] result = new String[0];

		for (final RADIUSDictionary dict : getDictionaries()) {
			final String name = dict.getName(vendor, tag);

			if (name != null) {
				if ((result = dict.getAllValueNames(vendor, name)).length > 0) {
					break;
				}
			}
		}

		return result;
	}


	/**
	 * Get data type for a base Radius tag.
	 * 
	 * @param tag
	 *            The tag for which the data type should be retrieved.
	 * @return The data type for the given base Radius tag.
	 */
	public static final int getDataType(final int tag) {
		return getDataType(UNKNOWN_VENDOR, tag);
	}


	/**
	 * Get the internal data type for a Radius tag.
	 * 
	 * @param vendor
	 *            The tag vendor ID for which the data type should be retrieved.
	 * @param tag
	 *            The tag for which the data type should be retrieved.
	 * @return The data type for the given Radius tag.
	 */
	public static final int getDataType(final int vendor, final int tag) {
		// A negative answer means this dictionary does not know the tag. When none knows it, the
		// last dictionary's negative answer is returned, or 0 when none is registered.
		int result = 0;

		for (final RADIUSDictionary dict : getDictionaries()) {
			if ((result = dict.getDataType(vendor, tag)) >= 0) {
				break;
			}
		}

		return result;
	}


	/**
	 * This method adds a dictionary to the registry. New dictionaries are used
	 * immediately.
	 * 
	 * @param dict
	 *            The dictionary that implements the RADIUSDictionary interface.
	 */
	public static final synchronized void addDictionary(final RADIUSDictionary dict) {
		// Match is decided by compareTo through binarySearch, not by identity. An already-matched
		// dictionary replaces the registered one only when it reports isLater over it.
		if (hasDictionary(dict)) {
			int index;
			RADIUSDictionary oldDict;

			// Only valid because hasDictionary has just refreshed sortedDictionaries.
			if ((index = Arrays.binarySearch(sortedDictionaries, dict)) >= 0 &&
				(oldDict = sortedDictionaries[index]).compareTo(dict) == 0 &&
				dict.isLater(oldDict)) {
				dictionarySet.remove(oldDict);
				dictionarySet.add(dict);
				dirty = true;
			}
		}

		else {
			dictionarySet.add(dict);
			dirty = true;
		}
	}


	/**
	 * Checks if the registry has a dictionary. Note that this does not mean
	 * that it has this particular dictionary. Some dictionaries can be later
	 * versions of an earlier one and get replaced when added, this function
	 * will return 'true' in those cases.
	 * 
	 * @param dict
	 *            The dictionary to check for.
	 * @return true if the dictionary is in the registry, else false.
	 */
	public static final boolean hasDictionary(final RADIUSDictionary dict) {
		// Refreshes the snapshot first, because binarySearch is only defined on a sorted array
		// that includes recent additions.
		getDictionaries();

		// Uses the natural ordering, so "has" means "compares equal to one registered", not "is
		// this instance".
		if (Arrays.binarySearch(sortedDictionaries, dict) >= 0) {
			return true;
		}

		return false;
	}


	/**
	 * This method returns the array of all Dictionaries registered with
	 * DictionaryRegistry.
	 * 
	 * @return The array of registered dictionaries.
	 */
	public static RADIUSDictionary[] getDictionaries() {
		// toArray, size and sort run under the set's lock, so no concurrent add can change the
		// count mid-copy.
		synchronized (dictionarySet) {
			if (dirty) {
				sortedDictionaries = dictionarySet.toArray(new RADIUSDictionary[dictionarySet.size()]);
				// Arrays.sort needs RADIUSDictionary to be Comparable. Otherwise it throws
				// ClassCastException once two or more are registered.
				Arrays.sort(sortedDictionaries);
			}
		}

		// This is the registry's own array, not a copy. Reordering or overwriting it changes what
		// every later lookup sees.
		return sortedDictionaries;
	}


	/**
	 * This method gets the vendor ID for a vendor given its name.
	 * 
	 * @param name
	 *            The vendor name for which to retrieve the ID.
	 * @return The vendor ID or 0 if the vendor is unknown.
	 */
	public static final int getVendor(final String name) {
		// Scans the hash set, not the sorted snapshot. When several dictionaries know a name,
		// which one answers is not set by sort order. 0 means unknown vendor.
		int value = 0;

		synchronized (dictionarySet) {
			for (final RADIUSDictionary dict : dictionarySet) {
				if ((value = dict.getVendorId(name)) != 0) {
					break;
				}
			}
		}

		return value;
	}


	/**
	 * Gets the vendor name for a vendorId. It will scan the registered
	 * dictionaries and return the name of the vendor from the first one where
	 * it finds it. If the vendor id is not found, return null.
	 * 
	 * @param vendorId
	 *            The vendor Id for which we want the name
	 * @return The name of the vendor, or null if not found
	 */
	public static final String getVendor(final int vendorId) {
		String result = null;

		// Hash-set order as in getVendor(String). Null when no dictionary knows the ID.
		synchronized (dictionarySet) {
			for (final RADIUSDictionary dict : dictionarySet) {
				if ((result = dict.getVendorName(vendorId)) != null) {
					break;
				}
			}
		}

		return result;
	}


	/**
	 * This method gets the encryption type for a particular vendor id and base
	 * Radius tag.
	 * 
	 * @param vendorId
	 *            The vendor ID for the tag.
	 * @param tag
	 *            The tag for which to retrieve the encryption type
	 * @return The encryption type for the base tag.
	 */
	public static final int getEncryptionType(final int vendorId, final int tag) {
		// As in getDataType, a negative answer means "not here". If every dictionary misses, the
		// last dictionary's negative answer is returned, or 0 with none.
		int result = 0;

		synchronized (dictionarySet) {
			for (final RADIUSDictionary dict : dictionarySet) {
				if ((result = dict.getEncryptionType(vendorId, tag)) >= 0) {
					break;
				}
			}
		}

		return result;
	}


	/**
	 * This method gets the encryption type for a particular base Radius tag.
	 * 
	 * @param tag
	 *            The tag for which to retrieve the encryption type
	 * @return The encryption type for the base tag.
	 */
	public static final int getEncryptionType(final int tag) {
		int result = 0;

		synchronized (dictionarySet) {
			for (final RADIUSDictionary dict : dictionarySet) {
				if ((result = dict.getEncryptionType(tag)) >= 0) {
					break;
				}
			}
		}

		return result;
	}


	/**
	 * Helper function to create Vendor specific attributes
	 * 
	 * @param vendor
	 * @param tagName
	 * @param value
	 * @return The VendorSpecific attribute
	 */
	public static final Attribute createVendorSpecific(
		final String vendor,
		final String tagName,
		final byte[] value) {
		// An unknown vendor name gives 0 (UNKNOWN_VENDOR), and an unknown tag name gives tag 0.
		// Neither case throws.
		final int vendorID = getVendor(vendor);

		final VendorSpecific vs = new VendorSpecific(vendorID);
		vs.add(lookupTag(vendorID, tagName), value);
		return vs.getAttribute();
	}


	/**
	 * Helper function to create Vendor specific attributes
	 * 
	 * @param vendor
	 * @param tagName
	 * @param valueName
	 * @param value
	 * @return The VendorSpecific attribute
	 */
	public static final Attribute createVendorSpecific(
		final String vendor,
		final String tagName,
		final String valueName,
		final byte[] value) {
		final int vendorID = getVendor(vendor);

		final VendorSpecific vs = new VendorSpecific(vendorID);
		vs.add(lookupTag(vendorID, tagName), value);
		return vs.getAttribute();
	}


	/**
	 * This method gets one of the registered dictionaries that is associated
	 * with the given vendor. There can be more than one.
	 * 
	 * @param vendorId
	 *            The vendorId for which the dictionary is requested.
	 * @return The dictionary
	 */
	public static final RADIUSDictionary getVendorDictionary(final int vendorId) {
		// Returns the first match in sort order, or null when no dictionary lists the vendor.
		for (final RADIUSDictionary dict : getDictionaries()) {
			for (final int dictVendor : dict.getVendorIds()) {
				if (dictVendor == vendorId) {
					return dict;
				}
			}
		}

		return null;
	}


	public static final String[] listDictionaries() {
		String[] result;

		// The lock is held for size and iteration together, so the array length matches the number
		// of names written. Entries come in hash order.
		synchronized (dictionarySet) {
			result = new String[dictionarySet.size()];

			int index = 0;

			for (final RADIUSDictionary dict : dictionarySet) {
				result[index++] = dict.getClass().getName();
			}
		}

		return result;
	}
}
