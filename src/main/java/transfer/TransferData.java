/*
 * Mutable container for one transfer's selected apps, media, documents and files, its per-type
 * counts, sizes, times and bytes, and the totals.
 */
package transfer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class TransferData {
	public String transferId;

	public ArrayList<String> selectedApps;

	public ArrayList<String> selectedMedia;

	public ArrayList<String> selectedDocs;

	public HashMap<String, Integer> countByType;
	public HashMap<String, Long> sizeByType;
	public HashMap<String, Long> timeByType;
	public HashMap<String, Long> bytesByType;

	public boolean compressed;
	public long totalSize;
	public ArrayList<String> selectedFiles;
	public ArrayList<String> skippedTypes;

	public ArrayList<String> selectTypes;

	@Override
	public String toString() {
		// selectTypes must not be null here, because toArray is called on it; no other field is
		// printed.
		String currentLabel = "TransferData : selectTypes = " + Arrays.toString(selectTypes.toArray());
		return currentLabel + "";
	}
}
