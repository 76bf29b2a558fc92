/*
 * Builds SMS billing details for an in-game purchase from a text resource bundled with the
 * application. createOrder checks the vendor, game, action, handset and price values, then asks
 * buildSmsChannel for a destination and message code. That method reads the resource with
 * readCodeData, finds keyed lines with findValue, restores them with decodeCode and fills the
 * caller's ids into a '|' placeholder. When the chosen destination starts with X, buildFreeChannel
 * adds a second code in the same way. Where a key lists several entries separated by ';', the
 * current time modulo the entry count picks one, and every call reads the resource again, with no
 * state kept between calls.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public class PaymentCodes {

	
	/**
	 * These are set only by the three-argument constructor, and the static order-building methods
	 * never touch them.
	 */
	public int type;
	public int itemId;
	public int count;
	
	public PaymentCodes() {
	}
	
	public PaymentCodes(int cpId, int gameId, int extra) {
		this.type = cpId;
		this.itemId = gameId;
		// Whatever is passed in, the count is always stored as 0.
		this.count = 0;	// 此参数固定为0 
	}
	
	
	
	/**
	 * Returns {destination, code}. Any failure, such as a missing key, a code without '|' or lists
	 * of different lengths, is rethrown as IllegalArgumentException. For example, template "AB|CD"
	 * with ids "001", "002", "00", "000" and amount "10" gives "AB00100200000CD-10".
	 */
	private static String[] buildFreeChannel(String cpId, String gameId,
			String channelId, String extra, String amount) {
		try {
			String codes = readCodeData();
			String freeCode = decodeCode(findValue(codes, "DJFreeCode"));
			String freeDes = decodeCode(findValue(codes, "DJFreeDest"));

			// indexOf > 0 means a ';' at position 0 does not count as a list separator. The same
			// index is used in both lists so each code stays paired with its destination.
			if (freeCode.indexOf(';') > 0) {
				String[] ac = split(freeCode, ";");
				String[] ad = split(freeDes, ";");
				int index = (int) (System.currentTimeMillis() % ac.length);
	
				freeCode = ac[index];
				freeDes = ad[index];
			}
			// 替换特殊代码
			int pos = freeCode.indexOf('|');
			freeCode = freeCode.substring(0, pos) + cpId +
					gameId + channelId + extra +
					freeCode.substring(pos + 1) + "-" + amount;
			return new String[]{freeDes, freeCode};
		} catch (Exception e) {
			throw new IllegalArgumentException("未找到免费代码！");
		}
	}

	
	/**
	 * Returns {destination, code, "1" or "2", description, special flag}. When both codes exist,
	 * code 2 is chosen when the time modulo 10 is 0–6 and code 1 when it is 7–9. When only one
	 * exists, that one is used.
	 */
	private static String[] buildSmsChannel(String cpId, String gameId,
			String channelId, String extra) {
		try {
			String codes = readCodeData();
			String smsCode1 = findValue(codes, "DJSMSCode1");
			String smsCode2 = findValue(codes, "DJSMSCode2");
			
			if((smsCode1==null||smsCode1.length()==0)&&
					(smsCode2==null||smsCode2.length()==0))
				throw new IllegalArgumentException("必须提供至少一个收费代码！");
					
			boolean useCode2 = true;
			if(smsCode2!=null&&smsCode2.length()>0){
				if(System.currentTimeMillis()%10>=7)
					useCode2 = false;
			}else {
				useCode2 = false;
			}
			if(smsCode1==null||smsCode1.length()==0)
				useCode2 = true;
	
			if(useCode2){
				smsCode2 = decodeCode(smsCode2);
				String dest = decodeCode(findValue(codes, "DJSMSDest2"));
				String des = findValue(codes, "DJSMSDesc2");
				String str = findValue(codes, "DJSMSShortCode2");
				boolean useShortCode = "1".equals(str);
				
				if (smsCode2.indexOf(';') > 0) {
					String[] ac = split(smsCode2, ";");
					String[] ad = split(dest, ";");
					String[] sparr = split(des, ";");
					int index = (int) (System.currentTimeMillis() % ac.length);
					// The short-code flag can be set per entry, and it is read at the same index
					// as the chosen code.
					if(str!=null&&str.length()>0)
						useShortCode = "1".equals(split(str, ";")[index]);
		
					smsCode2 = ac[index];
					dest = ad[index];
					des = sparr[index];
				}
				// 替换特殊代码
				boolean useSpecial = dest.toUpperCase().startsWith("X");
				int pos = smsCode2.indexOf('|');
				str = smsCode2.substring(0, pos);
				if(useSpecial){
					smsCode2 = str;
				}else{
					if(useShortCode)
						smsCode2 = str + toBase62Code(cpId, gameId, smsCode2.substring(pos + 1));
					else
						smsCode2 = str + cpId + gameId + channelId + extra + smsCode2.substring(pos + 1);
				}
				
				return new String[]{useSpecial?dest.substring(1):dest, smsCode2, "2", des, useSpecial?"true":"false"};
			}else {
				smsCode1 = decodeCode(smsCode1);
				String dest = decodeCode(findValue(codes, "DJSMSDest1"));
				String des = findValue(codes, "DJSMSDesc1");
				String str = findValue(codes, "DJSMSShortCode1");
				boolean useShortCode = "1".equals(str);
	
				
				if (smsCode1.indexOf(';') > 0) {
					String[] ac = split(smsCode1, ";");
					String[] ad = split(dest, ";");
					String[] asc = split(des, ";");
					int index = (int) (System.currentTimeMillis() % ac.length);
					if(str!=null&&str.length()>0)
						useShortCode = "1".equals(split(str, ";")[index]);
					smsCode1 = ac[index];
					dest = ad[index];
					des = asc[index];
				}
				// 替换特殊代码
				boolean useSpecial = dest.toUpperCase().startsWith("X");
				int pos = smsCode1.indexOf('|');
				str = smsCode1.substring(0, pos);
				if(useSpecial){
					smsCode1 = str;
				}else{
					if(useShortCode)
						smsCode1 = str + toBase62Code(cpId, gameId, smsCode1.substring(pos + 1));
					else
						smsCode1 = str + cpId + gameId + channelId + extra + smsCode1.substring(pos + 1);
				}
				
				return new String[]{useSpecial?dest.substring(1):dest, smsCode1, "1", des, useSpecial?"true":"false"};
			}
			
		} catch (IOException e) {
			e.printStackTrace();
			throw new IllegalArgumentException("未找到收费代码！");
		} 
	}

	/**
	 * cpid and appId must be three-character numbers. optId, if given, must have two characters
	 * and payCode three, and both default to zeros when null. The price must be at most two
	 * characters and even.
	 */
	public static ItemInfo createOrder(String cpid, String appId, String optId, String payCode, String priceStr){
				//验证参数
				if(!(cpid==null||appId==null)&&cpid.length()==3&&appId.length()==3&&isNumeric(cpid)&&isNumeric(appId)){
					if(optId!=null&&(optId.length()!=2||!isNumeric(optId)))
						throw new IllegalArgumentException("无效动作ID！");
					
					if(payCode!=null&&(payCode.length()!=3||!isNumeric(payCode)))
						throw new IllegalArgumentException("无效机型ID！");
					
					if(priceStr==null||priceStr.length()>2||!isNumeric(priceStr))
						throw new IllegalArgumentException("无效计费金额！");
					
					int pointValue = Integer.parseInt(priceStr);
					if(pointValue%2!=0)
						throw new IllegalArgumentException("无效计费金额！");
					
					ItemInfo info = new ItemInfo();
					
					if(payCode==null)
						payCode = "000";
					if(optId==null)
						optId = "00";
					
				
					int amount = Integer.parseInt(priceStr);
					
					
					String[] scArr = buildSmsChannel(cpid, appId, optId, payCode);
					// scArr[2] is "1" or "2" and the price is even, so the division is exact: a
					// price of "10" gives a count of 5 on channel 2 and 10 on channel 1.
					int point = Integer.parseInt(scArr[2]);
					info.setPath(scArr[0]);
					info.setText(scArr[1]);
					info.setIndex(point);
					info.setExtra(scArr[3]);
					info.setCount(amount / point);
	
					
					//目标号码以X开头时附加免费通道信息
					if(scArr[4].equals("true")) {
						String[] g1 = buildFreeChannel(cpid, appId, optId, payCode, priceStr);
						info.setName(g1[0]);
						info.setUrl(g1[1]);
					}
	
					return info;
				}else{
					throw new IllegalArgumentException("无效厂商、游戏ID！");
				}
		
	}


	/**
	 * True exactly when Integer.parseInt accepts the string.
	 */
	private static boolean isNumeric(String s){
		try{
			Integer.parseInt(s);
		}catch(Exception ex){
			return false;
		}
		
		return true;
	}
	
	/**
	 * Reads /dcn.bin in 512-byte chunks as UTF-8 and turns carriage returns into spaces, so that
	 * findValue's trim strips them from each line.
	 */
	private static String readCodeData() throws IOException{
		final StringBuffer sb = new StringBuffer();
		
		InputStream in = null;
		try{
			in = PaymentCodes.class.getResourceAsStream("/dcn.bin");
			
			byte[] data = new byte[512];
			int len;
			while((len=in.read(data))>0){
				sb.append(new String(data, 0, len, "UTF-8"));
			}
		}finally{
			if(in!=null)
				in.close();
		}
		
		return sb.toString().replace('\r', ' ');
	}
	
	/**
	 * Only lines ending in '\n' are examined. The first trimmed line that starts with key returns
	 * the text after its first ':'. If there is no match, the result is null.
	 */
	private static String findValue(String data, String key){
		int index = 0;
		int pos = data.indexOf("\n");
		while(pos>0){
			String line = data.substring(index, pos).trim();
			if(line.startsWith(key))
				return line.substring(line.indexOf(':')+1);
			
			index = pos + 1;
			pos = data.indexOf("\n", index);
		}
		
		return null;
	}
	
	/**
	 * Keeps empty fields: "a;;b" gives ["a","","b"], "a;" gives ["a",""], and a string with no
	 * separator gives a single element.
	 */
	private static String[] split(String str, String sep){
		Vector v = new Vector();
		
		int sl = sep.length();
		int index = 0;
		int pos = str.indexOf(sep, index);
		
		while(pos>=index){
			pos = str.indexOf(sep, index);
			if(pos==index){
				v.addElement("");
			}else{
				v.addElement(str.substring(index, pos));
			}

			index = pos + sl;
			pos = str.indexOf(sep, index);
		}
		
		if(index<str.length()){
			v.addElement(str.substring(index));
		}else{
			v.addElement("");
		}
		
		String[] sa = new String[v.size()];
		v.copyInto(sa);
		
		return sa;
	}
	
	/**
	 * Removes the last character, then rotates each digit back by three within 0–9 and each
	 * uppercase letter back by three within A–Z ('0' becomes '7', 'D' becomes 'A'). All other
	 * bytes are left unchanged.
	 */
	private static String decodeCode(String code){
		code = code.substring(0, code.length()-1);
		
		byte[] bts1 = code.getBytes();
		byte[] bts2 = new byte[bts1.length];
		
		byte bt;
		for(int i=0; i<bts1.length; i++){
			bt = bts1[i];

			// 数字与大写字母按固定偏移还原
			if(bt>='0'&&bt<='9'){
				bt += bt>'2'?-3:7;
			}else if(bt>='A'&&bt<='Z'){
				bt += bt>'C'?-3:23;
			}
			
			bts2[i] = bt;
		}
		
		return new String(bts2);
	}
	
	/**
	 * Emits base-62 digits (0-9, A-Z, a-z) with the least significant digit first, then reverses
	 * them with compactBytes and pads the result with leading '0' to five characters. For example,
	 * 62 gives digits '0', '1', which reverse to "10" and pad to "00010".
	 */
	private static String toBase62Code(String cpId, String gameId, String payCode){
		int orign = Integer.parseInt(cpId + gameId + payCode);
		if(orign > 916132831){
			throw new IllegalArgumentException(
					new StringBuffer("cpId:").append(cpId)
					.append("gameId:").append(gameId)
					.append("channelId:").append(payCode)
					.append(", too large! unsupports!@_@").toString());
		}
		
		byte[] b = new byte[200];
		byte c = 0;
		int i = 0;
		do{
			int rem = orign%62;
			if(rem>=10&&rem<36){
				c = (byte) ('A' + (rem - 10));
			}else if(rem>=36&&rem<62){
				c = (byte) ('a' + (rem - 36));
			}else{
				c = (byte) (rem + '0');
			}
			
			b[i++] = c;
			if(orign<62)
				break;
			
			orign = (orign - rem) / 62;
		}while(true);
		
		String key = new String(compactBytes(b));
		int diff = 5 - key.length();
		if(diff==0)
			return key;
		
		StringBuffer sb = new StringBuffer();
		for(i=0; i<diff; i++)
			sb.append('0');
		sb.append(key);
		
		return sb.toString();
	}
	
	/**
	 * Relies on the filled bytes forming a prefix of the input. It reverses the array, counts the
	 * non-zero bytes and keeps that many from the end.
	 */
	private static byte[] compactBytes(byte[] bytes){
		int size = 0;
		byte[] tb = new byte[bytes.length];
		byte c;			
		for(int i=0; i<bytes.length; i++){
			c = bytes[i];
			if(c>0){
				size ++;
			}
			
			tb[bytes.length - i - 1] = c;
		}
		
		byte[] cb = new byte[size];
		bytes = tb;
		for(int i=0; i<size; i++){
			cb[i] = bytes[bytes.length-size+i];
		}
		
		return cb;
	}


}
