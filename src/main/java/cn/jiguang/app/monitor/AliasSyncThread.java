/*
 * Runs on a background thread to compare a cached list of details with the current ReportItem list
 * and pass the differences to ConfigParser.saveAliases. run reads the private cache file. If there
 * is none, it seeds the file from ReportItemReader.load; otherwise, when ConnectionManager reports
 * online, it stores the current time in shared preferences, splits the cache into a set and diffs
 * it in syncAliases. syncAliases then rewrites the cache from the current list through persistList
 * and writeCache. The file name, charset, separator and all log text come from the strings table
 * that stringBlock fills once at class load. Two static locks serialize whole runs and file writes
 * across all instances.
 */
package cn.jiguang.app.monitor;

import android.content.Context;

import cn.jiguang.api.MultiSpHelper;
import cn.jiguang.core.SdkConfig;
import cn.jiguang.core.connection.ConnectionManager;
import cn.jiguang.log.Logger;
import cn.jiguang.utils.JsonBuilder;
import cn.jiguang.utils.StringUtils;
import cn.jiguang.state.ConfigParser;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AliasSyncThread extends Thread {
    /**
     * Filled once during static initialization; strings[1] is the cache file name, strings[6] the
     * charset name, strings[9] the log tag and strings[18] the separator, which split reads as a
     * regular expression.
     */
    private static final String[] strings = stringBlock();
    private Context context;
    /**
     * Value to leave out of the diff; an empty or null value disables every alias-specific branch
     * in syncAliases.
     */
    private String alias;
    /**
     * Static, so two instances never interleave their read, compare and rewrite of the cache
     * inside run.
     */
    private static final Object cacheLock = new Object();
    /**
     * Static guard around the file write, shared by every caller of writeCache.
     */
    private static final Object fileLock = new Object();

    public AliasSyncThread(Context context, String newestAlias) {
        this.context = context;
        this.alias = newestAlias;
    }

    /**
     * Returns null when the context is null, the file does not exist yet (openFileInput throws
     * FileNotFoundException), reading fails, the charset is unsupported or the decoded text is
     * empty; run treats every null the same as a missing cache.
     */
    private static String readCache(Context context) {
        if (context == null) {
            Logger.warn(strings[9], strings[8]);
            return null;
        }
        FileInputStream fileInputStream = null;

        try {
            fileInputStream = context.openFileInput(strings[1]);
            byte[] arr = new byte[fileInputStream.available() + 1];
            // A single read call sized from available() is all that is attempted; the stream is
            // closed in the finally block on every path.
            fileInputStream.read(arr);

            try {
                String content = new String(arr, strings[6]);
                if (StringUtils.isEmpty(content)) {
                    Logger.debug(strings[9], strings[20]);
                    return null;
                } else {
                    return content;
                }
            } catch (UnsupportedEncodingException e) {
                Logger.debug(strings[9], strings[21] + e.getMessage());
            }
        } catch (FileNotFoundException e) {
            Logger.debug(strings[9], strings[23] + e.getMessage());
            return null;
        } catch (IOException e) {
            Logger.debug(strings[9], strings[22] + e.getMessage());
            return null;
        } finally {
            ConfigParser.closeQuietly(fileInputStream);
        }

        return null;
    }

    /**
     * Duplicate entries collapse in the HashSet. A null input returns null, which syncAliases
     * reports as an empty set and handles without writing anything.
     */
    private static HashSet<String> splitToSet(String value) {
        if (value == null) {
            Logger.verbose(strings[9], strings[19]);
            return null;
        } else {
            value = value.replace("", "");
            String[] parts = value.split(strings[18]);
            HashSet<String> set = new HashSet<>();
            String[] array = parts;

            for (String val : array) {
                set.add(val);
            }

            return set;
        }
    }

    /**
     * Joins each item's detail with the separator and no trailing separator, so [x, y, z] becomes
     * x, sep, y, sep, z, which is the format splitToSet parses back. A null or empty list writes
     * nothing, so any older cache file stays in place.
     */
    private void persistList(ArrayList<ReportItem> items) {
        if (items != null && !items.isEmpty()) {
            StringBuilder builder = new StringBuilder();

            for (int i = 0; i < items.size(); ++i) {
                builder.append(items.get(i).detail);
                if (i != items.size() - 1) {
                    builder.append(strings[18]);
                }
            }

            Logger.debug(strings[9], strings[24] + builder.toString());
            if (writeCache(this.context, builder.toString())) {
                Logger.debug(strings[9], strings[25]);
            }
        } else {
            Logger.verbose(strings[9], strings[26]);
        }
    }

    /**
     * Diffs the cached set against the freshly loaded list. Example with the cache holding a and
     * b, the current list holding b and c, and no alias: b is removed from both sides, so
     * fromAlias(a) and fromReportItem(c) are saved, and the cache is rewritten as b and c.
     */
    private void syncAliases(HashSet<String> set) {
        if (this.context == null) {
            Logger.warn(strings[9], strings[8]);
        } else {
            if (set != null && !set.isEmpty()) {
                Logger.debug(strings[9], strings[12] + set.size());
                JSONArray aliasesList = new JSONArray();
                ArrayList<ReportItem> reportItems = ReportItemReader.load(this.context, true);
                ArrayList<ReportItem> cachedReportItems = new ArrayList<>();
                // Working copy, so items can be dropped while the loop walks the untouched
                // reportItems list.
                cachedReportItems.addAll(reportItems);

                for (ReportItem reportItem : reportItems) {
                    // An entry found on both sides is unchanged, so it leaves both the set and the
                    // copy; ArrayList.remove drops the first element equal to the item.
                    if (set.remove(reportItem.detail)) {
                        cachedReportItems.remove(reportItem);
                    }

                    // The alias is never reported as new, even if it is not in the cache.
                    if (!StringUtils.isEmpty(this.alias) && reportItem.detail.equals(this.alias)) {
                        cachedReportItems.remove(reportItem);
                    }
                }

                if (!StringUtils.isEmpty(this.alias)) {
                    // Also removed after the loop in case the alias exists only in the cache and
                    // so never matched an item above.
                    set.remove(this.alias);
                }

                Logger.debug(strings[9], strings[13] + set.toString() + strings[11] + cachedReportItems.toString());

                // Whatever is left in set was cached but not found in the current list.
                for (String string : set) {
                    JSONObject obj = JsonBuilder.fromAlias(string);
                    if (obj != null) {
                        aliasesList.put(obj);
                    }
                }

                // Whatever is left here is current but was not in the cache.
                for (ReportItem reportItem : cachedReportItems) {
                    JSONObject obj = JsonBuilder.fromReportItem(reportItem.detail);
                    if (obj != null) {
                        aliasesList.put(obj);
                    }
                }

                if (aliasesList.length() > 0) {
                    ConfigParser.saveAliases(this.context, aliasesList);
                }

                // A non-empty alias forces the rewrite even when no difference was found. The full
                // current list is stored, not the reduced copy.
                if (aliasesList.length() > 0 || !StringUtils.isEmpty(this.alias)) {
                    this.persistList(reportItems);
                }
            } else {
                Logger.warn(strings[9], strings[14]);
            }
        }
    }

    /**
     * Returns true only when the whole string was written. Mode 0 is Context.MODE_PRIVATE, which
     * replaces the file's contents. A null context or null string returns false without touching
     * the file.
     */
    private static boolean writeCache(Context context, String cacheString) {
        if (context == null) {
            Logger.warn(strings[9], strings[8]);
            return false;
        } else {
            synchronized (fileLock) {
                if (cacheString != null) {
                    try {
                        Logger.verbose(strings[9], strings[5] + cacheString);
                    } catch (Exception e) {
                        Logger.debug(strings[9], strings[10], e);
                    }
                    FileOutputStream fos = null;
                    try {
                        fos = context.openFileOutput(strings[1], 0);
                        fos.write(cacheString.getBytes(strings[6]));
                    } catch (FileNotFoundException e) {
                        Logger.debug(strings[9], strings[0] + e.getMessage());
                        return false;
                    }  catch (UnsupportedEncodingException e) {
                        Logger.debug(strings[9], strings[7] + e.getMessage());
                        return false;
                    }  catch (IOException e) {
                        Logger.debug(strings[9], strings[3] + e.getMessage());
                        return false;
                    } catch (NullPointerException e) {
                        Logger.debug(strings[9], strings[2] + e.getMessage());
                        return false;
                    } finally {
                        // closeQuietly runs even after a failure, and a failure while closing does
                        // not change the returned result.
                        ConfigParser.closeQuietly(fos);
                    }

                    return true;
                } else {
                    Logger.debug(strings[9], strings[4]);
                    return false;
                }
            }
        }
    }

    @Override
    public final void run() {
        try {
            // The whole read, compare and rewrite runs under the static lock, so a second thread
            // waits until the first has written its new cache.
            synchronized (cacheLock) {
                if (context == null) {
                    Logger.warn(strings[9], strings[8]);
                } else {
                    String cacheString = readCache(this.context);
                    Logger.debug(strings[9], strings[17] + cacheString);
                    if (cacheString == null) {
                        // With no cache, nothing is reported; the current list only becomes the
                        // baseline for the next run.
                        persistList(ReportItemReader.load(context, true));
                    } else if (ConnectionManager.isOnline()) {
                        // The timestamp is written only on the online path, before the diff, so it
                        // is recorded even if syncAliases later throws.
                        MultiSpHelper.commitLong(SdkConfig.context, strings[15], System.currentTimeMillis());
                        HashSet<String> set = splitToSet(cacheString);
                        syncAliases(set);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.debug(strings[9], strings[16] + e.getMessage());
        }

    }

    /**
     * Each loop pass decodes temp and stores it at strings[offset + 1], then moves offset on by
     * one. offset starts at -1, so the default case fills index 0 and sets offset to 0, and cases
     * 0 through 24 fill indexes 1 through 25. Case 25 fills index 26 and returns, so all 27 slots
     * are set in order.
     */
    private static String[] stringBlock() {
        String[] strings = new String[27];
        String temp = "";
        char[] chars;
        char temp1;
        int length;
        int offset = -1;
        while (true) {
            chars = temp.toCharArray();
            length = chars.length;
            int i = 0;
            // XOR every char with a key that repeats every five positions
            do {
                temp1 = chars[i];
                // Default used when i % 5 is 4; for example position 7 gives 7 % 5 = 2, so that
                // char is XORed with 4.
                char pad = 125;
                switch (i % 5) {
                    case 0 :
                        pad = 77;
                        break;

                    case 1 :
                        pad = 119;
                        break;
                    case 2 :
                        pad = 4;
                        break;
                    case 3 :
                        pad = 4;
                        break;
                }

                chars[i] = (char) (temp1 ^ pad);
                i++;
            } while (i < length);

            // intern makes each decoded entry the shared pooled instance of its text.
            String prevTemp = new String(chars).intern();
            switch (offset) {
                case 0 :
                    strings[offset + 1] = prevTemp;
                    temp = "";
                    offset = 1;
                    break;
                case 1 :
                    strings[offset + 1] = prevTemp;
                    temp = "";
                    offset = 2;
                    break;
                case 2 :
                    strings[offset + 1] = prevTemp;
                    temp = "";
                    offset = 3;
                    break;
                case 3 :
                    strings[offset + 1] = prevTemp;
                    temp = "";
                    offset = 4;
                    break;
                case 4 :
                    strings[offset + 1] = prevTemp;
                    temp = "";
                    offset = 5;
                    break;
                case 5 :
                    strings[offset + 1] = prevTemp;
                    temp = "";
                    offset = 6;
                    break;
                case 6 :
                    strings[offset + 1] = prevTemp;
                    temp = "";
                    offset = 7;
                    break;
                case 7 :
                    strings[offset + 1] = prevTemp;
                    temp = "";
                    offset = 8;
                    break;
                case 8 :
                    strings[offset + 1] = prevTemp;
                    temp = "";
                    offset = 9;
                    break;
                case 9 :
                    strings[offset + 1] = prevTemp;
                    temp = "";
                    offset = 10;
                    break;
                case 10 :
                    strings[offset + 1] = prevTemp;
                    temp = "";
                    offset = 11;
                    break;
                case 11 :
                    strings[offset + 1] = prevTemp;
                    temp = "";
                    offset = 12;
                    break;
                case 12 :
                    strings[offset + 1] = prevTemp;
                    temp = "";
                    offset = 13;
                    break;
                case 13 :
                    strings[offset + 1] = prevTemp;
                    temp = "";
                    offset = 14;
                    break;
                case 14 :
                    strings[offset + 1] = prevTemp;
                    temp = "";
                    offset = 15;
                    break;
                case 15 :
                    strings[offset + 1] = prevTemp;
                    temp = "";
                    offset = 16;
                    break;
                case 16 :
                    strings[offset + 1] = prevTemp;
                    temp = "";
                    offset = 17;
                    break;
                case 17 :
                    strings[offset + 1] = prevTemp;
                    temp = "";
                    offset = 18;
                    break;
                case 18 :
                    strings[offset + 1] = prevTemp;
                    temp = "";
                    offset = 19;
                    break;
                case 19 :
                    strings[offset + 1] = prevTemp;
                    temp = "";
                    offset = 20;
                    break;
                case 20 :
                    strings[offset + 1] = prevTemp;
                    temp = "";
                    offset = 21;
                    break;
                case 21 :
                    strings[offset + 1] = prevTemp;
                    temp = "";
                    offset = 22;
                    break;
                case 22 :
                    strings[offset + 1] = prevTemp;
                    temp = "";
                    offset = 23;
                    break;
                case 23 :
                    strings[offset + 1] = prevTemp;
                    temp = "";
                    offset = 24;
                    break;
                case 24 :
                    strings[offset + 1] = prevTemp;
                    temp = "";
                    offset = 25;
                    break;
                case 25 :
                    strings[offset + 1] = prevTemp;
                    return strings;

                default :
                    strings[offset + 1] = prevTemp;
                    temp = "";
                    offset = 0;
                    break;
            }
        }
    }
}
