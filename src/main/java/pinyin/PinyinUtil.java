/*
 * Looks up the pinyin spelling of a single Chinese character from static tables keyed by its
 * UTF-16 code. getPinyin keeps only the first char and passes it to lookupPinyin. lookupPinyin
 * rejects codes outside minCode..maxCode, tries NameDict by linear scan when PinyinConfig.nameMode
 * is set, then picks one of the 51 codeRanges segments and binary-searches the matching
 * PinyinTable. Each table row is an Object array holding the Integer code at index 0 and the
 * pinyin at index 1, and the shared notFound array marks a miss. getPinyinInitial reduces the
 * result to its first letter.
 */
package pinyin;

import android.text.TextUtils;
import android.util.Log;

public class PinyinUtil
{
  /**
   * Returns '0' whenever getPinyin yields null or an empty string; otherwise it returns the first
   * char of the pinyin, so a pinyin of "zhong" gives 'z'.
   */
  public static char getPinyinInitial(char ch) {
		String py = getPinyin(String.valueOf(ch)); 
		if(TextUtils.isEmpty(py)){
			return '0';
		}
		if (py.length() > 0) {
			return py.charAt(0);
		}
		return '0';
	}
	
	/**
	 * Returns null for null or empty input, for a single space, for a code with no table entry, or
	 * when any exception is thrown during the lookup.
	 */
	public static String getPinyin(String unicodeString){
		try{
			if(TextUtils.isEmpty(unicodeString) || unicodeString.length() < 1){
				return null;
			}
			// Only the first char is looked up, so "ab" is treated as "a".
			unicodeString = unicodeString.substring(0,1);
			if (blank.equals(unicodeString)) {
				return null;
			}
			Object[] uniPinyin = lookupPinyin(unicodeString);
			// The check compares references, so it only matches the shared notFound array that
			// lookupPinyin and the search methods return on a miss.
			if (uniPinyin == notFound) {
				return null;
			}
			// Concatenating with an empty string turns the pinyin object at index 1 into a String.
			return uniPinyin[1]+"";
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}
	

	// 最小编码
	public static int minCode = 12295;

	// 最大编码
	public static int maxCode = 63865;

	// 空格
	public static String blank = " ";

	// 没有找到
	public static Object[] notFound = new Object[] { -1, null, null };

	/**
	 * The rows must be sorted ascending by their Integer at index 0. On a hit it returns the row
	 * itself, otherwise notFound. For codes [10, 20, 30] and a target of 30: roof 0 and floor 2
	 * give middle 1 (20 < 30), so roof becomes 2; middle 2 then matches.
	 */
	public static Object[] binarySearch(int charCode, Object[][] numberArray)
	{
		int roofIndex = 0;
		int floorIndex = numberArray.length - 1;
		while (roofIndex <= floorIndex) {
			// Shifting right by one halves the sum; both indices are non-negative array indices,
			// so the sum cannot overflow.
			int middle = (floorIndex + roofIndex) >> 1;
			Object[] middleObjects = numberArray[middle];
			int middleNumbers = (Integer) middleObjects[0];
			if (charCode == middleNumbers) {
				return middleObjects;
			} else if (charCode < middleNumbers) {
				floorIndex = middle - 1;
			} else
			{
				roofIndex = middle + 1;
			}

		}
		return notFound;
	}

	/**
	 * 根据不同的编码区段返回
     */
	 public static Object[] lookupPinyin(String unicodeString) {
			// Starts as the miss sentinel, so every path that finds nothing returns notFound.
			Object[] lookpPinyin = notFound;
			int charCode = getCharCode(unicodeString);
			// minCode equals the start of the first range and maxCode the end of the last, so
			// codes outside that span return notFound before any scanning.
			if (charCode < minCode || charCode > maxCode) {
				return lookpPinyin;
			}
			// In name mode the name dictionary wins; on a miss a warning is logged and the lookup
			// falls through to the general tables.
			if(PinyinConfig.nameMode){
				lookpPinyin = findEntry(charCode,NameDict.table);
				if(lookpPinyin!=notFound){
					return lookpPinyin;
				}
				Log.w(PinyinConfig.tag, "use Name mode, but can't find Name Pinyin in Name Dict-->"+unicodeString);
			}
			
			int codeSeg = -1;
			// Scans the ranges in order and takes the first one containing the code. For example,
			// 20386 lies in segment 1 (20386–20801), so PinyinTable1 is searched.
			for (int i = 0; i < codeRanges.length; ++i) {
				if (charCode >= codeRanges[i][0]
						&& charCode <= codeRanges[i][1]) {
					codeSeg = i;
					break;
				}
			}
			// Segment index i selects PinyinTable i, for i from 0 to 50.
			switch(codeSeg){
			case 0:
				lookpPinyin = binarySearch(charCode, PinyinTable0.table);
				break;
			case 1:
				lookpPinyin = binarySearch(charCode, PinyinTable1.table);
				break;
			case 2:
				lookpPinyin = binarySearch(charCode, PinyinTable2.table);
				break;
			case 3:
				lookpPinyin = binarySearch(charCode, PinyinTable3.table);
				break;
			case 4:
				lookpPinyin = binarySearch(charCode, PinyinTable4.table);
				break;
			case 5:
				lookpPinyin = binarySearch(charCode, PinyinTable5.table);
				break;
			case 6:
				lookpPinyin = binarySearch(charCode, PinyinTable6.table);
				break;
			case 7:
				lookpPinyin = binarySearch(charCode, PinyinTable7.table);
				break;
			case 8:
				lookpPinyin = binarySearch(charCode, PinyinTable8.table);
				break;
			case 9:
				lookpPinyin = binarySearch(charCode, PinyinTable9.table);
				break;
			case 10:
				lookpPinyin = binarySearch(charCode, PinyinTable10.table);
				break;
			case 11:
				lookpPinyin = binarySearch(charCode, PinyinTable11.table);
				break;
			case 12:
				lookpPinyin = binarySearch(charCode, PinyinTable12.table);
				break;
			case 13:
				lookpPinyin = binarySearch(charCode, PinyinTable13.table);
				break;
			case 14:
				lookpPinyin = binarySearch(charCode, PinyinTable14.table);
				break;
			case 15:
				lookpPinyin = binarySearch(charCode, PinyinTable15.table);
				break;
			case 16:
				lookpPinyin = binarySearch(charCode, PinyinTable16.table);
				break;
			case 17:
				lookpPinyin = binarySearch(charCode, PinyinTable17.table);
				break;
			case 18:
				lookpPinyin = binarySearch(charCode, PinyinTable18.table);
				break;
			case 19:
				lookpPinyin = binarySearch(charCode, PinyinTable19.table);
				break;
			case 20:
				lookpPinyin = binarySearch(charCode, PinyinTable20.table);
				break;
			case 21:
				lookpPinyin = binarySearch(charCode, PinyinTable21.table);
				break;
			case 22:
				lookpPinyin = binarySearch(charCode, PinyinTable22.table);
				break;
			case 23:
				lookpPinyin = binarySearch(charCode, PinyinTable23.table);
				break;
			case 24:
				lookpPinyin = binarySearch(charCode, PinyinTable24.table);
				break;
			case 25:
				lookpPinyin = binarySearch(charCode, PinyinTable25.table);
				break;
			case 26:
				lookpPinyin = binarySearch(charCode, PinyinTable26.table);
				break;
			case 27:
				lookpPinyin = binarySearch(charCode, PinyinTable27.table);
				break;
			case 28:
				lookpPinyin = binarySearch(charCode, PinyinTable28.table);
				break;
			case 29:
				lookpPinyin = binarySearch(charCode, PinyinTable29.table);
				break;
			case 30:
				lookpPinyin = binarySearch(charCode, PinyinTable30.table);
				break;
			case 31:
				lookpPinyin = binarySearch(charCode, PinyinTable31.table);
				break;
			case 32:
				lookpPinyin = binarySearch(charCode, PinyinTable32.table);
				break;
			case 33:
				lookpPinyin = binarySearch(charCode, PinyinTable33.table);
				break;
			case 34:
				lookpPinyin = binarySearch(charCode, PinyinTable34.table);
				break;
			case 35:
				lookpPinyin = binarySearch(charCode, PinyinTable35.table);
				break;
			case 36:
				lookpPinyin = binarySearch(charCode, PinyinTable36.table);
				break;
			case 37:
				lookpPinyin = binarySearch(charCode, PinyinTable37.table);
				break;
			case 38:
				lookpPinyin = binarySearch(charCode, PinyinTable38.table);
				break;
			case 39:
				lookpPinyin = binarySearch(charCode, PinyinTable39.table);
				break;
			case 40:
				lookpPinyin = binarySearch(charCode, PinyinTable40.table);
				break;
			case 41:
				lookpPinyin = binarySearch(charCode, PinyinTable41.table);
				break;
			case 42:
				lookpPinyin = binarySearch(charCode, PinyinTable42.table);
				break;
			case 43:
				lookpPinyin = binarySearch(charCode, PinyinTable43.table);
				break;
			case 44:
				lookpPinyin = binarySearch(charCode, PinyinTable44.table);
				break;
			case 45:
				lookpPinyin = binarySearch(charCode, PinyinTable45.table);
				break;
			case 46:
				lookpPinyin = binarySearch(charCode, PinyinTable46.table);
				break;
			case 47:
				lookpPinyin = binarySearch(charCode, PinyinTable47.table);
				break;
			case 48:
				lookpPinyin = binarySearch(charCode, PinyinTable48.table);
				break;
			case 49:
				lookpPinyin = binarySearch(charCode, PinyinTable49.table);
				break;
			case 50:
				lookpPinyin = binarySearch(charCode, PinyinTable50.table);
				break;
			// If no range matched, codeSeg stays -1 and the result stays notFound.
			default:
				break;
			}

		return lookpPinyin;
	}
	
	/**
	 * Linear scan that returns the first row whose index-0 code equals c, or notFound; unlike
	 * binarySearch, it needs no sort order.
	 */
	public static Object[] findEntry(int c,Object[][]table){
		Object[] objects = notFound;
		for(int i=0;i<table.length;i++){
			int code = (Integer)table[i][0];
			if(c == code){
				objects = table[i];
				break;
			}
		}
		return objects;
	}

	// 判断一个汉字的范围
	public static int[][] codeRanges = { { 12295, 20385 },
			{ 20386, 20801 }, { 20802, 21224 }, { 21225, 21642 },
			{ 21643, 22063 }, { 22064, 22480 }, { 22481, 22897 },
			{ 22898, 23313 }, { 23314, 23729 }, { 23730, 24146 },
			{ 24147, 24562 }, { 24563, 24979 }, { 24980, 25395 },
			{ 25396, 25811 }, { 25812, 26228 }, { 26229, 26649 },
			{ 26650, 27067 }, { 27068, 27483 }, { 27484, 27900 },
			{ 27901, 28316 }, { 28317, 28732 }, { 28733, 29149 },
			{ 29150, 29566 }, { 29567, 29989 }, { 29990, 30406 },
			{ 30407, 30823 }, { 30824, 31240 }, { 31241, 31657 },
			{ 31658, 32073 }, { 32074, 32490 }, { 32491, 32907 },
			{ 32908, 33324 }, { 33325, 33741 }, { 33742, 34158 },
			{ 34159, 34576 }, { 34577, 34993 }, { 34994, 35410 },
			{ 35411, 35826 }, { 35827, 36242 }, { 36243, 36658 },
			{ 36659, 37075 }, { 37076, 37491 }, { 37492, 37908 },
			{ 37909, 38325 }, { 38326, 38744 }, { 38745, 39160 },
			{ 39161, 39576 }, { 39577, 39992 }, { 39993, 40408 },
			{ 40409, 40824 }, { 40825, 63865 } };

	/**
	 * Returns the UTF-16 code unit of the first char and throws on an empty string, which is why
	 * getPinyin checks for emptiness first. A character outside the BMP yields its high surrogate,
	 * which falls in the last segment's range.
	 */
	public static int getCharCode(String unicodeString) {
		return (int) unicodeString.charAt(0);
	}

}
