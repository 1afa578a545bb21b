/*
 * Reads up to 2000 bytes of a resource and splits them into byte records at each 101 byte ('e'),
 * which getText returns by index. Read and indexing errors are swallowed, which can leave records
 * partly filled or null.
 */
package lormerel;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

// Loads data tables from a resource file
public class DataTable {
	
	public byte [][] records;	

	public DataTable(final String file, boolean onlyValues) {
		
		byte data[];
		DataInputStream in = null;
		InputStream r = this.getClass().getResourceAsStream(file);
		
		try {
			data=new byte[2000];
			in = new DataInputStream(r);	
			
			int bytesRead = 0;
			int offset = 0;
			do {
				bytesRead = in.read(data, offset, data.length - offset);
				offset += bytesRead;
			} while (bytesRead != -1 && offset < data.length);
			
			in.close();

			if (!onlyValues) {
				// Capacity depends on onlyValues; a file with more records than this stops the
				// split through the caught exception.
				records=new byte[10][];
			} else {
				records=new byte[76][];
			}
			try {
				splitRecords (data);		
			} catch (RuntimeException rexc) { }
		} catch (IOException ioe) { }
	}
	
	// identify values (separated by 'e')
	public final void splitRecords (byte data[]) {
		
		byte incremental=0;
		int d=0,v=0;
		
		do {
			if (data[d++]==101) {
				byte value[]=new byte[d-1-v];
				for(int k=0;k<value.length;k++) value[k]=data[k+v];
				records[incremental++]=value;
				v=d;
				// d already points past the separator, so this checks the second byte after it; a
				// 101 there ends the scan.
				if (data[d+1]==101) d=data.length;
			} 
		} while (d<data.length);
	}
	public final byte[] getText(short index) {
		// Returned when the index is out of range or records was never built.
		byte[] rec={0,0,0};
		try {
			rec=records[index];
		} catch (RuntimeException e){
		}
		return rec;
	}
}
