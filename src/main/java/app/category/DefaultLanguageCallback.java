/*
 * Receives the string result of the ApiCallbacks request sent after a language change. It only
 * logs that result at error level under the "SetDefault" tag.
 */
package app.category;

import android.util.Log;

import app.productlist.ApiCallbacks;

class DefaultLanguageCallback implements ApiCallbacks.StringCallback {
final LanguageSelectListener languageSelectListener;

DefaultLanguageCallback(LanguageSelectListener languageSelectListener){
        this.languageSelectListener=languageSelectListener;
        }

    @Override
        public void onResponse(String response) {
            Log.e("SetDefault","response: "+response);
        }
}
