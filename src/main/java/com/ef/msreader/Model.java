/*
 * Lazily creates one shared instance holding the base URL that the chapter and topic requests use.
 */
package com.ef.msreader;

public class Model {
	private static Model _sharedInstance;
	public String baseUrl = "http://api.reader.example/api.php";

	public static Model sharedInstance() {
		if (_sharedInstance == null)
			_sharedInstance = new Model();
		return _sharedInstance;
	}

}
