/*
 * Callback contract through which a finished translation hands over its result string, which may
 * be null.
 */
package com.obtario;

public interface CompleteListener {
    void resultCallback(String result);
}
