/*
 * Keeps the game's byte records in one RMS store that is opened and closed around each read or
 * write. Record id n is stored as RMS record n + 1, because RMS numbers its records from 1.
 */
package unnamed;

import javax.microedition.rms.RecordStore;

/** The game's records in RMS: 0 to 2 the save slots, 3 the purchase counts. */
public final class DataStore
{
    private static final String NAME = "gamedata";
    private static final int RECORDS = 4;

    private static RecordStore open() throws Exception
    {
        RecordStore store = RecordStore.openRecordStore(NAME, true);
        // Pads the store with empty records so that ids 0 to 3 exist before setRecord or getRecord
        // touches them.
        while (store.getNumRecords() < RECORDS)
        {
            store.addRecord(new byte[0], 0, 0);
        }
        return store;
    }

    public static void write(int id, byte[] data)
    {
        try
        {
            RecordStore store = open();
            store.setRecord(id + 1, data, 0, data.length);
            store.closeRecordStore();
        }
        catch (Exception e)
        {
            // A failed write is only printed, so the caller cannot tell that the data was not
            // stored.
            e.printStackTrace();
        }
    }

    /** The record's bytes; empty when it was never written. */
    public static byte[] read(int id)
    {
        try
        {
            RecordStore store = open();
            byte[] data = store.getRecord(id + 1);
            store.closeRecordStore();
            // getRecord returns null for a record that holds no bytes, so callers always get an
            // array.
            return data == null ? new byte[0] : data;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return new byte[0];
        }
    }
}
