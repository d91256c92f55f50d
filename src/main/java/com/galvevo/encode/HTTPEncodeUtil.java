/*
 * Java binding to a native encoding library: a static initializer loads EncodeLib_JNI when the
 * class is first used, and four native static methods do the work. Encode and Decode take a source
 * array with the number of bytes to read, plus an output array with its usable capacity. The shown
 * callers treat the returned int as the count of bytes written. main runs one encode and decode
 * round trip on a long sample string and prints each result with its count.
 */
package com.galvevo.encode;

public class HTTPEncodeUtil {
	static{
		// If the library is not on java.library.path, this throws UnsatisfiedLinkError on the
		// first use of the class, and none of the native methods can run.
		System.loadLibrary("EncodeLib_JNI");
	}
	public native static int fileEncode( byte[] src, int srcLen );
	public native static int fileDecode( byte[] src, int srcLen );
	/**
	 * maxLen bounds how many bytes may go into buff; AKClient passes twice the source length.
	 */
	public native static int Encode(byte[] src,int srcLen,byte[] buff, int maxLen);
	public native static int Decode( byte[] src, int srcLen, byte[] buff, int maxLen );
	
	public static void main(String[] args) {
		String str = "{'key':['value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value','value']}";
		System.out.println("-----------------------编码");
		// getBytes() with no argument uses the platform default charset, unlike AKClient's
		// explicit UTF-8; the sample is plain ASCII, so the bytes match under any ASCII-compatible
		// default.
		byte[] by = str.getBytes();
		// Gives Encode twice the input length as room, the same sizing AKClient uses.
		byte[] newby = new byte[by.length*2];
		int i = HTTPEncodeUtil.Encode(by, by.length, newby, newby.length);
		// Converts the whole newby buffer, so any bytes past the i that Encode reported are
		// printed too.
		String str1 = new String(newby);
		System.out.println(i+"--"+str1);
		
		System.out.println("-----------------------解码");
		// Half of newby's length equals by.length, the size of the original input.
		byte[] newbb = new byte[newby.length/2];
		// Decodes only the i bytes that were encoded, into at most newbb.length bytes.
		int j = HTTPEncodeUtil.Decode(newby, i, newbb, newbb.length);
		String str2 = new String(newbb);
		System.out.println(j+"--"+str2);
	}
}
