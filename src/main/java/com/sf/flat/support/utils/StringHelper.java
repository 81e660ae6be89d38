/*
 * Parses and formats numbers and text. parseInt and parseLong read an optional sign, choose a hex
 * loop for a 0x/0X prefix or a decimal loop otherwise, and negate at the end. The list parsers
 * split and trim with splitAndTrim, pass each piece to those parsers, and either rethrow or use a
 * default on failure. formatLongToHex writes the "{HHHHHHHH-LLLLLLLL}" form of a 64-bit value, and
 * parseHexToLong and parseAppId read it back. The rest covers whole-file reads and writes,
 * host:port parsing and null-aware array membership.
 */
package com.sf.flat.support.utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.util.Locale;

public class StringHelper {

    public static Charset charsetUTF8 = Charset.forName("UTF-8");

    /**
     * Reads hex digits from start to the end of the text, with no prefix or sign, and returns the
     * 32-bit pattern, so "ffffffff" gives -1 and "80000000" gives Integer.MIN_VALUE. Leading zeros
     * keep n at zero and never trip the size check. An empty body throws.
     */
    public static int parseHexInt(String text, int start) throws NumberFormatException
    {
        char ch;
        int m = text.length();

        if (m == start) throw new NumberFormatException("empty hex body");

        int n = 0, d = 0;
        for (int i=start; i<m; ++i )
        {
            ch = text.charAt(i);
            // This check runs before the shift, because a nonzero top nibble would be shifted out
            // and lost; a ninth significant digit therefore throws.
            if ( (n >>> 28) != 0 ) throw new NumberFormatException("hex number too big");
            n <<= 4;
            if ( ch>='0' && ch<='9' ) 
            {
                d = (int)ch - (int)'0';
                n |= ( d & 0xf );
            }
            else
            if ( ch>='a' && ch<='f' )
            {
                d = (int)ch - (int)'a'+10;
                n |= ( d & 0xf );
            }
            else
            if ( ch>='A' && ch<='F' )
            {
                d = (int)ch - (int)'A'+10;
                n |= ( d & 0xf );
            }
            else
            {
                throw new NumberFormatException("bad hex number '"+ch+"'");
            }
        }

        return n;
    }

    /**
     * Reads decimal digits from start to the end into a non-negative int. An empty body, any
     * non-digit (a sign included) or a value above Integer.MAX_VALUE throws.
     */
    public static int parseDecInt(String text, int start) throws NumberFormatException
    {
        char ch;
        int m = text.length();

        if (m == start) throw new NumberFormatException("empty dec body");

        int n = 0, d = 0;
        for (int i=start; i<m; ++i )
        {
            ch = text.charAt(i);
            // There are two overflow guards. Above 214748364 the multiply itself would overflow.
            // At exactly 214748364 the multiply gives 2147483640, so adding 8 or 9 wraps negative
            // and the check after the addition throws; "2147483647" passes and "2147483648"
            // throws.
            if ( n > Integer.MAX_VALUE / 10 ) throw new NumberFormatException("dec number too big");
            n *= 10;
            if ( ch>='0' && ch<='9' )
            {
                d = (int)ch - (int)'0';
                n += ( d & 0xf );
                if ( n < 0 ) throw new NumberFormatException("dec number too big");
            }
            else
            {
                throw new NumberFormatException("bad hex number '"+ch+"'");
            }
        }

        return n;
    }

    /**
     * Takes one optional '+' or '-', then 0x/0X and hex, or plain decimal. Whitespace is not
     * stripped. Negation is applied last, so "-0x10" gives -16. A lone "-" reaches parseDecInt
     * with nothing left and throws "empty dec body".
     */
    public static int parseInt(String text) throws NumberFormatException
    {
        if ( text == null ) throw new NumberFormatException("null");
        if ( text.length() == 0 ) throw new NumberFormatException("empty");

        char ch;
        boolean neg = false;
        int n = 0;

        int i = 0;
        ch = text.charAt(i);
        if ( ch == '-' )
        {
            neg = true;
            ++i;
        }
        else
        if ( ch == '+' )
        {
            neg = false;
            ++i;
        }

        if ( text.startsWith("0x", i) || text.startsWith("0X", i) )
        {
            i += 2;
            n = parseHexInt(text, i);
        }
        else
        {
            n = parseDecInt(text, i);
        }

        return neg ? -n : n;
    }


    /**
     * The 64-bit counterpart of parseHexInt, with the same digit set and the same empty-body
     * check.
     */
    public static long parseHexLong(String text, int start) throws NumberFormatException
    {
        char ch;
        int m = text.length();

        if (m == start) throw new NumberFormatException("empty hex body");

        long n = 0, d = 0;
        for (int i=start; i<m; ++i )
        {
            ch = text.charAt(i);
            n <<= 4;
            if ( ch>='0' && ch<='9' )
            {
                d = (long)ch - (long)'0';
                n |= ( d & 0xf );
            }
            else
            if ( ch>='a' && ch<='f' )
            {
                d = (long)ch - (long)'a'+10;
                n |= ( d & 0xf );
            }
            else
            if ( ch>='A' && ch<='F' )
            {
                d = (long)ch - (long)'A'+10;
                n |= ( d & 0xf );
            }
            else
            {
                throw new NumberFormatException("bad hex number '"+ch+"'");
            }
        }

        return n;
    }

    /**
     * Reads decimal digits from start to the end into a long. An empty body or any non-digit
     * throws.
     */
    public static long parseDecLong(String text, int start) throws NumberFormatException
    {
        char ch;
        int m = text.length();

        if (m == start) throw new NumberFormatException("empty dec body");

        long n = 0, d = 0;
        for (int i=start; i<m; ++i )
        {
            ch = text.charAt(i);
            n *= 10L;
            if ( ch>='0' && ch<='9' )
            {
                d = (long)ch - (long)'0';
                n += ( d & 0xf );
            }
            else
            {
                throw new NumberFormatException("bad hex number '"+ch+"'");
            }
        }

        return n;
    }

    /**
     * Handles sign and prefix the same way as parseInt, then delegates to the long digit parsers;
     * for example "+0X1F" gives 31.
     */
    public static long parseLong(String text) throws NumberFormatException
    {
        if ( text == null ) throw new NumberFormatException("null");
        if ( text.length() == 0 ) throw new NumberFormatException("empty");

        char ch;
        boolean neg = false;
        long n = 0;

        int i = 0;
        ch = text.charAt(i);
        if ( ch == '-' )
        {
            neg = true;
            ++i;
        }
        else
        if ( ch == '+' )
        {
            neg = false;
            ++i;
        }

        if ( text.startsWith("0x", i) || text.startsWith("0X", i) )
        {
            i += 2;
            n = parseHexLong(text, i);
        }
        else
        {
            n = parseDecLong(text, i);
        }

        return neg ? -n : n;
    }

    /**
     * Decodes the whole file with the named charset, one char at a time. It returns null on any
     * exception, such as a missing file, an unknown charset name or a read error. The buffer size
     * is the file length clamped to the range 1..bufferSize, so an empty file or a non-positive
     * bufferSize still gets a legal size of at least one.
     */
    public static String readFileAsString(File file, String charset, int bufferSize){
        Reader reader = null;
        InputStream input = null;
        try{
            input = new BufferedInputStream(new FileInputStream(file), (int)Math.max(1, Math.min(file.length(), bufferSize)));
            reader = new InputStreamReader(input, charset);
            StringBuffer sb = new StringBuffer();
            int c;
            while((c =  reader.read()) != -1){
                sb.append((char) c);
            }
            return sb.toString();
        }catch(Exception e){
        }finally{
            // Closing the reader also closes the wrapped stream, so the second close does nothing;
            // errors from either close are ignored.
            if(reader != null){
                try{reader.close();}catch(Exception ex){}
            }
            if(input != null){
                try{input.close();}catch(Exception ex){}
            }
        }
        return null;
    }

    /**
     * Returns true if any element equals val. A null element matches only a null val, and a null
     * array gives false.
     */
    public static boolean containes(String[] lst, String val){
        if(lst == null){
            return false;
        }
        for(String l : lst){
            if(l == val
                    || (l != null && l.equals(val))
                    ){
                return true;
            }
        }
        return false;
    }

    /**
     * The same null rules as containes, with the comparison ignoring case.
     */
    public static boolean containesIgnoreCase(String[] lst, String val){
        if(lst == null){
            return false;
        }
        for(String l : lst){
            if(l == val
                    || (l != null && l.equalsIgnoreCase(val))
                    ){
                return true;
            }
        }
        return false;
    }

    /**
     * String.split treats spit as a regular expression and drops trailing empty pieces, so "1, 2,"
     * split on "," gives ["1", "2"]. Empty text still gives one empty piece. Only null text
     * returns null.
     */
    public static String[] splitAndTrim(String text, String spit){
        if(text == null)
            return null;
        String list[] = text.split(spit);
        for(int i = 0; i < list.length;i++){
            if(list[i] != null){
                list[i] = list[i].trim();
            }
        }
        return list;
    }

    /**
     * Parses each trimmed piece with parseInt. When isDefaultForException is true, a piece that
     * fails becomes defaultInt; otherwise the first failure propagates. For example, "1, x, 0x10"
     * with default -1 gives [1, -1, 16], and empty text gives [-1].
     */
    public static int[] parseStringAsIntArray(String text, String split, boolean isDefaultForException, int defaultInt){
        String[] sitList= splitAndTrim(text, split);
        if(sitList == null){
            return null;
        }
        int[] ints = new int[sitList.length];
        for(int i = 0; i < sitList.length;i++){
            try{
                ints[i] = parseInt(sitList[i]);
            }catch(RuntimeException e){
                if(!isDefaultForException){
                    throw e;
                }else{
                    ints[i] = defaultInt;
                }
            }
        }
        return ints;
    }

    /**
     * The strict form: any bad piece throws.
     */
    public static int[] parseStringAsIntArray(String text, String split){
        return parseStringAsIntArray(text, split, false, 0);
    }

    /**
     * A boxed copy of parseStringAsIntArray with the same default-or-throw rule.
     */
    public static Integer[] parseStringAsIntObjectArray(String text, String split, boolean isDefaultForException, int defaultInt){
        String[] sitList= splitAndTrim(text, split);
        if(sitList == null){
            return null;
        }
        Integer[] ints = new Integer[sitList.length];
        for(int i = 0; i < sitList.length;i++){
            try{
                ints[i] = parseInt(sitList[i]);
            }catch(RuntimeException e){
                if(!isDefaultForException){
                    throw e;
                }else{
                    ints[i] = defaultInt;
                }
            }
        }
        return ints;
    }

    public static Integer[] parseStringAsIntObjectArray(String text, String split){
        return parseStringAsIntObjectArray(text, split, false, 0);
    }

    /**
     * Long version built on parseLong, with the same per-piece default-or-throw choice.
     */
    public static long[] parseStringAsLongArray(String text, String split, boolean isDefaultForException, long defaultInt){
        String[] sitList= splitAndTrim(text, split);
        if(sitList == null){
            return null;
        }
        long[] ints = new long[sitList.length];
        for(int i = 0; i < sitList.length;i++){
            try{
                ints[i] = parseLong(sitList[i]);
            }catch(RuntimeException e){
                if(!isDefaultForException){
                    throw e;
                }else{
                    ints[i] = defaultInt;
                }
            }
        }
        return ints;
    }

    public static long[] parseStringAsLongArray(String text, String split){
        return parseStringAsLongArray(text, split, false, 0L);
    }


    /**
     * A boxed Long copy of parseStringAsLongArray.
     */
    public static Long[] parseStringAsLongObjectArray(String text, String split, boolean isDefaultForException, long defaultInt){
        String[] sitList= splitAndTrim(text, split);
        if(sitList == null){
            return null;
        }
        Long[] ints = new Long[sitList.length];
        for(int i = 0; i < sitList.length;i++){
            try{
                ints[i] = parseLong(sitList[i]);
            }catch(RuntimeException e){
                if(!isDefaultForException){
                    throw e;
                }else{
                    ints[i] = defaultInt;
                }
            }
        }
        return ints;
    }

    public static Long[] parseStringAsLongObjectArray(String text, String split){
        return parseStringAsLongObjectArray(text, split, false, 0L);
    }
    
    
    /**
     * A String built without a charset uses the platform default, which on Android is UTF-8. Null
     * data gives null.
     */
    public static String newStringUTF8(byte[] data) {
        if(data == null) return null;
        return new String(data, 0, data.length);
    }

    public static String newStringUTF8(byte[] data, int offset, int length) {
        if(data == null) return null;
        return new String(data, offset, length);
    }

    /**
     * Encodes the characters from offset to offset+length. Bounds outside the string throw
     * StringIndexOutOfBoundsException.
     */
    public static byte[] getBytesUTF8(String string, int offset, int length) {
        if(string == null) return null;
        return string.substring(offset, offset+length).getBytes();
    }

    public static byte[] getBytesUTF8(String string) {
        if(string == null) return null;
        return string.getBytes();
    }


    /**
     * Expects exactly one colon. ":8080" gives the wildcard address on port 8080, while "host:",
     * "a:b:1", a non-numeric port or an out-of-range port give null. The constructor that takes a
     * host also tries to resolve the name.
     */
    public static InetSocketAddress parseSocketAddress(String str) {
        if(str == null) return null;
        String[] list = str.split(":");
        if(list == null || list.length != 2) return null;
        if(list[0] == null || list[1] == null) return null;
        try {
            return (list[0] == null || list[0].length() == 0)
                    ? new InetSocketAddress(Integer.parseInt(list[1].trim()))
                    : new InetSocketAddress(list[0].trim(), Integer.parseInt(list[1].trim()))
               ;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Strips braces and dashes, then parses the rest as hex; null gives 0 and an empty remainder
     * throws. Input of 16 or more chars is read as two 8-digit halves, so values with the top bit
     * set still fit, and anything past the 16th char is ignored. For example "{00000001-0000000A}"
     * gives 0x10000000A.
     */
    public static long parseHexToLong(String str) {
        if(str == null) return 0l;
        str = str.replace("{", "").replace("}", "").replace("-", "");
        if(str.length() < 16){
            return Long.parseLong(str, 16);
        } else {
            long high = Long.parseLong(str.substring(0, 8), 16);
            long low = Long.parseLong(str.substring(8, 16), 16);
            // low is at most 0xFFFFFFFF, so the OR leaves the high half unchanged.
            return high << 32 | low;
        }
    }

    /**
     * Writes each 32-bit half as unsigned hex, zero-padded to eight digits, inside braces with a
     * dash between. For example 0x10000000A gives "{00000001-0000000A}" and -1 gives
     * "{FFFFFFFF-FFFFFFFF}".
     */
    public static String formatLongToHex(long num) {

        String high = Integer.toHexString((int)(num >>> 32));
        String low = Integer.toHexString((int) num);

        int highPad = 8 - high.length();
        int lowPad = 8 - low.length();

        StringBuffer highZeros = new StringBuffer();
        StringBuffer lowZeros = new StringBuffer();
        for(int i = 1; i<=highPad; i++){
            highZeros = highZeros.append("0");
        }

        for(int i = 1; i<=lowPad; i++){
            lowZeros = lowZeros.append("0");
        }

        high = highZeros.append(high).toString();
        low = lowZeros.append(low).toString();

        // Locale.ENGLISH makes the upper-casing independent of the device locale.
        return new StringBuffer("{").append(high).append("-").append(low).append("}").toString().toUpperCase(Locale.ENGLISH);
    }

    /**
     * A fixed locale avoids locale-specific case rules such as the Turkish dotless i. Null input
     * throws.
     */
    public static String toLowerCase(String lower){
        return lower.toLowerCase(Locale.ENGLISH);
    }

    /**
     * Decodes the bytes from ByteArrayHelper with the default charset. An IOException gives null.
     */
    public static String loadFileAsString(File file){
        String str = null;
        byte[] data;
        try {
            data = ByteArrayHelper.loadFileAsByteArray(file);
            str = new String( data );
        } catch (IOException e) {
        }
        return str;
    }

    /**
     * Appends str to the file at path. When isFirstWrite is true it first creates the parent
     * directories and deletes and recreates any existing file, so that write starts from empty.
     * Any exception returns false.
     */
    public static boolean writeFileAsString(String path, String str , boolean isFirstWrite){
        try {
            if(isFirstWrite){
                File file = new File(path);
                file.getAbsoluteFile().getParentFile().mkdirs();
                if(file.exists()){
                    file.delete();
                }
                file.createNewFile();
            }
            // Opens in append mode, so later calls with isFirstWrite false add to what earlier
            // calls wrote.
            FileWriter fw = new FileWriter(path , true);
            fw.write(str);
            fw.close();
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Trims the text, drops one leading '{' and one trailing '}', then reads either one hex number
     * or two hex halves around a single dash, with the first half shifted into the upper 32 bits.
     * For example "{1-A}" gives 0x10000000A and "ff" gives 255. Null input, extra dashes, an empty
     * half or a bad digit give null.
     */
    public static Long parseAppId(String appId){
        if(appId == null){
            return null;
        }
        appId = appId.trim();
        if(appId.startsWith("{")){
            appId = appId.substring(1);
        }
        if(appId.endsWith("}")){
            appId = appId.substring(0,appId.length() - 1);
        }
        if(appId.contains("-")){
            // The dash is escaped because split takes a regex. Trailing empty pieces are dropped,
            // so "1-" yields one piece and returns null.
            String[] ids = appId.split("\\-");
            if(ids.length != 2){
                return null;
            }
            try{
                long result =  parseHexLong(ids[0], 0);
                return (result << 32) | parseHexLong(ids[1], 0);
            }catch(Exception e){
                //ignore
            }
        }else{
            try{
                return parseHexLong(appId, 0);
            }catch(Exception e){
                //ignore
            }
        }

        return null;
    }

    /**
     * True for null, empty or whitespace-only text, where whitespace means what trim removes:
     * chars up to U+0020.
     */
    public static boolean isEmptyContent(String text){
        if(text == null || text.isEmpty()){
            return true;
        }
        text = text.trim();
        return text.isEmpty();
    }
}
