// Stand-in for the Facebook SDK's CallbackManager. The stand-in's sign-in answers without another
// activity, so nothing comes back through onActivityResult.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
	boolean onActivityResult(int requestCode, int resultCode, Intent data);

	class Factory {
		public static CallbackManager create() {
			return (requestCode, resultCode, data) -> false;
		}
	}
}
