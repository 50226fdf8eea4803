/*
 * Returns the shared HTTP engine singleton after setting its observer to the given one.
 */
package com.dorrilin.android.engin;

import com.dorrilin.android.engin.http.ClientHttpEngine;

public class ClientEngineFactory {

    public static ClientEngine clientEngine(ClientEngineObserver observer) {
        return ClientHttpEngine.instance(observer);
    }

}
