// Stand-in for Google's ad SDK (Mobile Ads): an ad request. The stand-in serves one plain ad to
// every request, so the child-directed tag changes nothing.
package com.google.android.gms.ads;

public class AdRequest {
	public static class Builder {
		public Builder tagForChildDirectedTreatment(boolean tagForChildDirectedTreatment) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
