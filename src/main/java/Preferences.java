/*
 * Holds string, integer, boolean and string-vector settings in one in-memory table, loaded from a
 * record store when the singleton is first requested. Integers and booleans are kept as strings
 * and vectors as Vector objects, all keyed by name. save serializes the whole table as one record,
 * replacing the record store each time; in this class only setFirstRunDone calls it, so other
 * changes stay in memory until then. A missing record leaves the table empty.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class Preferences {

    /**
     * Created by the first getInstance call, which loads the stored record at that moment.
     */
    private static Preferences instance = null;

    /**
     * Used as the key of the first-run flag inside the table, not as a record store name.
     */
    private static String storeName = "wlib-fs";

    /**
     * Name of the record store that holds the serialized table.
     */
    private static String prefsRecord = "wlib.prefs";

    /**
     * Marks vector entries in the stored data; load strips it again so callers see the plain key.
     */
    private static String vectorKeyPrefix = "wlib.VectorKey:";

    private static String falseValue = "0";

    private static String trueValue = "1";

    /**
     * Values are either String or Vector, and getters cast to the type they expect, so reading a
     * key with the wrong getter throws ClassCastException.
     */
    private Hashtable prefs;

    /**
     * In this class keyOrder is only filled by load and written back unchanged by save.
     */
    private Vector keyOrder;

    public static Preferences getInstance() {
        if (instance == null) {
            instance = new Preferences();
        }
        return instance;
    }

    public final void setFirstRunDone() {
        // Any value sets the flag, since isFirstRun checks only that the key exists; this call
        // also persists the whole table.
        prefs.put(storeName, "NO");
        save();
    }

    public final boolean isFirstRun() {
        return prefs.get(storeName) == null;
    }

    public final void putBoolean(boolean value, String key) {
        String prefValue;
        if (value) {
            prefValue = trueValue;
        } else {
            prefValue = falseValue;
        }
        prefs.put(key, prefValue);
    }

    public final void putInt(int value, String key) {
        prefs.put(key, Integer.toString(value));
    }

    /**
     * Hashtable.put throws NullPointerException for a null value, so a null string cannot be
     * stored.
     */
    public final void putString(String value, String key) {
        prefs.put(key, value);
    }

    public final void putVector(Vector v, String key) {
        prefs.put(key, v);
    }

    private Boolean getBooleanOrNull(String key) {
        String prefValue = (String) prefs.get(key);
        if (prefValue == null) {
            return null;
        }
        // Only the false marker reads as false; any other stored string, such as one written by
        // putString, reads as true.
        if (prefValue.equals(falseValue)) {
            return new Boolean(false);
        } else {
            return new Boolean(true);
        }
    }

    private Integer getIntegerOrNull(String key) {
        String prefValue = (String) prefs.get(key);
        if (prefValue == null) {
            return null;
        } else {
            // parseInt throws NumberFormatException when the key holds a non-numeric string.
            return new Integer(Integer.parseInt(prefValue));
        }
    }

    public final String getString(String key) {
        return (String) prefs.get(key);
    }

    public final Vector getVector(String key) {
        return (Vector) prefs.get(key);
    }

    public final int getInt(String key, int def) {
        Integer i = getIntegerOrNull(key);
        if (i == null) {
            return def;
        } else {
            return i.intValue();
        }
    }

    public final boolean getBoolean(String key, boolean def) {
        Boolean b = getBooleanOrNull(key);
        if (b == null) {
            return def;
        } else {
            return b.booleanValue();
        }
    }

    public final String getStringOrDefault(String key, String def) {
        String res = getString(key);
        if (res == null) {
            return def;
        } else {
            return res;
        }
    }

    /**
     * Reads a key-order count and keys, then an entry count and entries, each a key followed by a
     * string or, for prefixed vector keys, a count and that many strings.
     */
    private void load() {
        keyOrder = new Vector();
        prefs = new Hashtable();
        byte[] prefData = readRecord(prefsRecord);
        // With no record, both tables are left empty and isFirstRun reports true.
        if (prefData == null) {
            return;
        }
        ByteArrayInputStream bais = new ByteArrayInputStream(prefData);
        DataInputStream dis = new DataInputStream(bais);
        try {
            int size = dis.readInt();
            for (int i = 0; i < size; i++) {
                String key = dis.readUTF();
                keyOrder.addElement(key);
            }
            size = dis.readInt();
            for (int i = 0; i < size; i++) {
                String key = dis.readUTF();
                // Vector values are stored under the prefixed key as a count followed by the elements.
                if (key.startsWith(vectorKeyPrefix)) {
                    int valuesSize = dis.readInt();
                    Vector values = new Vector(valuesSize);
                    for (int k = 0; k < valuesSize; k++) {
                        values.addElement(dis.readUTF());
                    }
                    int vectorPrefixLen = vectorKeyPrefix.length();
                    String vectorKey = key.substring(vectorPrefixLen);
                    prefs.put(vectorKey, values);
                } else {
                    String value = dis.readUTF();
                    prefs.put(key, value);
                }
            }
            // A read error skips these closes; entries read before it stay in the table.
            dis.close();
            bais.close();
        } catch (Exception e) {
        }
    }

    private static byte[] readRecord(String recordStoreName) {
        byte[] result = null;
        try {
            RecordStore rs = null;
            // False means a missing store is not created; the exception then makes this method
            // return null.
            rs = RecordStore.openRecordStore(recordStoreName, false);
            RecordEnumeration re = rs.enumerateRecords(null, null, false);
            // Only the first record is read, which matches writeRecord storing exactly one.
            result = re.nextRecord();
            rs.closeRecordStore();
        } catch (Exception e) {
            result = null;
        }
        return result;
    }

    private static void writeRecord(byte[] data, String recordStoreName) {
        try {
            try {
                // Deleting first leaves exactly one record after the add; the failure when no
                // store exists yet is ignored.
                RecordStore.deleteRecordStore(recordStoreName);
            } catch (Exception ex) {
            }
            RecordStore rs = null;
            rs = RecordStore.openRecordStore(recordStoreName, true);
            rs.addRecord(data, 0, data.length);
            rs.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void save() {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeInt(keyOrder.size());
            for (int i = 0; i < keyOrder.size(); i++) {
                String s = (String) keyOrder.elementAt(i);
                dos.writeUTF(s);
            }
            // Counts every entry, vectors included, matching the one key written per entry below.
            dos.writeInt(prefs.size());
            Enumeration en = prefs.keys();
            while (en.hasMoreElements()) {
                String key = (String) en.nextElement();
                Object obj = prefs.get(key);
                if (obj instanceof Vector) {
                    String vectorKey = vectorKeyPrefix + key;
                    Vector value = (Vector) obj;
                    dos.writeUTF(vectorKey);
                    dos.writeInt(value.size());
                    for (int k = 0; k < value.size(); k++) {
                        // Elements are cast to String, so a vector holding anything else throws
                        // and nothing is written.
                        dos.writeUTF((String) value.elementAt(k));
                    }
                } else {
                    dos.writeUTF(key);
                    String strValue = (String) obj;
                    dos.writeUTF(strValue);
                }
            }
            // DataOutputStream writes straight through to the byte stream, so the array is
            // complete before the streams are closed.
            writeRecord(baos.toByteArray(), prefsRecord);
            dos.close();
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Preferences() {
        load();
    }
}
