/*
 * Keeps settings and progress in the record store "regRL" as small records with fixed ids: flags
 * in 1 to 3, a two-byte state in 4, decimal-text numbers in 5 and 6, and two-byte records in 7 to
 * 12. Each helper opens the store, does one read or write, then closes it and sets the shared
 * recordStore back to null, so normally the store is closed between calls. soundOn and vibrateOn
 * cache flags 3 and 2 and are kept in step by writeFlag.
 */
package lormerel;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotOpenException;

class SaveData
{
    /**
     * Source bytes for new records; only its first one or two values are copied.
     */
    private static final byte[] slotIds = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12};
    /**
     * Serves as the source for both flag values: offset 0 gives the byte 1 and offset 1 gives 0.
     */
    private static final byte[] trueRecord = {1, 0};
    private static final byte[] zeroRecord = {0, 0};
    /**
     * Shared handle; null means closed, which openStore and closeStore check so the store is never
     * opened twice.
     */
    private static RecordStore recordStore = null;
    public static boolean soundOn = false;
    public static boolean vibrateOn = false;
    
    /**
     * Creating an instance makes sure the store has its records; failures are ignored.
     */
    public SaveData()
    {
        try{ensureRecords();} catch(RecordStoreException e){}
    }

    /**
     * Fills a store holding fewer than 12 records with twelve defaults. In a new store ids start
     * at 1, giving flag 1 = 0, flag 2 = 0, flag 3 = 1, state record 4 = {0, 1}, records 5 and 6 =
     * {0}, and 7 to 12 = {0, 0}; records 5 and 6 are then rewritten as the decimal text "0".
     */
    private static void ensureRecords() throws RecordStoreException 
    {
        if(recordStore == null) 
        {
            openStore();
        }
        
        try
        {
            if(recordStore.getNumRecords() < 12) 
            {
                recordStore.addRecord(trueRecord, 1, 1);
                recordStore.addRecord(trueRecord, 1, 1);
                recordStore.addRecord(trueRecord, 0, 1);
                recordStore.addRecord(slotIds, 0, 2);
                recordStore.addRecord(slotIds, 0, 1);
                recordStore.addRecord(slotIds, 0, 1);

                for(int n = 0; n < 6; n += 1) 
                {
                    recordStore.addRecord(zeroRecord, 0, 2);
                }

                resetRecords();
                writeInt(6, 0);
                writeInt(5, 0);
            }
            
            // The helpers called above already closed and nulled the store, so this close only
            // does work when no records were added.
            closeStore();
            recordStore = null;
        } 
        catch(RecordStoreNotOpenException e) 
        {
            e.printStackTrace();
        } 
        catch(RecordStoreFullException e) 
        {
            e.printStackTrace();
        } 
        catch(RecordStoreException e) 
        {
            e.printStackTrace();
        }
    }
 
    private static void openStore() throws RecordStoreException
    {
        if(recordStore == null) 
        {
            recordStore = RecordStore.openRecordStore("regRL", true);
        }
    }

    public static void closeStore() throws RecordStoreException 
    {
        if(recordStore != null) 
        {
            recordStore.closeRecordStore();
            recordStore = null;
        }
    }

    /**
     * Any failure, including a missing record, reads as false.
     */
    public static boolean readFlag(final int rec) 
    {
        try
        {
            return readFlagRecord(rec);
        }
        catch(Exception e)
        {
            return false;
        }
    }
    
    /**
     * The cached soundOn or vibrateOn changes only after the store write succeeds; on failure the
     * cache keeps its old value.
     */
    public static void writeFlag(final int rec, final boolean v)
    {
        try
        {
            writeFlagRecord(rec, v);
            if(rec == 3) SaveData.soundOn = v;
            else if(rec == 2) SaveData.vibrateOn = v;
        }
        catch(Exception e)
        {
        }
    }
    
    public static void writeInt(final int rec, final int v)
    {
        try
        {
            writeRecord(rec, intToBytes(v));
        }
        catch (RecordStoreException ex)
        {
            ex.printStackTrace();
        }
    }
    
    /**
     * Parses the record as decimal text, so the bytes of "1250" give 1250. A store failure yields
     * 0, but text that does not parse throws NumberFormatException to the caller.
     */
    public static int readInt(final int rec) 
    {
        byte[] b;
        int i = 0;
        
        try
        {
            b = readRecordOrDefault(rec);
            i = bytesToInt(b);
        }
        catch(RecordStoreException e){}
        
        return i;
    }
    
    private static void writeFlagRecord(final int rec, final boolean b) throws RecordStoreException
    {
        openStore();
        
        // a flag record holds one byte: 1 for true, 0 for false
        if(b)
        {
            recordStore.setRecord(rec, trueRecord, 0, 1);
        }
        else
        {
            recordStore.setRecord(rec, trueRecord, 1, 1);
        }
        
        closeStore();
    }

    private static boolean readFlagRecord(final int rec) throws RecordStoreException 
    {
        boolean b = false;
        openStore();    

        byte[] read = recordStore.getRecord(rec);

        // Only a one-byte record holding 1 is true; longer records read as false.
        if(read != null && read.length == 1) 
        { 
            b = read[0] == 1;
        }

        closeStore();
        
        return b;
    }
    
    private static void writeRecord(final int rec, final byte[] b) throws RecordStoreException
    {
        openStore();
        recordStore.setRecord(rec, b, 0, b.length);
        closeStore();
    }

    private static byte[] readRecordOrDefault(final int rec) throws RecordStoreException 
    {
        byte[] b = {0, 0, 0};
        openStore();
        byte[] read = recordStore.getRecord(rec);

        if(read != null && read.length >= 1) 
        {
            b = read; 
        }
        
        closeStore();
        
        return b;
    }

    /**
     * Stores numbers as their decimal text, so -5 becomes the two bytes of "-5" and record length
     * varies with the value.
     */
    private static byte[] intToBytes(final int i) 
    {
        String integerString = Integer.toString(i);
        return integerString.getBytes();
    }
    
    private static int bytesToInt(final byte[] b) 
    {
        String intString = new String(b);
        return Integer.parseInt(intString);
    }
    
    /**
     * Record 4 holds the resume data that MainMenu reads as the round in byte 0 and the match
     * length in byte 1.
     */
    public static void writeState(byte[] b) throws RecordStoreException 
    {
        openStore();
        recordStore.setRecord(4, b, 0, b.length);
        closeStore();
    }

    public static byte[] readState() throws RecordStoreException 
    {
        byte[] b = {0, 0};
        
        openStore();
        b = recordStore.getRecord(4);
        closeStore();
        
        return b;
    }
    
    /**
     * Adds arByte[0] and arByte[1] to the first two bytes of a record and writes it back; both
     * arrays need at least two bytes. Sums wrap as Java bytes: {3, 1} plus {1, 0} gives {4, 1},
     * and 127 plus 1 gives -128.
     */
    public static void addToRecord(final int rec, final byte[] arByte) 
    {
        byte[] read = {0, 0};

        try 
        {
            read = loadRecord(rec);
            
            for(byte i = 0; i < 2; i++) 
            {
                read[i] += arByte[i];
            }
            
            setRecordBytes(rec, read);
        } 
        catch(RecordStoreException ex) 
        {
            ex.printStackTrace();
        }
    }
    
    private static void setRecordBytes(final int rec, byte[] b) throws RecordStoreException 
    {
        openStore();
        recordStore.setRecord(rec, b, 0, b.length);
        closeStore();
    }
    
    /**
     * Returns the record's bytes, or {0, 0} when the store throws.
     */
    public static byte[] loadRecord(final int rec)
    {
        byte[] b = {0, 0};
        
        try
        {
            b = readRecord(rec);
        }
        catch(RecordStoreException e)
        {
            e.printStackTrace();
        }
        
        return b;
    }

    private static byte[] readRecord(final int rec) throws RecordStoreException 
    {
        byte[] b = {0, 0};
        openStore();
        byte[] read = recordStore.getRecord(rec);

        closeStore();
        
        return read;
    }

    /**
     * Writes {0, 0} into records 7 to 12, with i from 0 to 5 mapping to id 7 + i.
     */
    public static void resetRecords() throws RecordStoreException 
    {
        try 
        {
            for(int i = 0; i < 6; i += 1) 
            {
                setRecordBytes((7 + i), zeroRecord);
            }
        } 
        catch(RecordStoreNotOpenException ex) 
        {
            ex.printStackTrace();
        } 
        catch (RecordStoreFullException ex) 
        {
            ex.printStackTrace();
        } 
        catch (RecordStoreException ex) 
        {
            ex.printStackTrace();
        }
    }
}
