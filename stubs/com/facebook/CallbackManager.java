// Stand-in for the Facebook SDK's CallbackManager. Each manager hands an activity result to the
// handler registered with it for the result's request code (LoginManager registers the sign-in's).
package com.facebook;

import android.content.Intent;
import android.util.SparseArray;

public interface CallbackManager {
	boolean onActivityResult(int requestCode, int resultCode, Intent data);

	class Factory {
		public static CallbackManager create() {
			return new Impl();
		}
	}

	interface ResultHandler {
		void onActivityResult(int resultCode, Intent data);
	}

	final class Impl implements CallbackManager {
		private final SparseArray<ResultHandler> handlers = new SparseArray<>();

		public void registerCallback(int requestCode, ResultHandler handler) {
			handlers.put(requestCode, handler);
		}

		@Override
		public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
			ResultHandler handler = handlers.get(requestCode);
			if (handler == null) {
				return false;
			}
			handler.onActivityResult(resultCode, data);
			return true;
		}
	}
}
