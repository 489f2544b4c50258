/*
 * Passes a finished translation to the screen; the stored context must be a MainActivity, whose
 * setTranslation receives the result.
 */
package com.obtario;

import android.content.Context;

public class TranslateCallback implements CompleteListener {

    Context myContext;

    public TranslateCallback(Context c){
        this.myContext = c;
    }

    @Override
    public void resultCallback(String result) {
        ((MainActivity)this.myContext).setTranslation(result);
    }
}
