/*
 * Bike computer protocol: the arm-band fd19 handling unchanged, bound to the common notify
 * characteristic, with nothing overridden.
 */
package com.belnolix.fitblekit.Protocol.BikeComputer;

import com.belnolix.fitblekit.Ble.FBKBleDevice.FBKBleUuids;
import com.belnolix.fitblekit.Protocol.ArmBand.FBKProtocolArmBand;
import com.belnolix.fitblekit.Protocol.Base.FBKProtocolBaseCallBack;

//码表协议：与臂环相同，fd19 帧由 FBKAnalytical 解析
public class FBKProtocolBikeComputer extends FBKProtocolArmBand {

    public FBKProtocolBikeComputer(FBKProtocolBaseCallBack callBack){
        super(callBack, FBKBleUuids.UUID_COMMON_NOTIFY);
    }
}
