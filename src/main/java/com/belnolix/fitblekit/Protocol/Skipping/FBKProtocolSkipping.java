/*
 * Skipping-rope protocol: the arm-band fd19 handling with only the notify characteristic changed
 * to the skipping one.
 */
package com.belnolix.fitblekit.Protocol.Skipping;

import com.belnolix.fitblekit.Ble.FBKBleDevice.FBKBleUuids;
import com.belnolix.fitblekit.Protocol.ArmBand.FBKProtocolArmBand;
import com.belnolix.fitblekit.Protocol.Base.FBKProtocolBaseCallBack;

//跳绳协议：与臂环相同，fd19 帧由 FBKAnalytical 解析
public class FBKProtocolSkipping extends FBKProtocolArmBand {

    public FBKProtocolSkipping(FBKProtocolBaseCallBack callBack){
        super(callBack, FBKBleUuids.UUID_SKIPPING_NOTIFY);
    }
}
