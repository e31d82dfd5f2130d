package com.brilafen.radclient4.dictionary;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A table of attribute names, numbers, data types and value names, grouped by vendor (0 for the
 * standard attributes). Subclasses fill it in their constructor: setVendorId picks the vendor that
 * the following add, setSymbolicIntValue, setTunnel and setEncryptionType calls file under.
 * <p/>
 * Dictionaries are ordered by class name, which is how DictionaryRegistry tells whether it already
 * holds one and in which order it asks them.
 */
public abstract class RADIUSDictionary implements Comparable<RADIUSDictionary> {

	/**
	 * Attribute name to number, number to name, number to data type and number to encryption
	 * type, each keyed by vendor.
	 */
	private final Map<Integer, Map<String, Integer>> tags = new HashMap<Integer, Map<String, Integer>>();
	private final Map<Integer, Map<Integer, String>> names = new HashMap<Integer, Map<Integer, String>>();
	private final Map<Integer, Map<Integer, Integer>> dataTypes = new HashMap<Integer, Map<Integer, Integer>>();
	private final Map<Integer, Map<Integer, Integer>> encryptionTypes = new HashMap<Integer, Map<Integer, Integer>>();
	/**
	 * Value names of each attribute, keyed by vendor and attribute number, in the order added.
	 */
	private final Map<Integer, Map<Integer, Map<String, Integer>>> values = new HashMap<Integer, Map<Integer, Map<String, Integer>>>();
	private final Map<String, Integer> vendorIds = new HashMap<String, Integer>();
	private final Map<Integer, String> vendorNames = new HashMap<Integer, String>();

	private int vendorId = DictionaryRegistry.UNKNOWN_VENDOR;

	protected final void setVendorId(final int vendorId) {
		this.vendorId = vendorId;
	}

	protected final void addVendor(final String name, final int id) {
		vendorIds.put(name, id);
		vendorNames.put(id, name);
	}

	/**
	 * Files an attribute under the current vendor.
	 */
	protected final void add(final String name, final int tag, final int dataType) {
		inner(tags, vendorId).put(name, tag);
		inner(names, vendorId).put(tag, name);
		inner(dataTypes, vendorId).put(tag, dataType);
	}

	/**
	 * Names a value of an attribute already added under the current vendor.
	 */
	protected final void setSymbolicIntValue(final String attributeName, final String valueName, final int value) {
		final Integer tag = inner(tags, vendorId).get(attributeName);
		if (tag != null) {
			Map<String, Integer> attributeValues = inner(values, vendorId).get(tag);
			if (attributeValues == null) {
				inner(values, vendorId).put(tag, attributeValues = new LinkedHashMap<String, Integer>());
			}
			attributeValues.put(valueName, value);
		}
	}

	/**
	 * Marks an attribute of the current vendor as a tunnel attribute (RFC 2868).
	 */
	protected final void setTunnel(final int tag) {
		final Integer type = inner(dataTypes, vendorId).get(tag);
		inner(dataTypes, vendorId).put(tag, (type == null ? 0 : type) | DictionaryRegistry.TUNNEL);
	}

	protected final void setEncryptionType(final int tag, final int encryptionType) {
		inner(encryptionTypes, vendorId).put(tag, encryptionType);
	}

	private static <V> Map<Integer, V> inner(final Map<Integer, Map<Integer, V>> map, final int vendor) {
		Map<Integer, V> result = map.get(vendor);
		if (result == null) {
			map.put(vendor, result = new HashMap<Integer, V>());
		}
		return result;
	}

	private static Map<String, Integer> inner(final Map<Integer, Map<String, Integer>> map, final Integer vendor) {
		Map<String, Integer> result = map.get(vendor);
		if (result == null) {
			map.put(vendor, result = new HashMap<String, Integer>());
		}
		return result;
	}

	/**
	 * The name of the attribute, or null.
	 */
	public String getName(final int vendor, final int tag) {
		final Map<Integer, String> map = names.get(vendor);
		return map == null ? null : map.get(tag);
	}

	public String getName(final int tag) {
		return getName(DictionaryRegistry.UNKNOWN_VENDOR, tag);
	}

	/**
	 * The number of the attribute, or 0 when the name is unknown.
	 */
	public int getTag(final int vendor, final String name) {
		final Map<String, Integer> map = tags.get(vendor);
		final Integer tag = map == null ? null : map.get(name);
		return tag == null ? 0 : tag;
	}

	/**
	 * The name of an attribute's value, or null.
	 */
	public String getValueName(final int vendor, final int tag, final int value) {
		final Map<String, Integer> attributeValues = valuesOf(vendor, tag);
		for (Map.Entry<String, Integer> entry : attributeValues.entrySet()) {
			if (entry.getValue() == value) {
				return entry.getKey();
			}
		}
		return null;
	}

	public String getValueName(final int tag, final int value) {
		return getValueName(DictionaryRegistry.UNKNOWN_VENDOR, tag, value);
	}

	/**
	 * The number of an attribute's named value, or -1.
	 */
	public int getIntValue(final int vendor, final int tag, final String valueName) {
		final Integer value = valuesOf(vendor, tag).get(valueName);
		return value == null ? -1 : value;
	}

	/**
	 * The value names of the named attribute, in the order added; empty when there are none.
	 */
	public String[] getAllValueNames(final int vendor, final String name) {
		final int tag = getTag(vendor, name);
		final List<String> result = new ArrayList<String>(valuesOf(vendor, tag).keySet());
		return result.toArray(new String[0]);
	}

	private Map<String, Integer> valuesOf(final int vendor, final int tag) {
		final Map<Integer, Map<String, Integer>> map = values.get(vendor);
		final Map<String, Integer> attributeValues = map == null ? null : map.get(tag);
		return attributeValues == null ? new HashMap<String, Integer>() : attributeValues;
	}

	/**
	 * The data type bits of the attribute (DictionaryRegistry.INTEGER and so on), or -1 when the
	 * attribute is unknown here.
	 */
	public int getDataType(final int vendor, final int tag) {
		final Map<Integer, Integer> map = dataTypes.get(vendor);
		final Integer type = map == null ? null : map.get(tag);
		return type == null ? -1 : type;
	}

	/**
	 * The encryption type of the attribute, 0 for none, or -1 when the attribute is unknown here.
	 */
	public int getEncryptionType(final int vendor, final int tag) {
		if (getDataType(vendor, tag) < 0) {
			return -1;
		}
		final Map<Integer, Integer> map = encryptionTypes.get(vendor);
		final Integer type = map == null ? null : map.get(tag);
		return type == null ? 0 : type;
	}

	public int getEncryptionType(final int tag) {
		return getEncryptionType(DictionaryRegistry.UNKNOWN_VENDOR, tag);
	}

	/**
	 * The id of the named vendor, or 0.
	 */
	public int getVendorId(final String name) {
		final Integer id = vendorIds.get(name);
		return id == null ? 0 : id;
	}

	/**
	 * The name of the vendor, or null.
	 */
	public String getVendorName(final int id) {
		return vendorNames.get(id);
	}

	/**
	 * The vendors that have attributes here.
	 */
	public int[] getVendorIds() {
		final int[] result = new int[dataTypes.size()];
		int index = 0;
		for (Integer id : dataTypes.keySet()) {
			result[index++] = id;
		}
		return result;
	}

	/**
	 * Whether this dictionary replaces the given one of the same kind. Subclasses that come in
	 * versions override it.
	 */
	public boolean isLater(final RADIUSDictionary other) {
		return false;
	}

	@Override
	public int compareTo(final RADIUSDictionary other) {
		return getClass().getName().compareTo(other.getClass().getName());
	}
}
