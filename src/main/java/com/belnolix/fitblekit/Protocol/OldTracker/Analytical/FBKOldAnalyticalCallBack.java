package com.belnolix.fitblekit.Protocol.OldTracker.Analytical;

import com.belnolix.fitblekit.Protocol.Common.Analytical.FBKResultType;

//老款手环解析回调：ResultAck 时 data 为包类型，bagInfo 为包信息；ResultRecordData 时 data 为记录 Map
public interface FBKOldAnalyticalCallBack {
    public void bleAnalyticalResult(Object data, int bagInfo, FBKResultType resultType, FBKOldAnalytical oldAnalytical);
}
