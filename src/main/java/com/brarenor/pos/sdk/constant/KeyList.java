/*
 * Keeps three process-wide maps from tag strings to lists of string values, which callers fill
 * through the synchronized add methods and read through the getters. On its first call each add
 * method creates its map with one empty list per tag it accepts, then appends the incoming values
 * under matching tags and skips any other key. The clear methods empty those lists but keep the
 * map and its tags, so later adds still find them. The maps are static, so the singleton and the
 * static getters share the same data, and before the first add each getter returns null.
 */
package com.brarenor.pos.sdk.constant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

//保存所有的公钥信息
public class KeyList {

	// 单例
	private static KeyList instance = null;
	private static HashMap<String, ArrayList<String>> publickeyKeyindex = null;
	private static HashMap<String, ArrayList<String>> paramterKeyindex = null;
	private static HashMap<String, ArrayList<String>> IcPublicKey = null;

	private KeyList() {

	}

	public static HashMap<String, ArrayList<String>> getPublickeyKeyindex() {
		return publickeyKeyindex;
	}

	public static HashMap<String, ArrayList<String>> getParamterKeyindex() {
		return paramterKeyindex;
	}

	public static HashMap<String, ArrayList<String>> getIcPublicKey() {
		return IcPublicKey;
	}

	/**
	 * Lazy singleton. The lock makes concurrent first calls still create only one instance. The
	 * instance holds no fields of its own.
	 */
	public synchronized static KeyList getInstance() {
		if (instance == null) {
			instance = new KeyList();
		}
		return instance;
	}

	// 传入一个ICparameter集合并添加
	public synchronized void addIcPublicKey(HashMap<String, String> IcPuList) {
		// First call only: builds the map with eight empty lists, one per accepted tag, so the
		// appends below can assume every list exists.
		if (IcPublicKey == null) {
			IcPublicKey = new HashMap<String, ArrayList<String>>();

			ArrayList<String> tempList6 = new ArrayList<String>();
			ArrayList<String> tempList7 = new ArrayList<String>();
			ArrayList<String> tempList8 = new ArrayList<String>();
			ArrayList<String> tempList9 = new ArrayList<String>();
			ArrayList<String> tempListA = new ArrayList<String>();
			ArrayList<String> tempListB = new ArrayList<String>();
			ArrayList<String> tempListC = new ArrayList<String>();
			ArrayList<String> tempListD = new ArrayList<String>();

			IcPublicKey.put("9F06", tempList6);
			IcPublicKey.put("9F22", tempList7);
			IcPublicKey.put("DF06", tempList8);
			IcPublicKey.put("DF07", tempList9);
			IcPublicKey.put("DF02", tempListA);
			IcPublicKey.put("DF04", tempListB);
			IcPublicKey.put("DF03", tempListC);
			IcPublicKey.put("DF05", tempListD);

		}

		// The input keys are unique, so each call adds at most one value per tag. For example,
		// {9F06:a, 9F22:b} followed by {9F06:c} leaves 9F06=[a,c], 9F22=[b] and the other six
		// lists empty, so the lists can end up with different lengths.
		Iterator<Map.Entry<String, String>> hashIt = IcPuList.entrySet()
				.iterator();
		while (hashIt.hasNext()) {
			Map.Entry<String, String> hashEntry = hashIt.next();

			// A key that matches no case is dropped without error. A null key makes the String
			// switch throw NullPointerException.
			switch (hashEntry.getKey()) {
			case "9F06":
				IcPublicKey.get("9F06").add(hashEntry.getValue());
				break;
			case "9F22":
				IcPublicKey.get("9F22").add(hashEntry.getValue());
				break;
			case "DF06":
				IcPublicKey.get("DF06").add(hashEntry.getValue());
				break;
			case "DF07":
				IcPublicKey.get("DF07").add(hashEntry.getValue());
				break;
			case "DF02":
				IcPublicKey.get("DF02").add(hashEntry.getValue());
				break;
			case "DF04":
				IcPublicKey.get("DF04").add(hashEntry.getValue());
				break;
			case "DF03":
				IcPublicKey.get("DF03").add(hashEntry.getValue());
				break;
			case "DF05":
				IcPublicKey.get("DF05").add(hashEntry.getValue());
				break;
			}
		}

	}

	/**
	 * Unlike addIcPublicKey, each entry already carries a list, and addAll appends all of its
	 * values in order. Only three tags are accepted.
	 */
	public synchronized void addpublicKeyIndex(
			HashMap<String, ArrayList<String>> keyIndexList) {
		if (publickeyKeyindex == null) {
			publickeyKeyindex = new HashMap<String, ArrayList<String>>();

			ArrayList<String> tempList6 = new ArrayList<String>();
			ArrayList<String> tempList7 = new ArrayList<String>();
			ArrayList<String> tempList8 = new ArrayList<String>();

			publickeyKeyindex.put("9F06", tempList6);
			publickeyKeyindex.put("9F22", tempList7);
			publickeyKeyindex.put("DF05", tempList8);

		}

		Iterator<Map.Entry<String, ArrayList<String>>> publickeyIt = keyIndexList
				.entrySet().iterator();
		while (publickeyIt.hasNext()) {
			Map.Entry<String, ArrayList<String>> publickeyEntry = publickeyIt
					.next();

			switch (publickeyEntry.getKey()) {
			case "9F06":
				publickeyKeyindex.get("9F06").addAll(publickeyEntry.getValue());
				break;
			case "9F22":
				publickeyKeyindex.get("9F22").addAll(publickeyEntry.getValue());
				break;
			case "DF05":
				publickeyKeyindex.get("DF05").addAll(publickeyEntry.getValue());
				break;

			}
		}
	}

	// 返回全局的publicKetIndex数据
	public HashMap<String, ArrayList<String>> getpublicKeyindex() {
		// Returns the shared map itself, so any change a caller makes to it or to its lists alters
		// the global data.
		return publickeyKeyindex;
	}

	// 清除publicKeyindex数据
	public void clearpublickeyKeyindex() {

		// Empties the lists in place rather than removing the tags, so the add method's lazy setup
		// is not needed again.
		if (publickeyKeyindex != null) {
			if (publickeyKeyindex.get("9F06") != null) {
				publickeyKeyindex.get("9F06").clear();
			}
			if (publickeyKeyindex.get("9F22") != null) {
				publickeyKeyindex.get("9F22").clear();
			}
			if (publickeyKeyindex.get("DF05") != null) {
				publickeyKeyindex.get("DF05").clear();
			}

		}

	}

	/**
	 * Same merge as addpublicKeyIndex, but into the separate paramterKeyindex map. Its first call
	 * creates that map independently.
	 */
	public synchronized void addparamterKeyindex(
			HashMap<String, ArrayList<String>> keyIndexList) {
		if (paramterKeyindex == null) {
			paramterKeyindex = new HashMap<String, ArrayList<String>>();

			ArrayList<String> tempList6 = new ArrayList<String>();
			ArrayList<String> tempList7 = new ArrayList<String>();
			ArrayList<String> tempList8 = new ArrayList<String>();

			paramterKeyindex.put("9F06", tempList6);
			paramterKeyindex.put("9F22", tempList7);
			paramterKeyindex.put("DF05", tempList8);

		}

		Iterator<Map.Entry<String, ArrayList<String>>> publickeyIt = keyIndexList
				.entrySet().iterator();
		while (publickeyIt.hasNext()) {
			Map.Entry<String, ArrayList<String>> publickeyEntry = publickeyIt
					.next();

			switch (publickeyEntry.getKey()) {
			case "9F06":
				paramterKeyindex.get("9F06").addAll(publickeyEntry.getValue());
				break;
			case "9F22":
				paramterKeyindex.get("9F22").addAll(publickeyEntry.getValue());
				break;
			case "DF05":
				paramterKeyindex.get("DF05").addAll(publickeyEntry.getValue());
				break;

			}
		}
	}

	// 返回全局的paramterKeyindex数据
	public HashMap<String, ArrayList<String>> getparamterKeyindex() {
		return paramterKeyindex;
	}

	// 清除paramterKeyindex数据
	public void clearparamterKeyindex() {
		// Does nothing if no parameter add has run yet. Otherwise it empties each tag's list and
		// keeps the keys.
		if (paramterKeyindex != null) {
			if (paramterKeyindex.get("9F06") != null) {
				paramterKeyindex.get("9F06").clear();
			}
			if (paramterKeyindex.get("9F22") != null) {
				paramterKeyindex.get("9F22").clear();
			}
			if (paramterKeyindex.get("DF05") != null) {
				paramterKeyindex.get("DF05").clear();
			}

		}
	}

}
