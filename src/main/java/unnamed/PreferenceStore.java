/*
 * Keeps string settings in an RMS record store, one record per key in the form
 * storeName:key:value, mirrored in a static Hashtable. open reads every record into that table.
 * putValue rewrites the matching record or appends a new one. The static getters read only the
 * table, so they see values only between open and close. close releases the store and sets the
 * table to null, so a new PreferenceStore must be built before opening again.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class PreferenceStore {
    private boolean open = false;
    private String storeName;
    private RecordStore store;
    /**
     * Static, so all instances and the static getters share one table, and each constructor
     * replaces it.
     */
    private static Hashtable values = null;
    
    public PreferenceStore() {
    	values = new Hashtable();
    }
    
    public final void open(String name)throws RecordStoreFullException, RecordStoreNotFoundException,RecordStoreException {
        // A second open is ignored, even with another name.
        if (open) {
            return;
        }

        storeName = name;
        // Creates the store if it does not exist.
        store = RecordStore.openRecordStore(name, true );
        open = true;
        RecordEnumeration re = store.enumerateRecords(null, null, false);
        byte[] data = null;
        int id;
        while ( re.hasNextElement ()){
            id = re.nextRecordId ();
            data = store.getRecord (id);
            // Records are decoded with the platform default charset; a malformed record aborts
            // open with RecordStoreNotFoundException while the store stays open.
            parseRecord(new String(data));
        }
    }

    private String parseRecord(String data) throws RecordStoreNotFoundException{
        // For example, prefs:sound:1 gives key sound and value 1; only the first two colons split,
        // so the value may contain more, and the store name must not be empty.
        int pos1 = data.indexOf (":");
        int pos2 = data.indexOf (":",pos1+1);
        // records are stored as storeName:key:value
        if (pos1 > 0 && pos2> pos1) {
            String key = data.substring (pos1+1,pos2);
            String value = data.substring (pos2+1,data.length ());
            values.put (key,value);
            return key;
        } else {
            throw new RecordStoreNotFoundException("Error record item:" + data);
        }
    }

    public final void close() {
        if (!open) {
            return;
        }
        try {
            store.closeRecordStore();
            store = null;
            open  = false;
            if (values != null) {
                values.clear ();
            }
            values = null;
            System.gc ();
        } catch (RecordStoreNotOpenException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
    }

    private void appendRecord (String key,String value) throws RecordStoreNotOpenException, RecordStoreFullException,RecordStoreException {
        String items = storeName + ":" + key + ":" + value;
        store.addRecord(items.getBytes(), 0, items.getBytes().length);
        values.put(key,value);
    }

    public final void putValue(String key, String value)throws RecordStoreNotOpenException, InvalidRecordIDException,RecordStoreFullException, RecordStoreException {
       // A key already in the table is taken to have a record; if no record matches, only the
       // table changes.
       if (values.containsKey (key)) {
            values.put (key,value);
            RecordEnumeration re = store.enumerateRecords(null, null, false);
            int id;
            while ( re.hasNextElement ()){
                id = re.nextRecordId ();
                // Records are parsed until one matches, so a malformed record before the match
                // throws here.
                if (key.equals( parseKey(new String(store.getRecord (id)))) ) {
                    String items = storeName + ":" + key + ":" + value;
                    byte[] data = items.getBytes();
                    store.setRecord (id,data,0,data.length);
                    return;
                }
            }
        } else {
            this.appendRecord (key,value);
        }
    }
    
    /**
     * Returns null for an absent key; after close the table is null, and the caught exception also
     * gives null.
     */
    public static String getValue(String key) throws RecordStoreNotOpenException, InvalidRecordIDException, RecordStoreException {
        try {
            return (String)values.get(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * A missing key and a non-numeric value, such as "abc", both give defaultValue.
     */
    public static int getIntValue(String key, int defaultValue) {
    	int retValue = 0;
		try {
			String value = (String)values.get(key);
			if (value == null) {
				retValue = defaultValue;
			} else {
				retValue = Integer.parseInt((String)values.get(key));
			}
		} catch (Exception e) {
			retValue = defaultValue;
		}
    	
    	return retValue;
    }

    private static String parseKey(String data) throws RecordStoreNotFoundException{
        int pos1 = data.indexOf (":");
        int pos2 = data.indexOf (":",pos1+1);

        if (pos1 > 0 && pos2> pos1) {
            String key   = data.substring (pos1+1,pos2);
            return key;
        } else {
            throw new RecordStoreNotFoundException("Error record item:" + data);
        }

    }

    public final void putBytes(String key, byte[] value)  throws RecordStoreNotOpenException,RecordStoreFullException, RecordStoreException {
        // Bytes pass through the platform default charset in both directions, so binary data may
        // not come back unchanged.
        this.putValue(key, new  String(value));
    }
    
    public final byte[] getBytes(String key) throws RecordStoreNotOpenException, InvalidRecordIDException,RecordStoreException {
        String result = this.getValue(key);
        byte[] bytes = null;
        if (result != null) {
            bytes = result.getBytes();
        }
        return bytes;
    }
}
