/*
 * Receives each decoded fd19 result with its type; the class of bleData depends on that type.
 */
package com.belnolix.fitblekit.Protocol.Common.Analytical;

//解析类回调
public interface FBKAnalyticalCallBack {
    public void bleAnalyticalData(Object bleData, FBKResultType type, FBKAnalytical fbkAnalytical);
}
