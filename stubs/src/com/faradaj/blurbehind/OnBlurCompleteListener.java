// Stands in for com.faradaj.blurbehind.OnBlurCompleteListener: told when BlurBehind has its blurred capture ready.
package com.faradaj.blurbehind;

public interface OnBlurCompleteListener {
	void onBlurComplete();
}
