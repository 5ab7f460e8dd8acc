// Stand-in for the JPush SDK's callback (cn.jpush.android.api.TagAliasCallback).
package cn.jpush.android.api;

import java.util.Set;

/** Told the outcome of setting tags; code 0 is success. Called on the main looper. */
public interface TagAliasCallback {
	void gotResult(int code, String alias, Set<String> tags);
}
