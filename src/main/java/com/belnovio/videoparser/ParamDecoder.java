package com.belnovio.videoparser;

/**
 * Decodes one cached Letv play parameter with AesDecryptor. A value that does not decode gives "".
 */
final class ParamDecoder {
	public String decode(String value) {
		try {
			return AesDecryptor.decrypt(value);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
