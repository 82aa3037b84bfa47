/*
 * Reads and writes strings, booleans and ints in one private preferences file named UserData. A
 * read returns the caller's default when the key is absent.
 */
package ppl.cocos2dx.ranchrun.apkexpansion;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept across launches, in the app's private preferences.
 */
public class UserData
{
	private SharedPreferences preferences;

	public UserData(Context context)
	{
		// MODE_PRIVATE limits the file to this app's user ID.
		preferences = context.getSharedPreferences("UserData", Context.MODE_PRIVATE);
	}

	public String read(String key, String defValue)
	{
		return preferences.getString(key, defValue);
	}

	public boolean read(String key, boolean defValue)
	{
		return preferences.getBoolean(key, defValue);
	}

	public int read(String key, int defValue)
	{
		return preferences.getInt(key, defValue);
	}

	public void write(String key, String value)
	{
		// commit writes synchronously before it returns, so the value is on disk when write ends.
		// Each write opens its own editor.
		preferences.edit().putString(key, value).commit();
	}

	public void write(String key, boolean value)
	{
		preferences.edit().putBoolean(key, value).commit();
	}

	public void write(String key, int value)
	{
		preferences.edit().putInt(key, value).commit();
	}
}
