/*
 * Saves and loads byte buffers as records of the RMS store "asema", which is created on first use.
 * A ByteCursor carries the bytes: loadRecord fills it and leaves position 0 with length at the
 * record size, and saveRecord stores the bytes from position to length. Record ids are shifted by
 * one because RMS ids start at 1.
 */
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class Storage {

	public static boolean loadRecord(int recordId, ByteCursor cursor) {
		cursor.position = 0;
		cursor.length = cursor.data.length;
		RecordStore rs = null;
		try {
			byte[] record = (rs = RecordStore.openRecordStore("asema", true)).getRecord(recordId + 1);
			rs.closeRecordStore();
			// Records with no data, such as the empty records saveRecord adds, come back null and
			// the load fails.
			if (record == null)
				return false;
			int length = record.length;
			int end = cursor.position + length;
			if (cursor.length < end)
				cursor.length = end;
			int newLength;
			if ((newLength = cursor.data.length) < end) {
				// Capacity doubles until the record fits: 64 bytes and a 150-byte record grow to
				// 256.
				for (; newLength < end; newLength <<= 1) { }
				byte newData[] = new byte[newLength];
				Platform.copyBytes(cursor.data, 0, newData, 0, cursor.data.length);
				cursor.data = newData;
			}
			Platform.copyBytes(record, 0, cursor.data, cursor.position, length);
			cursor.position += length;
		} catch (RecordStoreException re) {
			if (rs != null)
				try { rs.closeRecordStore(); } catch (RecordStoreException ce) { }
			return false;
		}
		cursor.length = cursor.position;
		cursor.position = 0;
		return true;
	}

	public static boolean saveRecord(int recordId, ByteCursor cursor) {
		int length;
		byte[] bytes = new byte[length = cursor.length - cursor.position];
		Platform.copyBytes(cursor.data, cursor.position, bytes, 0, length);
		cursor.position += length;
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore("asema", true);
			int recId = recordId + 1;
			// Empty records are added until recId exists: on a new store, recordId 3 adds ids 1 to
			// 4 before setRecord.
			while (rs.getNextRecordID() <= recId)
				rs.addRecord(null, 0, 0);
			rs.setRecord(recId, bytes, 0, length);
			rs.closeRecordStore();
		} catch (RecordStoreException re) {
			if (rs != null)
				try { rs.closeRecordStore(); } catch (RecordStoreException ce) { }
			return false;
		}
		return true;
	}

}
